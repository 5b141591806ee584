package com.w3i.offerwall.listeners;

/**
 * Hears that a request whose reply is cached has finished.
 */
public interface ResponseListener {

	public void onComplete(boolean success);
}
