package com.w3i.offerwall.listeners;

/**
 * Hears that a session request has finished.
 */
public interface W3iSessionListener {

	public void createSessionCompleted(boolean hasSession, boolean offerwallEnabled, long sessionId);
}
