package com.w3i.offerwall.theme;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * This class will allow the user to create, load and manage a theme
 * 
 */
public class ThemeManager {

	/**
	 * Created lazily by getInstance. release() sets it back to null, so the next call builds a
	 * fresh manager with no theme.
	 */
	private static ThemeManager instance;

	private Theme theme;

	/**
	 * Method to get the instance to the theme manager class
	 */
	private static ThemeManager getInstance() {
		if (instance == null) {
			instance = new ThemeManager();
		}
		return instance;
	}

	/**
	 * It will check if the theme exists and if it has been initialised
	 */
	private static void checkTheme() {
		// Falls back to DefaultTheme when no theme was set, and initialises lazily, so a theme
		// given to setTheme need not be initialised first.
		if (instance.theme == null) {
			instance.theme = new DefaultTheme();
		}
		if (!instance.theme.isInitialized()) {
			instance.theme.initialize();
		}
	}
	
	/**
	 * This function sets a theme to the ThemeManager
	 *
	 */
	public static void setTheme(Theme theme)
	{
		getInstance();
		// The old theme is released only when a different object replaces it; setting the same
		// object again keeps its loaded resources. Passing null means the next lookup gets a
		// DefaultTheme.
		if (instance.theme != null && instance.theme != theme){
			instance.theme.release();
		}
		instance.theme = theme;
	}

	/**
	 * Method to get the current theme
	 */
	public static Theme getTheme() {
		getInstance();
		return instance.theme;
	}

	/**
	 * It will give the drawable for the specified theme drawable type
	 */
	public static Drawable getDrawable(ThemeElementTypes type) {
		getInstance();
		checkTheme();
		return instance.theme.getDrawable(type);
	}

	/**
	 * It will give the color for the specified theme color type
	 */
	public static Integer getColor(ThemeElementTypes type) {
		getInstance();
		checkTheme();
		Integer result = instance.theme.getColor(type);
		// A missing color comes back as black, so callers never get null.
		if (result == null)
			return Color.BLACK;
		else
			return result;
	}

	/**
	 * It will set the view background to the specified ThemElementType
	 */
	public static void setViewBackground(View v, ThemeElementTypes type) {
		Drawable backgroundDrawable = getDrawable(type);
		if (backgroundDrawable != null) {
			v.setBackgroundDrawable(backgroundDrawable);
		} else {
			v.setBackgroundColor(getColor(type));
		}
	}

	/**
	 * It will release the current theme
	 */
	public static void reset() {
		// Unlike release(), this keeps the manager and the theme object and only frees the theme's
		// resources.
		if (instance == null || instance.theme == null)
			return;
		instance.theme.release();
	}

	/**
	 * It will force the release of the specified theme and destroy the current
	 * instance of theme manager
	 */
	public static void release() {
		if (instance != null) {
			if (instance.theme != null)
				instance.theme.release();

			instance = null;
		}
	}
}
