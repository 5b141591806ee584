package com.w3i.offerwall.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.w3i.common.Log;
import com.w3i.offerwall.business.OfferBasic;
import com.w3i.offerwall.maap.MAAPManager;
import com.w3i.offerwall.ui.ComplexVideoOfferActivity;
import com.w3i.offerwall.ui.OfferDescriptionActivity;
import com.w3i.offerwall.ui.OfferwallActivity;
import com.w3i.offerwall.ui.WebOfferwallActivity;

/**
 * Starts the SDK's screens and the activities that leave the app.
 */
public class ActivityManager {

	/** Extra of the SDK's screens: the SDKResult type they report under */
	public static final String EXTRA_TYPE = "Type";

	private void start(Context context, Intent intent) {
		// The context may be the application's, which needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void startOfferwallActivity(Context context) {
		start(context, new Intent(context, OfferwallActivity.class));
	}

	public void startWebOfferwallActivity(Context context, String url, int type) {
		Intent intent = new Intent(context, WebOfferwallActivity.class);
		intent.putExtra(MAAPManager.EXTRA_URL, url);
		intent.putExtra(EXTRA_TYPE, type);
		start(context, intent);
	}

	public void startOfferDescriptionActivity(Context context, OfferBasic offer, int type) {
		OfferDescriptionActivity.setOffer(offer);
		Intent intent = new Intent(context, OfferDescriptionActivity.class);
		intent.putExtra(EXTRA_TYPE, type);
		start(context, intent);
	}

	/**
	 * Starts the video of a video offer, with the extras ComplexVideoOfferActivity reads.
	 */
	public void startComplexVideoOfferActivity(Context context, String videoUrl, String actionUrl, String currencyId, long offerId, int type) {
		Intent intent = new Intent(context, ComplexVideoOfferActivity.class);
		intent.putExtra("VideoURL", videoUrl);
		intent.putExtra("ActionURL", actionUrl);
		intent.putExtra("ParentOfferId", offerId);
		intent.putExtra("CurencyId", currencyId);
		intent.putExtra("IsFeatured", type);
		start(context, intent);
	}

	/**
	 * Opens the URL (a market page or an offer's redirect) outside the app; failure is reported
	 * as the type's failure.
	 */
	public void moveToMarket(Context context, String url, Integer type) {
		try {
			start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			Log.e("ActivityManager: cannot open " + url, e);
			SDKResultManager.actionFailed(type);
		}
	}

	/**
	 * @return true when the app with the package was started
	 */
	public boolean launchApp(Context context, String packageName) {
		try {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			if (intent != null) {
				start(context, intent);
				return true;
			}
		} catch (Exception e) {
			Log.e("ActivityManager: cannot launch " + packageName, e);
		}
		return false;
	}
}
