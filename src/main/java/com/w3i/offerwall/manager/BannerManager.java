package com.w3i.offerwall.manager;

import android.view.ViewGroup;

import com.w3i.offerwall.custom.views.Banner;

/**
 * Holds the featured offer banner that W3iPublisher.showFeaturedOfferBanner adds to the host's
 * layout.
 */
public class BannerManager {

	private static Banner banner;

	/**
	 * Adds a new banner to the parent at the index (a negative index adds it at the end),
	 * replacing the one shown before.
	 */
	public static void createBanner(ViewGroup parent, ViewGroup.LayoutParams params, int index) {
		release();
		PublisherSharedDataManager.checkTheme();
		banner = new Banner(parent.getContext());
		if (params != null) {
			banner.setLayoutParams(params);
		}
		if (index >= 0) {
			parent.addView(banner, index);
		} else {
			parent.addView(banner);
		}
	}

	/**
	 * @return the banner shown, or null
	 */
	public static Banner getBanner() {
		return banner;
	}

	public static void setBannerVisibility(int visibility) {
		if (banner != null) {
			banner.setVisibility(visibility);
		}
	}

	public static void setBannerLayoutParams(ViewGroup.LayoutParams params) {
		if (banner != null) {
			banner.setLayoutParams(params);
		}
	}

	/**
	 * Removes the banner from its parent and drops it.
	 */
	public static void release() {
		if (banner != null) {
			if (banner.getParent() instanceof ViewGroup) {
				((ViewGroup) banner.getParent()).removeView(banner);
			}
			banner.release();
			banner = null;
		}
	}
}
