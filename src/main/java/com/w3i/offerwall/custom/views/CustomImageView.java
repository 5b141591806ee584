package com.w3i.offerwall.custom.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.w3i.common.Log;
import com.w3i.offerwall.util.AsyncRunnable;

import java.io.InputStream;
import java.net.URL;

/**
 * An ImageView that can load its image from the internet in the background.
 */
public class CustomImageView extends ImageView {

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** The URL asked for last; a slower earlier load does not replace its image */
	private String imageUrl;

	public CustomImageView(Context context) {
		super(context);
	}

	/**
	 * Loads the image at the URL in the background and shows it once it arrives.
	 */
	public void setImageFromInternet(final String url) {
		imageUrl = url;
		if (url == null || url.length() == 0) {
			return;
		}
		new AsyncRunnable() {
			@Override
			public void task() {
				InputStream in = null;
				try {
					in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					if (bitmap == null || isCancelled()) {
						return;
					}
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (url.equals(imageUrl)) {
								setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
					Log.w("CustomImageView: cannot load " + url);
				} finally {
					try {
						if (in != null) in.close();
					} catch (Exception e) {
						// Ignored
					}
				}
			}
		}.start();
	}
}
