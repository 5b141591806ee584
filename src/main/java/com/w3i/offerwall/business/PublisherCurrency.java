/*
 * Reads one publisher currency from the JSON of the session reply. The id and name default to null
 * and IsDefault defaults to false when absent.
 */
package com.w3i.offerwall.business;

import org.json.JSONObject;

/**
 * A currency of the publisher's application.
 */
public class PublisherCurrency {

	private final String id;
	private final String displayName;
	private final boolean isDefault;

	public PublisherCurrency(JSONObject json) {
		id = json.optString("Id", null);
		displayName = json.optString("DisplayName", null);
		isDefault = json.optBoolean("IsDefault", false);
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public boolean getIsDefault() {
		return isDefault;
	}
}
