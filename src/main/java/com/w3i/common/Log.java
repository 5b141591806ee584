package com.w3i.common;

/**
 * Wraps android.util.Log under one tag. Logging can be switched off with enableLogging(false).
 */
public class Log {

	/** The tag every message of the SDK is logged under */
	public static final String TAG = "W3iSDK";

	private static boolean enabled = true;

	/**
	 * Switches logging on or off.
	 */
	public static void enableLogging(boolean isEnabled) {
		enabled = isEnabled;
	}

	public static void d(String message) {
		if (enabled) android.util.Log.d(TAG, message);
	}

	public static void d(String message, Throwable t) {
		if (enabled) android.util.Log.d(TAG, message, t);
	}

	public static void i(String message) {
		if (enabled) android.util.Log.i(TAG, message);
	}

	public static void w(String message) {
		if (enabled) android.util.Log.w(TAG, message);
	}

	public static void w(String message, Throwable t) {
		if (enabled) android.util.Log.w(TAG, message, t);
	}

	public static void e(String message) {
		if (enabled) android.util.Log.e(TAG, message);
	}

	public static void e(String message, Throwable t) {
		if (enabled) android.util.Log.e(TAG, message, t);
	}
}
