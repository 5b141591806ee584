package com.w3i.offerwall.listeners;

/**
 * Hears that an interstitial's download has finished.
 */
public interface OnInterstitialDownloadComplete {

	public void downloadComplete(boolean success);
}
