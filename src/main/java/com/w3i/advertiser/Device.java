package com.w3i.advertiser;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.w3i.common.Log;

import java.util.UUID;

/**
 * Facts about the device from Android's APIs, and the id the server knows the device by.
 */
public class Device {

	private static final String W3I_DEVICE_ID = "W3iDeviceId";

	private final Context context;

	Device(Context context) {
		this.context = context;
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * @return the id the server knows this device by: made once and kept in the advertiser side's
	 *         preferences
	 */
	public synchronized String getW3iDeviceId() {
		SharedPreferenceManager.initialize(context);
		SharedPreferences prefs = SharedPreferenceManager.getPreferences();
		String id = prefs.getString(W3I_DEVICE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(W3I_DEVICE_ID, id).commit();
		}
		return id;
	}

	/**
	 * @return the telephony device id, or null when it cannot be read
	 */
	@SuppressWarnings("deprecation")
	public String getAndroidDeviceID() {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		} catch (Exception e) {
			Log.d("Device: the telephony device id cannot be read");
			return null;
		}
	}

	public String getAndroidID() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	@SuppressWarnings("deprecation")
	public String getAndroidSerialNumber() {
		return Build.SERIAL;
	}

	/**
	 * @return the WLAN MAC address, or null when it cannot be read
	 */
	@SuppressWarnings("deprecation")
	public String getWlanMacAddress() {
		try {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			return wm.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			Log.d("Device: the WLAN MAC address cannot be read");
			return null;
		}
	}
}
