package com.w3i.offerwall;

/**
 * The host's callback for the buttons of the rate my app and upgrade my app dialogs.
 */
public interface W3iClickListenerBase {

	/**
	 * The dialog's action button was pressed.
	 * 
	 * @param actionId W3iPublisher.ACTION_RATE_APP or W3iPublisher.ACTION_UPGRADE_APP
	 */
	public void onClick(int actionId);

	/**
	 * The dialog was cancelled.
	 * 
	 * @param actionId W3iPublisher.ACTION_RATE_APP or W3iPublisher.ACTION_UPGRADE_APP
	 */
	public void onCancel(int actionId);
}
