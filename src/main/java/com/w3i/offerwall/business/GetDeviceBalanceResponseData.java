/*
 * Parses the Balances array of a device balance reply into Balance objects, in array order. A
 * missing array gives an empty list, never null.
 */
package com.w3i.offerwall.business;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's unredeemed balances.
 */
public class GetDeviceBalanceResponseData {

	private final List<Balance> balances = new ArrayList<Balance>();

	public GetDeviceBalanceResponseData(JSONObject json) {
		JSONArray array = json.optJSONArray("Balances");
		for (int i = 0; array != null && i < array.length(); i++) {
			balances.add(new Balance(array.optJSONObject(i)));
		}
	}

	public List<Balance> getBalances() {
		return balances;
	}
}
