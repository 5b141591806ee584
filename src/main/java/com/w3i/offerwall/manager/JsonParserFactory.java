package com.w3i.offerwall.manager;

import com.w3i.common.Log;
import com.w3i.offerwall.business.CTAOffer;
import com.w3i.offerwall.business.GetDeviceBalanceResponseData;
import com.w3i.offerwall.business.GetFeaturedOfferResponseData;
import com.w3i.offerwall.business.GetOfferHistoryResponseData;
import com.w3i.offerwall.business.OfferFull;
import com.w3i.offerwall.business.RedeemDeviceBalanceResponseData;
import com.w3i.offerwall.business.SessionResponseData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the server's JSON replies. Each parser returns null for null or unparsable input.
 */
public class JsonParserFactory {

	private static JSONObject parse(String json) {
		if (json == null) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (Exception e) {
			Log.e("JsonParserFactory: cannot parse " + json);
			return null;
		}
	}

	public static SessionResponseData getSession(String json) {
		JSONObject object = parse(json);
		return (object == null || !object.has("SessionId")) ? null : new SessionResponseData(object);
	}

	public static GetDeviceBalanceResponseData getAvailableDeviceBalance(String json) {
		JSONObject object = parse(json);
		return (object == null) ? null : new GetDeviceBalanceResponseData(object);
	}

	public static RedeemDeviceBalanceResponseData getRedeemDeviceBalance(String json) {
		JSONObject object = parse(json);
		return (object == null) ? null : new RedeemDeviceBalanceResponseData(object);
	}

	public static GetFeaturedOfferResponseData getFeaturedOffer(String json) {
		JSONObject object = parse(json);
		return (object == null) ? null : new GetFeaturedOfferResponseData(object);
	}

	/**
	 * Makes one item of a list from its JSON object.
	 */
	private interface ItemParser<T> {
		T parse(JSONObject json);
	}

	/**
	 * @return the items of the array under the key, or null
	 */
	private static <T> List<T> getList(String json, String key, ItemParser<T> parser) {
		JSONObject object = parse(json);
		if (object == null) {
			return null;
		}
		List<T> items = new ArrayList<T>();
		JSONArray array = object.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			items.add(parser.parse(array.optJSONObject(i)));
		}
		return items;
	}

	/**
	 * @return the offers of a page, or null
	 */
	public static List<OfferFull> getOffers(String json) {
		return getList(json, "Offers", OfferFull::new);
	}

	/**
	 * @return the history entries of a page, or null
	 */
	public static List<GetOfferHistoryResponseData> getHistory(String json) {
		return getList(json, "History", GetOfferHistoryResponseData::new);
	}

	/**
	 * @return the CTA offers, or null
	 */
	public static List<CTAOffer> getCTAOffers(String json) {
		return getList(json, "Offers", CTAOffer::new);
	}

	/**
	 * @return true when the reply says the server has more pages
	 */
	public static boolean hasMore(String json) {
		JSONObject object = parse(json);
		return object != null && object.optBoolean("HasMore", false);
	}

	/**
	 * @return the redirect URL of a click reply, or null
	 */
	public static String getRedirectUrl(String json) {
		JSONObject object = parse(json);
		return (object == null) ? null : object.optString("RedirectUrl", null);
	}
}
