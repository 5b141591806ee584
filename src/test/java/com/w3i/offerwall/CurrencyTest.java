/*
 * Robolectric tests of currency redemption and balance transfer through W3iPublisher, run against
 * the StandIn rule. Its results list records each SDK result as text, and its server state and
 * request counts show what was sent. Each test builds a publisher, sets StandIn as the result
 * listener where results are checked, and uses await before it asserts.
 */
package com.w3i.offerwall;

import static com.w3i.offerwall.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.w3i.offerwall.business.Balance;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CurrencyTest {

	@Rule
	public StandIn standIn = new StandIn();

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> redeemed = new ArrayList<String>();

	/**
	 * Adds one line per redeemed balance: transaction id, balance id, amount and display name,
	 * e.g. "T1 1 30 Gold".
	 */
	private final W3iCurrencyListenerV2 listener = new W3iCurrencyListenerV2() {
		@Override
		public void onRedeem(String transactionId, List<Balance> balances) {
			for (Balance balance : balances) {
				redeemed.add(transactionId + " " + balance.getId() + " " + balance.getAmount() + " " + balance.getDisplayName());
			}
		}
	};

	@Test
	public void redeemCreditsTheConvertedRewardOnce() {
		W3iPublisher publisher = standIn.convertedOffer(activity, 103);
		publisher.setSDKResultListener(standIn);
		// The first redeem must report the balance and leave the device's Balances object on the
		// server empty.
		publisher.redeemCurrency(activity, listener, false);
		await(() -> standIn.results.contains("ACTION_COMPLETE 9"));
		assertEquals("[T1 1 30 Gold]", redeemed.toString());
		JSONObject devices = standIn.state().optJSONObject("Devices");
		assertEquals(0, devices.optJSONObject(devices.keys().next()).optJSONObject("Balances").length());

		// Clearing results lets the second await see only the second call's completion. With no
		// listener and nothing left, no callback or second RedeemDeviceBalance request may follow,
		// and settle runs pending work first so that a late one would still be counted.
		standIn.results.clear();
		publisher.redeemCurrency(activity, null, false);
		await(() -> standIn.results.contains("ACTION_COMPLETE 9"));
		StandIn.settle();
		assertEquals(1, redeemed.size());
		assertEquals(1, standIn.requests("RedeemDeviceBalance"));
	}

	@Test
	public void publisherBuiltRightAfterReleaseRedeemsInItsOwnSession() throws Exception {
		standIn.convertedOffer(activity, 102).release();
		W3iPublisher publisher = new W3iPublisher(activity, 3, "Host", "com.example.host", "user");
		publisher.setSDKResultListener(standIn);
		publisher.redeemCurrency(activity, listener, false);
		await(() -> standIn.results.contains("ACTION_COMPLETE 9"));
		assertEquals("[T1 1 120 Gold]", redeemed.toString());
		// This is read once the redeem is done, so the second session must already exist; the
		// await then waits for the first session to be marked Ended.
		JSONArray sessions = standIn.state().optJSONArray("Sessions");
		await(() -> standIn.state().optJSONArray("Sessions").optJSONObject(0).optBoolean("Ended"));
		StandIn.settle();
		assertEquals(sessions.getJSONObject(1).getLong("SessionId"), publisher.getSessionId());
	}

	@Test
	public void redeemWithMessagesShowsTheServersMessages() {
		W3iPublisher publisher = standIn.convertedOffer(activity, 101);
		publisher.setSDKResultListener(standIn);
		publisher.redeemCurrency(activity, listener);
		// Without the boolean argument, the server's message is shown in a dialog, and no result
		// arrives until its button is pressed.
		await(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(StandIn.texts(dialog.getWindow().getDecorView()).contains("You received 50 Gold."));
		assertTrue(standIn.results.isEmpty());
		dialog.findViewById(com.w3i.offerwall.manager.DialogManager.ID_BUTTON).performClick();
		StandIn.settle();
		assertEquals("[ACTION_COMPLETE 9]", standIn.results.toString());
	}

	@Test
	public void availableBalancesAreTransferredOnce() {
		W3iPublisher publisher = standIn.convertedOffer(activity, 201);
		List<Boolean> completed = new ArrayList<Boolean>();
		publisher.getAvailableBalances(activity, completed::add);
		await(() -> !completed.isEmpty());
		assertEquals("[true]", completed.toString());
		// The second call answers at once, with no await and without another GetDeviceBalance
		// request.
		publisher.getAvailableBalances(activity, completed::add);
		assertEquals("[true, true]", completed.toString());
		assertEquals(1, standIn.requests("GetDeviceBalance"));

		// The 5 Gems are handed over once; a second transfer finds nothing.
		List<Balance> balances = publisher.transferBalances(activity, false);
		assertEquals(1, balances.size());
		assertEquals("5 Gems", balances.get(0).getAmount() + " " + balances.get(0).getDisplayName());
		assertTrue(publisher.transferBalances(activity, false).isEmpty());
	}

	@Test
	public void redeemOfflineFails() {
		W3iPublisher publisher = new W3iPublisher(activity, 3, "Host", "com.example.host", "user");
		publisher.setSDKResultListener(standIn);
		// With no active network, the failure is reported synchronously, before any await.
		org.robolectric.Shadows.shadowOf(activity.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
		publisher.redeemCurrency(activity, listener);
		assertEquals("[ACTION_FAILED 9]", standIn.results.toString());
	}
}
