/*
 * Reads one offer history entry from the server's JSON. Absent string fields default to null, the
 * numeric Status becomes a ConversionStatus, and the payout currency always becomes a Balance.
 * Every field is final and set once, in the constructor.
 */
package com.w3i.offerwall.business;

import com.w3i.offerwall.enums.ConversionStatus;

import org.json.JSONObject;

/**
 * One entry of the offer history.
 */
public class GetOfferHistoryResponseData {

	private final String id;
	private final String displayName;
	private final String displayStatus;
	private final ConversionStatus status;
	private final String smallIconUrl;
	private final Balance devicePayoutCurrency;
	private final String fullConversionActionMessage;
	private final String shortConversionActionMessage;
	private final String clickDate;
	private final String redirectUrl;
	private final String videoUrl;
	private final String actionUrl;
	private final String packageName;

	public GetOfferHistoryResponseData(JSONObject json) {
		id = json.optString("Id", null);
		displayName = json.optString("DisplayName", null);
		displayStatus = json.optString("DisplayStatus", null);
		// Status is boxed only when the key exists, so getStatus receives null for a missing key
		// and can map that case on its own; a present but non-numeric Status reads as 0 through
		// optInt.
		status = ConversionStatus.getStatus(json.has("Status") ? Integer.valueOf(json.optInt("Status")) : null);
		smallIconUrl = json.optString("SmallIconUrl", null);
		JSONObject currency = json.optJSONObject("DevicePayoutCurrency");
		// An absent DevicePayoutCurrency becomes a Balance built from an empty object, with id,
		// name and amount all null, so getDevicePayoutCurrency never returns null.
		devicePayoutCurrency = new Balance(currency == null ? new JSONObject() : currency);
		fullConversionActionMessage = json.optString("FullConversionActionMessage", null);
		shortConversionActionMessage = json.optString("ShortConversionActionMessage", null);
		clickDate = json.optString("ClickDate", null);
		redirectUrl = json.optString("RedirectUrl", null);
		videoUrl = json.optString("VideoUrl", null);
		actionUrl = json.optString("ActionUrl", null);
		packageName = json.optString("PackageName", null);
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDisplayStatus() {
		return displayStatus;
	}

	public ConversionStatus getStatus() {
		return status;
	}

	public String getsmallIconURL() {
		return smallIconUrl;
	}

	/**
	 * @return the reward: its currency's id and name, and its amount
	 */
	public Balance getDevicePayoutCurrency() {
		return devicePayoutCurrency;
	}

	public String getFullConversionActionMessage() {
		return fullConversionActionMessage;
	}

	public String getShortConversionActionMessage() {
		return shortConversionActionMessage;
	}

	/**
	 * @return the click's date as the server sends it, "/Date(milliseconds)/"
	 */
	public String getClickDate() {
		return clickDate;
	}

	public boolean hasRedirectUrl() {
		// A URL of only whitespace counts as none: for example "  " trims to length 0 and gives
		// false.
		return redirectUrl != null && redirectUrl.trim().length() > 0;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public String getPackageName() {
		return packageName;
	}
}
