/*
 * Walks a view tree depth-first, clearing each view's background callback and drawable, its touch
 * and click listeners and any image drawable, then empties each group once its children are done;
 * a null view returns at once, and an exception is logged rather than thrown.
 */
package com.w3i.offerwall.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Drops the listeners and drawables of a view tree, so that it holds no activity once it is gone.
 */
public class Unbinder {

	public static void unbindReferences(View view) {
		if (view == null) {
			return;
		}
		try {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			view.setBackgroundDrawable(null);
			view.setOnTouchListener(null);
			// AdapterView throws on click listeners and on removeAllViews, so both steps skip it.
			if (!(view instanceof AdapterView)) {
				view.setOnClickListener(null);
			}
			if (view instanceof ImageView) {
				((ImageView) view).setImageDrawable(null);
			}
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					unbindReferences(group.getChildAt(i));
				}
				if (!(view instanceof AdapterView)) {
					group.removeAllViews();
				}
			}
		} catch (Exception e) {
			com.w3i.common.Log.w("Unbinder: cannot unbind a view", e);
		}
	}
}
