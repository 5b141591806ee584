package com.w3i.offerwall.listeners;

import com.w3i.offerwall.enums.W3iSDKResult;

/**
 * Hears the results of the SDK's actions.
 */
public interface OnW3iSDKResult {

	/**
	 * @param result what happened
	 * @param actionType the action's type, one of W3iSDKResult's TYPE_ constants
	 */
	public void onResult(W3iSDKResult result, Integer actionType);
}
