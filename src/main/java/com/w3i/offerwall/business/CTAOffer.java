/*
 * Holds one offer shown after a video offer, filled either through setters or from a server JSON
 * object. The JSON constructor never sets parentOfferId, so it stays 0 unless setParentOfferId is
 * called before the offer is clicked.
 */
package com.w3i.offerwall.business;

import org.json.JSONObject;

/**
 * An offer shown in the dialog after a video offer.
 */
public class CTAOffer {

	private String displayName;
	private String shortMessage;
	private String smallIconUrl;
	private Long offerId;
	private long parentOfferId;

	public CTAOffer() {
	}

	public CTAOffer(JSONObject json) {
		displayName = json.optString("DisplayName", null);
		shortMessage = json.optString("ShortConversionActionMessage", null);
		smallIconUrl = json.optString("SmallIconUrl", null);
		// A missing Id becomes 0, boxed, so getOfferId is never null for offers built from JSON;
		// the no-argument constructor leaves it null.
		offerId = json.optLong("Id", 0);
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getShortMessage() {
		return shortMessage;
	}

	public void setShortMessage(String shortMessage) {
		this.shortMessage = shortMessage;
	}

	public String getSmallIconUrl() {
		return smallIconUrl;
	}

	public void setSmallIconUrl(String smallIconUrl) {
		this.smallIconUrl = smallIconUrl;
	}

	public Long getOfferId() {
		return offerId;
	}

	public void setOfferId(Long offerId) {
		this.offerId = offerId;
	}

	public long getParentOfferId() {
		return parentOfferId;
	}

	public void setParentOfferId(long parentOfferId) {
		this.parentOfferId = parentOfferId;
	}
}
