package com.w3i.offerwall.listeners;

/**
 * Hears that a process, such as loading a page of offers, has finished.
 */
public interface ProcessCompleteListener {

	public void onProcessComplete(boolean success);
}
