package com.w3i.offerwall.maap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.w3i.offerwall.enums.W3iSDKResult;

public class NonIncentedBanner extends MAAPWebView {

	public final static int ID_BANNER = 324243;
	
	private ViewGroup parent;
	
	// for when the ad is loaded and ready to be viewed
	private boolean loaded;
	
	public NonIncentedBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// This calls NonIncentedBanner's private init, which runs after MAAPWebView's init has
		// already set up the client.
		init();
		
	}

	public NonIncentedBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NonIncentedBanner(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		this.type = W3iSDKResult.TYPE_NON_INCENTED_BANNER;
		// loaded is still false at this point, so the setVisibility override forces GONE.
		this.setVisibility(GONE);
		loaded = false;
		// Every banner gets the same fixed id.
		this.setId(ID_BANNER);
	}
	
	/**
	 * marks the view as loaded and shows or hides it as requested
	 */
	public void setLoaded(boolean visible) {
		loaded = true;
		if(visible) {
			this.setVisibility(VISIBLE);
		} else {
			this.setVisibility(GONE);
		}
	}
	
	/**
	 * load a url while toggling visibility and setting load flag
	 */
	@Override
	public void loadUrl(String url) {
		loaded = true;
		this.setVisibility(VISIBLE);
		super.loadUrl(url);
	}
	
	/**
	 * override visibility so clients cant disable or enable views that haven't loaded
	 */
	@Override
	public void setVisibility(int visibility) {
		// Until the banner is loaded, any requested visibility becomes GONE.
		if(loaded) {
			super.setVisibility(visibility);
		} else {
			super.setVisibility(GONE);
		}
	}
	
	/**
	 * set a parent to make it easy for clients to remove
	 */
	public void setParent(ViewGroup parent) {
		this.parent = parent;
	}

	/**
	 * also removes self from parent view. do not call destroy on
	 * banner directly. use MAAPManager.destroyBanner() instead
	 */
	@Override
	public void destroy() {
		// This only detaches from a parent registered through setParent, and the parent reference
		// is dropped after removal.
		if(this.parent != null) {
			this.parent.removeView(this);
			this.parent = null;
		}
		
		super.destroy();
	}
}
