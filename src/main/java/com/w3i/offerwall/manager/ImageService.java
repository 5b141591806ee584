package com.w3i.offerwall.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.w3i.common.Log;

import java.io.InputStream;

/**
 * Decodes images from the app's assets or from files.
 */
public class ImageService {

	/**
	 * @return the asset's image, or null when it is absent or not an image
	 */
	public Drawable loadDrawableFromAssets(Context context, String filename) {
		InputStream in = null;
		try {
			in = context.getAssets().open(filename);
			return toDrawable(context, BitmapFactory.decodeStream(in));
		} catch (Exception e) {
			Log.w("ImageService: cannot load asset " + filename);
			return null;
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {
				// Ignored
			}
		}
	}

	/**
	 * @return the file's image, or null when it is absent or not an image
	 */
	public Drawable loadDrawableFromFile(Context context, String path) {
		return toDrawable(context, BitmapFactory.decodeFile(path));
	}

	private Drawable toDrawable(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
