package com.w3i.offerwall.maap;

import com.w3i.offerwall.enums.W3iSDKResult;
import com.w3i.offerwall.manager.SDKResultManager;
import com.w3i.offerwall.ui.WebOfferwallActivity;

/**
 * Shows a downloaded non-incented interstitial (extras "InterstitialUrl" and
 * "InterstitialHtmlData") full screen, with a close control.
 */
public class NonIncentedInterstitialActivity extends WebOfferwallActivity {

	@Override
	protected int getDefaultType() {
		return W3iSDKResult.TYPE_NON_INCENTED_INTERSTITIAL;
	}

	@Override
	protected void load() {
		webView.loadDataWithBaseURL(getIntent().getStringExtra("InterstitialUrl"), getIntent().getStringExtra("InterstitialHtmlData"),
				"text/html", "UTF-8", null);
	}

	@Override
	protected void setOpen(boolean open) {
		SDKResultManager.setInterstitialOpen(open);
	}
}
