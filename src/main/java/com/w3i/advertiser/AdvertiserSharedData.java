package com.w3i.advertiser;

import android.content.Context;

/**
 * Holds the context for the advertiser side; it is initialized once it has one.
 */
public class AdvertiserSharedData {

	private static Context context;

	public static void setContext(Context newContext) {
		context = newContext;
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * @return true once a context is set
	 */
	public static boolean isInitialized() {
		return context != null;
	}
}
