package com.w3i.offerwall.manager;

/**
 * Keeps a second tap from starting a second launch while one is under way.
 */
public class OfferClickManager {

	private static boolean clickEnabled = true;

	/** A launch has started: taps are ignored until enableClick() */
	public static void disableClick() {
		clickEnabled = false;
	}

	/** The launch is over: taps count again */
	public static void enableClick() {
		clickEnabled = true;
	}

	public static boolean isClickEnabled() {
		return clickEnabled;
	}
}
