/*
 * Sets up the offer wall SDK's publisher in onCreate, opens a session, and lets a caller redeem
 * currency later. Every SDK callback appends one readable line to the public log. A driver such as
 * ExampleRun polls the log's size to tell when replies have arrived. onDestroy releases the
 * publisher before the activity's own teardown runs.
 */
package com.w3i.example;

import android.app.Activity;
import android.os.Bundle;

import com.w3i.offerwall.ApplicationInputs;
import com.w3i.offerwall.W3iCurrencyListenerV2;
import com.w3i.offerwall.W3iPublisher;
import com.w3i.offerwall.business.Balance;
import com.w3i.offerwall.enums.W3iSDKResult;
import com.w3i.offerwall.listeners.OnW3iSDKResult;
import com.w3i.offerwall.listeners.W3iSessionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A host app's part: builds a W3iPublisher, starts its session, and redeems the user's currency.
 * What comes back is kept in the log.
 */
public class ExampleHostActivity extends Activity {

	/**
	 * Its size is the signal ExampleRun waits on: each session reply, each SDK result and each
	 * redeemed balance adds one line.
	 */
	public final List<String> log = new ArrayList<String>();
	public W3iPublisher publisher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The app id, name and user id are fixed example values; only the package name comes from
		// the running app.
		ApplicationInputs inputs = new ApplicationInputs();
		inputs.setAppId(1);
		inputs.setApplicationName("Example");
		inputs.setPackageName(getPackageName());
		inputs.setPublisherUserId("example-user");
		publisher = new W3iPublisher(this, inputs);
		// Each result is logged with its action's name; these lines also count toward ExampleRun's
		// waits.
		publisher.setSDKResultListener(new OnW3iSDKResult() {
			@Override
			public void onResult(W3iSDKResult result, Integer actionType) {
				log.add("result: " + result + " for " + W3iSDKResult.getActionName(actionType));
			}
		});
		// The session reply adds one line, which the first waitFor(host, 1) in ExampleRun can be
		// satisfied by.
		publisher.createSession(new W3iSessionListener() {
			@Override
			public void createSessionCompleted(boolean hasSession, boolean offerwallEnabled, long sessionId) {
				log.add("session: " + hasSession + ", id " + sessionId + ", offer wall " + (offerwallEnabled ? "on" : "off"));
			}
		});
	}

	/** Redeems the user's currency without the SDK's messages dialog */
	public void redeem() {
		publisher.redeemCurrency(this, new W3iCurrencyListenerV2() {
			@Override
			public void onRedeem(String transactionId, List<Balance> balances) {
				// A redeem that credits no balances adds no line here.
				for (Balance balance : balances) {
					log.add("redeemed: " + balance.getAmount() + " " + balance.getDisplayName() + " in " + transactionId);
				}
			}
		}, false);
	}

	@Override
	protected void onDestroy() {
		publisher.release();
		super.onDestroy();
	}
}
