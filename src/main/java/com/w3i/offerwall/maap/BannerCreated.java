package com.w3i.offerwall.maap;

import android.view.View;

/**
 * Hears that a non-incented banner was created.
 */
public interface BannerCreated {

	/**
	 * @param banner the banner, or null when none could be created
	 */
	public void bannerCreated(View banner);
}
