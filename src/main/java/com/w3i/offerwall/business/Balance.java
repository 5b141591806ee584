package com.w3i.offerwall.business;

import org.json.JSONObject;

/**
 * An amount of one currency.
 */
public class Balance {

	private final String id;
	private final String displayName;
	private final String amount;

	public Balance(JSONObject json) {
		id = json.optString("Id", null);
		displayName = json.optString("DisplayName", null);
		amount = json.optString("Amount", null);
	}

	/**
	 * @return the currency's id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the currency's name
	 */
	public String getDisplayName() {
		return displayName;
	}

	public String getAmount() {
		return amount;
	}
}
