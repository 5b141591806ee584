/*
 * Holds per-element colors and drawables in two maps keyed by the element enum's ordinal, plus a
 * flag that initialize sets and release clears; subclasses fill the maps.
 */
package com.w3i.offerwall.theme;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.w3i.common.Log;

public class Theme {
	private SparseArray<Integer> colors;
	private SparseArray<Drawable> drawables;
	protected boolean initialized = false;
	
	
	
	public void initialize() {
		Log.e("ThemeManager: Theme initilized");
		initialized = true;
	}

	public Theme() {
		colors = new SparseArray<Integer>();
		drawables = new SparseArray<Drawable>();
	}
	
	public void setColor(ThemeElementTypes elementType, int color) {
		colors.put(elementType.ordinal(), color);
	}
	
	/**
	 * Returns null, not zero, for an element that was never given a color.
	 */
	public Integer getColor(ThemeElementTypes elementType) {
		return colors.get(elementType.ordinal());
	}
	
	public void setDrawable(ThemeElementTypes elementType, Drawable background) {
		drawables.put(elementType.ordinal(), background);
	}
	
	public Drawable getDrawable(ThemeElementTypes elementType) {
		return drawables.get(elementType.ordinal());
	}
	
	public void release() {
		colors.clear();
		drawables.clear();
		
		initialized = false;
		Log.e("ThemeManager: released");
	}
	
	/**
	 * Same effect as release: both maps are emptied and the flag is cleared.
	 */
	public void reset() {
		release();
	}
	
	public boolean isInitialized() {
		return initialized;
	}

}
