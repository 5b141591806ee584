/*
 * Robolectric tests of the rate-my-app and upgrade-my-app dialogs: wording built from the app
 * name, currency and amount, what the buttons and back do, and the failure after release.
 */
package com.w3i.offerwall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RateUpgradeTest {

	@Rule
	public StandIn standIn = new StandIn();

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> clicks = new ArrayList<String>();

	/**
	 * Records each call with its action id, e.g. "click 100".
	 */
	private final W3iClickListenerBase clickListener = new W3iClickListenerBase() {
		@Override
		public void onClick(int actionId) {
			clicks.add("click " + actionId);
		}

		@Override
		public void onCancel(int actionId) {
			clicks.add("cancel " + actionId);
		}
	};

	/**
	 * An amount of 0 switches the upgrade message to "earn free" wording, with no number.
	 */
	private static DialogInputs inputs(String currency, int amount) {
		DialogInputs inputs = new DialogInputs();
		inputs.setCurrencyName(currency);
		inputs.setCurrencyAmount(amount);
		return inputs;
	}

	@Test
	public void rateMyAppOpensTheMarketPage() {
		W3iPublisher publisher = new W3iPublisher(activity, 3, "Puzzle", "com.example.puzzle", "user");
		publisher.setSDKResultListener(standIn);
		publisher.rateMyApp(activity, inputs("Gold", 50), clickListener);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The title puts the currency after "Earn FREE", and the message names the app, the amount
		// and the currency.
		assertEquals("Earn FREE Gold", shadowOf(dialog).getTitle().toString());
		assertEquals("If you like Puzzle, please rate it and earn 50 Gold.", shadowOf(dialog).getMessage().toString());
		// The positive button opens the market page for the publisher's package and calls onClick
		// with 100; the idle lets posted work finish before the checks.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.example.puzzle", intent.getDataString());
		assertEquals("[click 100]", clicks.toString());
		assertEquals("[LEAVING_APPLICATION 10]", standIn.results.toString());
	}

	@Test
	public void upgradeMyAppWithNoAmountEarnsFreeAndCancelsOnCancelOrBack() {
		W3iPublisher publisher = new W3iPublisher(activity, 3, "Puzzle", "com.example.puzzle", "user");
		// No result listener is set here, so only the click listener's calls are checked.
		publisher.upgradeMyApp(activity, inputs("Gold", 0), clickListener);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Enable automatic updating of Puzzle at Android Market and earn free Gold.", shadowOf(dialog).getMessage().toString());
		// The negative button calls onCancel with 101 and dismisses the dialog; back on a second
		// dialog does the same.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[cancel 101]", clicks.toString());
		assertEquals(false, dialog.isShowing());

		publisher.upgradeMyApp(activity, inputs("Gold", 0), clickListener);
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[cancel 101, cancel 101]", clicks.toString());
	}

	@Test
	public void rateMyAppAfterReleaseFails() {
		W3iPublisher publisher = new W3iPublisher(activity, 3, "Puzzle", "com.example.puzzle", "user");
		// Release comes before the listener is set, yet the later rateMyApp still reports
		// ACTION_FAILED 10 through that listener.
		publisher.release();
		publisher.setSDKResultListener(standIn);
		publisher.rateMyApp(activity, inputs("Gold", 50), clickListener);
		assertEquals("[ACTION_FAILED 10]", standIn.results.toString());
	}
}
