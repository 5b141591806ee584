/*
 * Adds the full conversion message text to the fields OfferBasic reads, taking it from the same
 * JSON object; the text is null when the key is absent.
 */
package com.w3i.offerwall.business;

import org.json.JSONObject;

/**
 * An offer with what its description screen shows.
 */
public class OfferFull extends OfferBasic {

	private final String fullConversionActionMessage;

	public OfferFull(JSONObject json) {
		super(json);
		fullConversionActionMessage = json.optString("FullConversionActionMessage", null);
	}

	public String getFullConversionActionMessage() {
		return fullConversionActionMessage;
	}
}
