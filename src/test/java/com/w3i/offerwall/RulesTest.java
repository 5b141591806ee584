/*
 * Robolectric tests of smaller rules: null results from the JSON parsers, history sorting and date
 * text, a queued request that fails without a session, and HistoryList's pull to load more and its
 * row extension. historyPage feeds HistoryManager a page built from status digits.
 */
package com.w3i.offerwall;

import static com.w3i.offerwall.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;

import com.w3i.offerwall.business.GetOfferHistoryResponseData;
import com.w3i.offerwall.manager.HistoryManager;
import com.w3i.offerwall.manager.JsonParserFactory;
import com.w3i.offerwall.ui.HistoryList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Rule
	public StandIn standIn = new StandIn();

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Each character becomes one entry used as Id, name suffix and Status, so "13" yields entries
	 * with Id "1" and Status 1, and Id "3" and Status 3.
	 */
	private static void historyPage(String statuses, boolean hasMore) {
		StringBuilder json = new StringBuilder("{\"History\":[");
		for (char status : statuses.toCharArray()) {
			json.append("{\"Id\":\"").append(status).append("\",\"DisplayName\":\"Offer ").append(status).append("\",\"Status\":").append(status).append("},");
		}
		// This drops the trailing comma; with an empty string it would drop the opening bracket
		// instead.
		json.setLength(json.length() - 1);
		HistoryManager.getInstance().addPage(JsonParserFactory.getHistory(json.append("]}").toString()), hasMore);
	}

	@Test
	public void parsersGiveNullForMissingOrBadReplies() {
		// Each parser gives null for a null reply, for non-JSON text or for an empty object.
		assertNull(JsonParserFactory.getRedeemDeviceBalance(null));
		assertNull(JsonParserFactory.getAvailableDeviceBalance("<html>"));
		assertNull(JsonParserFactory.getSession("{}"));
		assertNull(JsonParserFactory.getRedirectUrl(null));
	}

	@Test
	public void historySortsPendingFirstAndReadsServerDates() {
		historyPage("1302", false);
		HistoryManager.sortByStatus();
		List<String> ids = new ArrayList<String>();
		for (GetOfferHistoryResponseData entry : HistoryManager.getInstance().getItems()) {
			ids.add(entry.getId());
		}
		// From "1302", the status 2 entry moves to the front while 1, 3 and 0 keep their input
		// order.
		assertEquals("[2, 1, 3, 0]", ids.toString());
		String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(86400000L));
		// Text of the form /Date(millis)/ is formatted as a medium date with a short time; other
		// text comes back unchanged.
		assertEquals(date, HistoryManager.calculateDate("/Date(86400000)/"));
		assertEquals("soon", HistoryManager.calculateDate("soon"));
	}

	@Test
	public void waitingRequestFailsWhenNoSessionCanBeMade() {
		W3iPublisher publisher = new W3iPublisher(activity, 3, "Host", "com.example.host", "user");
		publisher.setSDKResultListener(standIn);
		// With the server stopped, no session can be made, so the queued request calls back false
		// and reports ACTION_FAILED 3.
		standIn.server.stop();
		List<Boolean> cached = new ArrayList<Boolean>();
		publisher.getAndCacheFeaturedOffer(activity, cached::add);
		await(() -> !cached.isEmpty());
		assertEquals("[false]", cached.toString());
		assertEquals("[ACTION_FAILED 3]", standIn.results.toString());
	}

	@Test
	public void pullingPastTheBottomLoadsMoreHistory() {
		HistoryList list = new HistoryList(activity);
		activity.setContentView(list);
		List<String> loads = new ArrayList<String>();
		list.setOnLoadMore(v -> loads.add("more"));
		historyPage("22", true);
		list.loadHistory(HistoryManager.getInstance());
		shadowOf(Looper.getMainLooper()).idle();

		long time = SystemClock.uptimeMillis();
		// Down at y 400, a small move to 380, a drag far past the bottom to -600, then up: one
		// pull that must fire a single load.
		float[] ys = { 400, 380, -600, -600 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(time, time + i, actions[i], 100, ys[i], 0));
		}
		assertEquals("[more]", loads.toString());
		// The regex keeps only the last line of the list's text, which holds the footer's status.
		assertEquals("Loading", StandIn.texts(list).trim().replaceAll("(?s).*\n", ""));
		list.loadMoreFailed();
		assertEquals("Pull to load more history", StandIn.texts(list).trim().replaceAll("(?s).*\n", ""));
	}

	/**
	 * A fixed 800 by 600 layout lets view tops be compared between passes.
	 */
	private static void layout(HistoryList list) {
		list.measure(MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY));
		list.layout(0, 0, 800, 600);
	}

	@Test
	public void entryClickedBelowTheExtendedOneOpensAtItsOwnRow() {
		HistoryList list = new HistoryList(activity);
		historyPage("222222222", false);
		list.loadHistory(HistoryManager.getInstance());
		layout(list);
		int thirdRowTop = list.getChildAt(6).getTop();
		list.getChildAt(1).performClick();
		layout(list);
		View item = list.getChildAt(7);
		item.performClick();
		layout(list);
		// After child 1 is extended and child 7 is clicked, child 7's top must equal the top that
		// child 6 had before any click.
		assertEquals(thirdRowTop, item.getTop());
	}
}
