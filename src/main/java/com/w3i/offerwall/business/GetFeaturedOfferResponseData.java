package com.w3i.offerwall.business;

import org.json.JSONObject;

/**
 * The featured offer reply.
 */
public class GetFeaturedOfferResponseData {

	private final String title;
	private final OfferFull offer;

	public GetFeaturedOfferResponseData(JSONObject json) {
		title = json.optString("Title", null);
		JSONObject offerJson = json.optJSONObject("Offer");
		offer = (offerJson == null) ? null : new OfferFull(offerJson);
	}

	/**
	 * @return the dialog's title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the offer, or null when the server has none
	 */
	public OfferFull getOffer() {
		return offer;
	}
}
