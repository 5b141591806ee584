/*
 * Tests how W3iPublisher creates and ends sessions with the server held by the StandIn rule. Each
 * test checks both sides: what the session listener reported, and the session records the server
 * kept. Server calls finish later than the calls that start them, so the tests wait with await for
 * a listener report or a change in server state before asserting.
 */
package com.w3i.offerwall;

import static com.w3i.offerwall.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.w3i.offerwall.listeners.W3iSessionListener;
import com.w3i.offerwall.manager.PublisherSharedDataManager;
import com.w3i.offerwall.manager.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerExchangeTest {

	@Rule
	public StandIn standIn = new StandIn();

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Each listener report as "hasSession offerwallEnabled sessionId", so one string comparison
	 * checks all three values at once.
	 */
	private final List<String> sessions = new ArrayList<String>();

	private final W3iSessionListener sessionListener = new W3iSessionListener() {
		@Override
		public void createSessionCompleted(boolean hasSession, boolean offerwallEnabled, long sessionId) {
			sessions.add(hasSession + " " + offerwallEnabled + " " + sessionId);
		}
	};

	/**
	 * The session records the server kept, read from the StandIn state. The tests index them in
	 * creation order and read SessionId, Ended, PreviousSessionId and PreviousSessionEndTime.
	 */
	private JSONArray serverSessions() {
		return standIn.state().optJSONArray("Sessions");
	}

	/**
	 * Builds a publisher from ApplicationInputs; inputsConstructorWaitsForCreateSession shows that
	 * this constructor sends no CreateSession until createSession is called.
	 */
	private static W3iPublisher withoutSession(Context context) {
		ApplicationInputs inputs = new ApplicationInputs();
		inputs.setAppId(3);
		inputs.setPackageName("com.example.host");
		return new W3iPublisher(context, inputs);
	}

	@Test
	public void constructorCreatesASession() throws Exception {
		W3iPublisher publisher = new W3iPublisher(context, 3, "Host", "com.example.host", "user");
		// The id stays -1 until the server's reply is handled, so the constructor returns before
		// the exchange is done.
		assertEquals(-1, publisher.getSessionId());
		await(() -> publisher.getSessionId() != -1);
		assertEquals(serverSessions().getJSONObject(0).getLong("SessionId"), publisher.getSessionId());
	}

	@Test
	public void inputsConstructorWaitsForCreateSession() throws Exception {
		W3iPublisher publisher = withoutSession(context);
		// Pending work is let run first, so an empty Sessions list shows that nothing was sent,
		// not merely that nothing had arrived yet.
		StandIn.settle();
		assertEquals(0, serverSessions().length());
		publisher.createSession(sessionListener);
		await(() -> !sessions.isEmpty());
		assertEquals("true true " + publisher.getSessionId(), sessions.get(0));
		assertEquals(1, serverSessions().length());
	}

	@Test
	public void unreachableServerReportsNoSession() {
		W3iPublisher publisher = withoutSession(context);
		// With the server stopped, the listener still gets exactly one report, false, false and 0,
		// and getSessionId stays at -1.
		standIn.server.stop();
		publisher.createSession(sessionListener);
		await(() -> !sessions.isEmpty());
		assertEquals("false false 0", sessions.get(0));
		assertEquals(-1, publisher.getSessionId());
	}

	@Test
	public void endSessionIsSentAndTheNextSessionNamesIt() throws Exception {
		W3iPublisher publisher = withoutSession(context);
		publisher.createSession(sessionListener);
		await(() -> sessions.size() == 1);
		long first = publisher.getSessionId();
		publisher.endSession();
		// Waits until the local session is gone before checking that the server marked the first
		// session Ended.
		await(() -> !SessionManager.hasSession());
		assertTrue(serverSessions().getJSONObject(0).getBoolean("Ended"));

		publisher.createSession(sessionListener);
		await(() -> sessions.size() == 2);
		// The second session names the first one's id and its end time, in the
		// "/Date(milliseconds)/" form that HistoryManager.calculateDate reads.
		JSONObject second = serverSessions().getJSONObject(1);
		assertEquals(first, second.getLong("PreviousSessionId"));
		assertTrue(second.getString("PreviousSessionEndTime").matches("/Date\\(\\d+\\)/"));
		assertFalse(second.getBoolean("Ended"));
	}

	@Test
	public void releaseEndsTheSessionAndDropsTheManagers() throws Exception {
		W3iPublisher publisher = withoutSession(context);
		publisher.createSession(sessionListener);
		await(() -> !sessions.isEmpty());
		publisher.release();
		// The app id is cleared as soon as release returns, while the session's end reaches the
		// server later; hence the await that follows.
		assertEquals(0, PublisherSharedDataManager.getAppId());
		await(() -> serverSessions().optJSONObject(0).optBoolean("Ended"));
	}

	@Test
	public void requestBeforeTheSessionIsSentOnceItExists() throws Exception {
		W3iPublisher publisher = new W3iPublisher(context, 3, "Host", "com.example.host", "user");
		final List<Boolean> cached = new ArrayList<Boolean>();
		// The featured offer is asked for before the constructor's session exists. One
		// CreateSession and one GetFeaturedOffer show that the request waited for that session and
		// did not start another.
		publisher.getAndCacheFeaturedOffer(context, success -> cached.add(success));
		await(() -> !cached.isEmpty());
		assertEquals(true, cached.get(0));
		assertEquals(1, standIn.requests("CreateSession"));
		assertEquals(1, standIn.requests("GetFeaturedOffer"));
		assertEquals("Puzzle Quest", PublisherSharedDataManager.getFeaturedOffer().getOffer().getDisplayName());
	}
}
