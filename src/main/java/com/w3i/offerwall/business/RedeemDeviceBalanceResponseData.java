/*
 * Parses a redeem reply into the transaction id, the credited balances and two string lists. Each
 * list is built fresh and is empty when its array is missing, so none of the list getters returns
 * null.
 */
package com.w3i.offerwall.business;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply to a redeem: its transaction, the balances it credited, and the server's messages
 * and violations.
 */
public class RedeemDeviceBalanceResponseData {

	private final String transactionId;
	private final List<Balance> balances = new ArrayList<Balance>();
	private final List<String> messages;
	private final List<String> violations;

	public RedeemDeviceBalanceResponseData(JSONObject json) {
		transactionId = json.optString("TransactionId", null);
		JSONArray array = json.optJSONArray("Balances");
		for (int i = 0; array != null && i < array.length(); i++) {
			balances.add(new Balance(array.optJSONObject(i)));
		}
		messages = strings(json.optJSONArray("Messages"));
		violations = strings(json.optJSONArray("Violations"));
	}

	/**
	 * Turns each element into its string form with optString, so a number 5 becomes "5"; a null
	 * array gives an empty list.
	 */
	private static List<String> strings(JSONArray array) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public List<Balance> getBalances() {
		return balances;
	}

	public List<String> getMessages() {
		return messages;
	}

	public List<String> getViolations() {
		return violations;
	}
}
