package com.w3i.advertiser;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens and drops the advertiser side's preferences, where Device keeps what it stores.
 */
public class SharedPreferenceManager {

	/** Name of the advertiser side's preferences file */
	public static final String sharedPrefsIdentifier = "com.w3i.advertiser";

	private static SharedPreferences sharedPreferences;

	/**
	 * Opens the preferences once; later calls keep the open ones until release().
	 */
	public static void initialize(Context context) {
		if (sharedPreferences == null && context != null) {
			sharedPreferences = context.getSharedPreferences(sharedPrefsIdentifier, Context.MODE_PRIVATE);
		}
	}

	/**
	 * @return the open preferences, or null before initialize()
	 */
	public static SharedPreferences getPreferences() {
		return sharedPreferences;
	}

	public static void release() {
		sharedPreferences = null;
	}
}
