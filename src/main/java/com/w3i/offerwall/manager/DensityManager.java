package com.w3i.offerwall.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.w3i.offerwall.ui.DeviceScreenSize;

/**
 * Converts dp to pixels and measures the screen.
 */
public class DensityManager {

	/**
	 * @return dp converted to whole pixels on this screen
	 */
	public static int getDIP(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Measures the screen and sets DeviceScreenSize.deviceScreenSize to its size class.
	 * 
	 * @return the screen's width and height in pixels
	 */
	public static DeviceScreenSize getDeviceScreenSize(Context context) {
		int layout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		switch (layout) {
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				DeviceScreenSize.deviceScreenSize = DeviceScreenSize.SCREEN_SIZE.SMALL;
				break;
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				DeviceScreenSize.deviceScreenSize = DeviceScreenSize.SCREEN_SIZE.LARGE;
				break;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				DeviceScreenSize.deviceScreenSize = DeviceScreenSize.SCREEN_SIZE.XLARGE;
				break;
			default:
				DeviceScreenSize.deviceScreenSize = DeviceScreenSize.SCREEN_SIZE.NORMAL;
				break;
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new DeviceScreenSize(metrics.widthPixels, metrics.heightPixels);
	}
}
