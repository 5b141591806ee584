package com.w3i.offerwall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.w3i.common.ServerConfig;
import com.w3i.offerwall.communication.ServerRequestManager;
import com.w3i.offerwall.enums.W3iSDKResult;
import com.w3i.offerwall.listeners.OnW3iSDKResult;
import com.w3i.offerwall.maap.MAAPManager;
import com.w3i.offerwall.manager.HistoryManager;
import com.w3i.offerwall.manager.ManagementService;
import com.w3i.offerwall.manager.SDKResultManager;
import com.w3i.offerwall.manager.SessionManager;
import com.w3i.offerwall.manager.SharedPreferenceManager;
import com.w3i.offerwall.theme.ThemeManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.StandInAdServer;

/**
 * Test helper: starts the stand-in ad server on loopback, points the SDK at it, resets the SDK's
 * static state, and records the SDK's results.
 */
public class StandIn extends ExternalResource implements OnW3iSDKResult {

	public StandInAdServer server;
	public final List<String> results = new ArrayList<String>();

	@Override
	protected void before() throws Throwable {
		server = StandInAdServer.start(0, "stubs/offers.txt");
		ServerConfig.setBaseUrl(server.getBaseUrl());
	}

	@Override
	protected void after() {
		ServerRequestManager.getInstance().release();
		SessionManager.clearSession();
		SharedPreferenceManager.release();
		ManagementService.getInstance().release();
		ThemeManager.release();
		HistoryManager.getInstance().clear();
		MAAPManager.destroyBanner();
		// Activities a test left open
		SDKResultManager.setNativeOfferwallOpen(false);
		SDKResultManager.setHistoryOpen(false);
		SDKResultManager.setWebOfferwallOpen(false);
		SDKResultManager.setOfferDescriptionOpen(false);
		SDKResultManager.setInterstitialOpen(false);
		SDKResultManager.setComplexVideoOpen(false);
		server.stop();
	}

	@Override
	public void onResult(W3iSDKResult result, Integer actionType) {
		results.add(result + " " + actionType);
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		boolean met;
		while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("timed out", met);
	}

	/** Runs the main looper for a while, for things that must not happen. */
	public static void settle() {
		long end = System.currentTimeMillis() + 300;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public JSONObject state() {
		try {
			return new JSONObject(server.state());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** @return the texts of every TextView under the view, one per line */
	public static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder texts = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}

	/** @return the TextView (or Button) under the view that shows the text, or null */
	public static TextView find(View view, String text) {
		if (view instanceof TextView) {
			return text.equals(((TextView) view).getText().toString()) ? (TextView) view : null;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** @return the next activity started from the activity or the application, once one is (waits for it) */
	public static Intent nextStarted(Activity activity) {
		final Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
				|| (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** @return the history the stand-in keeps for the only device */
	public JSONArray history() {
		JSONObject devices = state().optJSONObject("Devices");
		return devices.optJSONObject(devices.keys().next()).optJSONArray("History");
	}

	/** Starts a session for a new publisher and converts the offer on the stand-in for its device. */
	public W3iPublisher convertedOffer(Context context, long offerId) {
		W3iPublisher publisher = new W3iPublisher(context, 3, "Host", "com.example.host", "user");
		List<String> replies = new ArrayList<String>();
		ServerRequestManager.getInstance().actionTaken(server.getBaseUrl() + "ActionTaken?OfferId=" + offerId, context, replies::add);
		await(() -> !replies.isEmpty());
		return publisher;
	}

	/** @return how many requests of the path the stand-in received */
	public int requests(String path) {
		return state().optJSONObject("Requests").optInt(path, 0);
	}
}
