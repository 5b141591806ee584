package com.w3i.offerwall.business;

import org.json.JSONObject;

/**
 * An offer as lists and banners show it.
 */
public class OfferBasic {

	private final long id;
	private final String displayName;
	private final String shortConversionActionMessage;
	private final String smallIconUrl;
	private final boolean fullConversionActionMessage;
	private final Balance reward;
	private final String videoUrl;
	private final String actionUrl;

	public OfferBasic(JSONObject json) {
		id = json.optLong("Id", 0);
		displayName = json.optString("DisplayName", null);
		shortConversionActionMessage = json.optString("ShortConversionActionMessage", null);
		smallIconUrl = json.optString("SmallIconUrl", null);
		fullConversionActionMessage = json.optBoolean("HasFullConversionActionMessage", false);
		JSONObject currency = json.optJSONObject("Reward");
		reward = (currency == null) ? null : new Balance(currency);
		videoUrl = json.optString("VideoUrl", null);
		actionUrl = json.optString("ActionUrl", null);
	}

	public long getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getShortConversionActionMessage() {
		return shortConversionActionMessage;
	}

	public String getSmallIconUrl() {
		return smallIconUrl;
	}

	/**
	 * @return true when the offer has a full conversion message, shown on the description screen
	 */
	public boolean hasFullConvertionActionMessage() {
		return fullConversionActionMessage;
	}

	/**
	 * @return the reward in the currency the offers were asked for, or null
	 */
	public Balance getReward() {
		return reward;
	}

	/**
	 * @return the video of a video offer, or null
	 */
	public String getVideoUrl() {
		return videoUrl;
	}

	/**
	 * @return the URL a watched video offer reports, or null
	 */
	public String getActionUrl() {
		return actionUrl;
	}
}
