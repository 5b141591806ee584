package com.w3i.offerwall.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.w3i.offerwall.enums.W3iSDKResult;
import com.w3i.offerwall.maap.MAAPManager;
import com.w3i.offerwall.maap.MAAPWebView;
import com.w3i.offerwall.manager.ActivityManager;
import com.w3i.offerwall.manager.DensityManager;
import com.w3i.offerwall.manager.DialogManager;
import com.w3i.offerwall.manager.PublisherSharedDataManager;
import com.w3i.offerwall.manager.SDKResultManager;
import com.w3i.offerwall.theme.ThemeElementTypes;

/**
 * The web offer wall: a MAAPWebView that loads the wall's URL, with a close control. Its links
 * leave the app through the web view.
 */
public class WebOfferwallActivity extends Activity {

	protected MAAPWebView webView;
	protected int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra(ActivityManager.EXTRA_TYPE, getDefaultType());
		setOpen(true);
		PublisherSharedDataManager.checkTheme();

		FrameLayout root = new FrameLayout(this);
		webView = new MAAPWebView(this);
		webView.setType(type);
		root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		ImageButton close = DialogManager.closeButton(this, ThemeElementTypes.OFFERWALL_TOPBAR_CLOSE_BACKGROUND);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		int size = DensityManager.getDIP(this, 32);
		root.addView(close, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
		setContentView(root);
		load();
	}

	/**
	 * @return the type reported when the intent names none
	 */
	protected int getDefaultType() {
		return W3iSDKResult.TYPE_INCENTED_WEB_OFFERWALL;
	}

	/**
	 * Loads the wall's URL.
	 */
	protected void load() {
		webView.loadUrl(getIntent().getStringExtra(MAAPManager.EXTRA_URL));
	}

	/**
	 * Tells SDKResultManager whether this screen is open.
	 */
	protected void setOpen(boolean open) {
		SDKResultManager.setWebOfferwallOpen(open);
	}

	@Override
	protected void onDestroy() {
		setOpen(false);
		webView.destroy();
		SDKResultManager.actionCompleteStandardDelay(type, true);
		super.onDestroy();
	}
}
