package com.w3i.advertiser;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class NetworkConnectionManager {

	private static NetworkConnectionManager instance;

	private Context context;

	private NetworkConnectionManager() {
	}

	/**
	 * @return the instance, using the advertiser side's context
	 */
	public static synchronized NetworkConnectionManager getInstance() {
		return getInstance(null);
	}

	/**
	 * @param context a context; when null, the advertiser side's (or else the one already held) is used
	 */
	public static synchronized NetworkConnectionManager getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkConnectionManager();
		}
		if (context != null) {
			instance.context = context.getApplicationContext();
		} else if (AdvertiserSharedData.isInitialized()) {
			instance.context = AdvertiserSharedData.getContext();
		}
		return instance;
	}

	/**
	 * @return true when ConnectivityManager reports an active, connected network
	 */
	@SuppressWarnings("deprecation")
	public boolean isConnected() {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			com.w3i.common.Log.e("NetworkConnectionManager: cannot read the network state", e);
			return false;
		}
	}
}
