package com.w3i.offerwall.maap;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.w3i.common.Log;
import com.w3i.offerwall.enums.W3iSDKResult;
import com.w3i.offerwall.manager.ActivityManager;
import com.w3i.offerwall.manager.SDKResultManager;

/**
 * A WebView that never navigates on its own. Every link passes to ActivityManager.moveToMarket and
 * is reported as the user leaving the app under type.
 */
public class MAAPWebView extends WebView {

	////////// Member Fields //////////
	
	private ActivityManager activityManager;
	/**
	 * This stays TYPE_INVALID until setType is called or a subclass assigns it.
	 */
	protected int type = W3iSDKResult.TYPE_INVALID;
	
	////////// Constructors //////////
	
	public MAAPWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MAAPWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MAAPWebView(Context context) {
		super(context);
		init();
	}
	
	////////// Member Methods //////////
	
	private void init() {
		// This runs during construction, so a subclass override of _setWebViewClient executes
		// before the subclass's field initializers.
		_setWebViewClient();

		// Enable Javascript
		WebSettings webSettings = this.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// This matches the user agent HttpThread uses for the download.
		getSettings().setUserAgentString("Apache-HttpClient/UNAVAILABLE (java 1.4)");
		this.activityManager = new ActivityManager();
	}
	
	/**
	 * Sets the SDKResult type reported when the user follows a link.
	 */
	public void setType(Integer typeValue) {
		// typeValue must not be null, because it is unboxed here.
		this.type = typeValue;
	}
	
	/**
	 * Allows an extending class to define its own web view
	 */
	protected void _setWebViewClient(){
		//create our own intercepter
		this.setWebViewClient(new CustomWebViewClient());
	}
	
	// A custom WebViewClient which helps us to intercepter URLs
	protected class CustomWebViewClient extends WebViewClient {

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			Log.i("MAAPWebView: Intercepted url - " + url);

			MAAPWebView.this.activityManager.moveToMarket(MAAPWebView.this.getContext(), url, MAAPWebView.this.type);

			// report that the user is leaving the app
			SDKResultManager.userLeavesApp(MAAPWebView.this.type);

			// Returning true cancels the WebView's own load, so the link never opens inside this
			// view.
			return true;
		}
		
	}
}
