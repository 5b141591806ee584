/*
 * Parses a CreateSession reply into its session id, its offer wall flag and its list of publisher
 * currencies.
 */
package com.w3i.offerwall.business;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A session with the server, and the publisher's currencies.
 */
public class SessionResponseData {

	private final long sessionId;
	private final boolean offerwallEnabled;
	private final List<PublisherCurrency> currencies = new ArrayList<PublisherCurrency>();

	public SessionResponseData(JSONObject json) {
		// -1 marks a reply without a SessionId. A missing flag reads as false, and a missing
		// Currencies array leaves the list empty.
		sessionId = json.optLong("SessionId", -1);
		offerwallEnabled = json.optBoolean("OfferwallEnabled", false);
		JSONArray array = json.optJSONArray("Currencies");
		for (int i = 0; array != null && i < array.length(); i++) {
			currencies.add(new PublisherCurrency(array.optJSONObject(i)));
		}
	}

	public long getSessionId() {
		return sessionId;
	}

	public boolean isOfferwallEnabled() {
		return offerwallEnabled;
	}

	public List<PublisherCurrency> getCurrencies() {
		return currencies;
	}
}
