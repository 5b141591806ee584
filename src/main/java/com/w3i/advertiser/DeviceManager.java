/*
 * Keeps one Device for the process, built lazily from the first caller's application context;
 * contexts passed later are ignored.
 */
package com.w3i.advertiser;

import android.content.Context;

/**
 * Gives the Device of this phone.
 */
public class DeviceManager {

	private static Device device;

	public static synchronized Device getDeviceInstance(Context context) {
		if (device == null) {
			device = new Device(context.getApplicationContext());
		}
		return device;
	}
}
