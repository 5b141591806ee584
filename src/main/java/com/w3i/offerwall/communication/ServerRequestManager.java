/*
 * Builds each SDK request as a JSON body and posts it to the configured server on a new thread.
 * The request's ReplyHandler then runs on the main looper, where the reply usually goes to the
 * shared response handler and then to any caller listener. Requests that need a session go through
 * sendInSession: with a session they get its SessionId and are sent; without one they are queued
 * and, unless a CreateSession is already out, one is started. executePendingRequests drains that
 * queue and release clears it; CreateSession and EndSession are sent directly.
 */
package com.w3i.offerwall.communication;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.w3i.advertiser.Device;
import com.w3i.advertiser.DeviceManager;
import com.w3i.common.Log;
import com.w3i.common.OnTaskCompletedListener;
import com.w3i.common.Response;
import com.w3i.common.ServerConfig;
import com.w3i.offerwall.W3iListener;
import com.w3i.offerwall.business.Balance;
import com.w3i.offerwall.business.CTAOffer;
import com.w3i.offerwall.business.GetDeviceBalanceResponseData;
import com.w3i.offerwall.business.OfferBasic;
import com.w3i.offerwall.enums.W3iSDKResult;
import com.w3i.offerwall.interfaces.IServerRequestManager;
import com.w3i.offerwall.interfaces.IServerResponseHandler;
import com.w3i.offerwall.listeners.OnGetCTAOffersCompletedListener;
import com.w3i.offerwall.listeners.ProcessCompleteListener;
import com.w3i.offerwall.listeners.ResponseListener;
import com.w3i.offerwall.manager.HistoryManager;
import com.w3i.offerwall.manager.JsonParserFactory;
import com.w3i.offerwall.manager.OfferDownloadParams;
import com.w3i.offerwall.manager.PublisherSharedDataManager;
import com.w3i.offerwall.manager.SessionManager;
import com.w3i.offerwall.manager.SharedPreferenceManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the SDK's requests to the server. Each request leaves the UI thread; its reply is handed
 * to the response handler on the main thread. A request that needs a session waits until one
 * exists.
 */
public class ServerRequestManager implements IServerRequestManager {

	/** Number of history entries asked for per page */
	public static final int HISTORY_PAGE_SIZE = 20;

	/**
	 * One shared instance, created lazily under the class lock in getInstance.
	 */
	private static ServerRequestManager instance;

	/**
	 * Replies of the public request methods go through this one handler; getDeviceBalanceAndCache
	 * parses its replies itself.
	 */
	private final IServerResponseHandler responseHandler = new ServerResponseHandler();
	/**
	 * Bound to the main looper, so every ReplyHandler runs on the UI thread whichever thread sent
	 * the request.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Requests waiting for a session, in arrival order; every access is synchronized on the list
	 * itself.
	 */
	private final List<Request> pendingRequests = new ArrayList<Request>();

	/** True while a CreateSession request is on its way */
	private boolean creatingSession = false;

	/**
	 * What to do with the reply of one request, on the main thread.
	 */
	private interface ReplyHandler {
		/**
		 * A failed request arrives here as status 0 with a null body, so each handler must accept
		 * that case.
		 */
		void onReply(Response response);
	}

	/**
	 * One request: its path (or full URL), its JSON body and what to do with its reply.
	 */
	private class Request {
		/**
		 * Either a path relative to the server or, when it starts with "http", a full URL used as
		 * is.
		 */
		final String path;
		/**
		 * Not copied: sendWithSessionId adds SessionId to this object just before sending.
		 */
		final JSONObject body;
		final ReplyHandler replyHandler;

		Request(String path, JSONObject body, ReplyHandler replyHandler) {
			this.path = path;
			this.body = body;
			this.replyHandler = replyHandler;
		}
	}

	private ServerRequestManager() {
	}

	public static synchronized ServerRequestManager getInstance() {
		if (instance == null) {
			instance = new ServerRequestManager();
		}
		return instance;
	}

	/**
	 * Sends the request on a background thread and hands its reply to the main thread; a failed
	 * request gets a Response with status 0 and no body.
	 */
	private void send(final Request request) {
		// A path such as "CreateSession" is joined to the configured base URL; an action URL
		// starting with http or https is kept whole.
		final String url = request.path.startsWith("http") ? request.path : ServerConfig.applyConfiguration(request.path);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Response response;
				try {
					HttpPost post = new HttpPost(url);
					// The body is serialized on the worker thread, after any SessionId was added.
					StringEntity entity = new StringEntity(request.body.toString(), "UTF-8");
					entity.setContentType("application/json");
					post.setEntity(entity);
					HttpResponse httpResponse = new DefaultHttpClient().execute(post);
					// A reply without an entity keeps a null body, which Response treats as
					// unsuccessful even for a 2xx status.
					String body = httpResponse.getEntity() == null ? null : EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					response = new Response(httpResponse.getStatusLine().getStatusCode(), body);
				} catch (Exception e) {
					Log.e("ServerRequestManager: request to " + url + " failed", e);
					// Any exception, an unreachable server included, becomes status 0 with no
					// body, so the reply handler still runs once.
					response = new Response(0, null);
				}
				// Copied into a final local so the posted Runnable can capture it.
				final Response reply = response;
				// Posting keeps response handling and listener calls on the main thread.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						request.replyHandler.onReply(reply);
					}
				});
			}
		}).start();
	}

	/**
	 * Sends the request with the session's id, or keeps it until a session is created.
	 */
	private void sendInSession(Request request) {
		// hasSession is checked at call time; a request queued here is sent only when
		// executePendingRequests runs.
		if (SessionManager.hasSession()) {
			sendWithSessionId(request);
		} else {
			Log.d("ServerRequestManager: no session yet, " + request.path + " waits for one");
			synchronized (pendingRequests) {
				pendingRequests.add(request);
			}
			// SessionManager.createSession is called only when no CreateSession request from this
			// class is in flight; later requests just join the queue.
			if (!creatingSession) {
				SessionManager.createSession();
			}
		}
	}

	private void sendWithSessionId(Request request) {
		// The id is read at send time, so queued requests carry the session created after they
		// were queued.
		put(request.body, "SessionId", SessionManager.getSessionId());
		send(request);
	}

	/**
	 * Null values are stored as JSONObject.NULL so the key is still sent, as null. A failed put is
	 * logged and the object is returned either way, which lets calls be chained.
	 */
	private static JSONObject put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value == null ? JSONObject.NULL : value);
		} catch (Exception e) {
			Log.e("ServerRequestManager: cannot put " + key, e);
		}
		return json;
	}

	@Override
	public void createSession() {
		createSession(null, null, null);
	}

	@Override
	public void createSession(W3iSDKResult w3iSDKResult, Integer sessionEndReason) {
		createSession(null, w3iSDKResult, sessionEndReason);
	}

	/**
	 * Builds the CreateSession body from the publisher's shared data and the device's ids, then
	 * sends it directly, since this request is what creates a session.
	 */
	@Override
	public void createSession(final OnTaskCompletedListener processCompleteListener, final W3iSDKResult w3iSDKResult, final Integer sessionEndReason) {
		JSONObject json = new JSONObject();
		Context context = PublisherSharedDataManager.getContext();
		put(json, "AppId", PublisherSharedDataManager.getAppId());
		put(json, "PackageName", PublisherSharedDataManager.getPackageName());
		put(json, "PublisherUserId", PublisherSharedDataManager.getPublisherUserId());
		// SessionEndReason is sent only when a reason is given.
		if (sessionEndReason != null) {
			put(json, "SessionEndReason", sessionEndReason);
		}
		// The device part sits in one try: if any lookup throws, Device and the previous-session
		// fields are left out, but the session is still requested.
		try {
			Device device = DeviceManager.getDeviceInstance(context);
			JSONObject deviceJson = new JSONObject();
			put(deviceJson, "W3iDeviceId", device.getW3iDeviceId());
			put(deviceJson, "AndroidId", device.getAndroidID());
			put(deviceJson, "OsVersion", device.getOsVersion());
			put(deviceJson, "SerialNumber", device.getAndroidSerialNumber());
			put(deviceJson, "WlanMacAddress", device.getWlanMacAddress());
			put(json, "Device", deviceJson);
			// The previous session's id and end time are sent only when SessionManager reports a
			// previous id.
			if (SessionManager.hasPreviousSessionId()) {
				put(json, "PreviousSessionId", SessionManager.getPreviousSessionId());
				put(json, "PreviousSessionEndTime", new SharedPreferenceManager().getPreviousSessionEndTime());
			}
		} catch (Exception e) {
			Log.e("ServerRequestManager: cannot describe the device", e);
		}
		// Set before sending and cleared in the reply handler, so sendInSession starts no second
		// CreateSession while this one is out; release also clears it.
		creatingSession = true;
		send(new Request("CreateSession", json, new ReplyHandler() {
			@Override
			public void onReply(Response response) {
				// Cleared first, so the flag is already false whatever the response handler does
				// next.
				creatingSession = false;
				responseHandler.handleCreateSession(response);
				if (processCompleteListener != null) {
					// The listener gets the body only for a 2xx reply with a body, otherwise null.
					processCompleteListener.onTaskCompleted(response.getSuccessfulBody());
				}
			}
		}));
	}

	/**
	 * Asks for the next page of offers in one currency. The page number comes from the offer list
	 * held in params, and on success that list gains the parsed page and whether more pages exist.
	 */
	@Override
	public void getQualifiedOffers(final Context context, final OfferDownloadParams params, final ProcessCompleteListener listener) {
		JSONObject json = new JSONObject();
		put(json, "CurrencyId", params.getCurrencyId());
		put(json, "PageNumber", params.getOffers().getNextPage());
		put(json, "PageSize", params.getPageSize());
		sendInSession(new Request("GetQualifiedOffers", json, new ReplyHandler() {
			@Override
			public void onReply(Response response) {
				responseHandler.handleGetQualifiedOffers(response, context);
				String reply = response.getSuccessfulBody();
				// A failed reply adds no page, and the listener still runs, with false.
				if (reply != null) {
					params.getOffers().addPage(JsonParserFactory.getOffers(reply), JsonParserFactory.hasMore(reply));
				}
				if (listener != null) {
					listener.onProcessComplete(reply != null);
				}
			}
		}));
	}

	@Override
	public void getFeaturedOffer(Context context) {
		getFeaturedOffer(context, null);
	}

	@Override
	public void getFeaturedOffer(final Context context, final OnTaskCompletedListener listener) {
		sendInSession(new Request("GetFeaturedOffer", new JSONObject(), new ReplyHandler() {
			@Override
			public void onReply(Response response) {
				responseHandler.handleGetFeaturedOffer(response, context);
				if (listener != null) {
					listener.onTaskCompleted(response.getSuccessfulBody());
				}
			}
		}));
	}

	/**
	 * Asks for the featured offer that fills the featured offer banner.
	 */
	public void getFeaturedOfferBanner() {
		// Same request as getFeaturedOffer; only the handler method that receives the reply
		// differs.
		sendInSession(new Request("GetFeaturedOffer", new JSONObject(), new ReplyHandler() {
			@Override
			public void onReply(Response response) {
				responseHandler.handleGetFeaturedOfferBanner(response);
			}
		}));
	}

	/**
	 * Asks for the non-incented featured offer.
	 */
	public void getMAAPFeaturedOffer(final Context context) {
		sendInSession(new Request("GetMAAPFeaturedOffer", new JSONObject(), new ReplyHandler() {
			@Override
			public void onReply(Response response) {
				responseHandler.handleMAAPFeaturedOfferResponse(context, response);
			}
		}));
	}

	/**
	 * Ends the session with no listener and without releasing at once.
	 */
	@Override
	public void endSession() {
		endSession(null, false);
	}

	/**
	 * @param releaseNow true to drop the session and release this manager at once, so that later
	 *            requests wait for a new session while this one ends on the server
	 */
	@Override
	public void endSession(final OnTaskCompletedListener listener, final boolean releaseNow) {
		// Captured before any clearing, so EndSession names the session being ended even when
		// releaseNow drops it.
		final long sessionId = SessionManager.getSessionId();
		JSONObject json = put(new JSONObject(), "SessionId", sessionId);
		// Cleared before the send, so requests made from now on queue for a new session while
		// EndSession is in flight.
		if (releaseNow) {
			SessionManager.clearSession();
			release();
		}
		// Sent with send, not sendInSession, so ending never waits for or creates a session.
		send(new Request("EndSession", json, new ReplyHandler() {
			@Override
			public void onReply(Response response) {
				// A session created while this one was ending stays.
				if (SessionManager.getSessionId() == sessionId) {
					// For example, if session 7 is ending and session 8 was created meanwhile,
					// getSessionId gives 8 and handleEndSession is skipped; the listener below
					// still runs.
					responseHandler.handleEndSession(response);
				}
				if (listener != null) {
					listener.onTaskCompleted(response.getSuccessfulBody());
				}
			}
		}));
	}

	@Override
	public void getDeviceBalance(Context context, W3iListener w3iListener, boolean isListener) {
		getDeviceBalance(context, w3iListener, null, isListener);
	}

	/**
	 * Both balance methods send GetDeviceBalance with an empty body, to which sendInSession adds
	 * only SessionId.
	 */
	@Override
	public void getDeviceBalance(final Context context, final W3iListener w3iListener, final OnTaskCompletedListener listener, final boolean isListener) {
		sendInSession(new Request("GetDeviceBalance", new JSONObject(), new ReplyHandler() {
			@Override
			public void onReply(Response response) {
				responseHandler.handleGetDeviceBalance(response, context, w3iListener, isListener);
				if (listener != null) {
					listener.onTaskCompleted(response.getSuccessfulBody());
				}
			}
		}));
	}

	/**
	 * Asks for the device's balances, redeems them, and caches both replies for
	 * W3iPublisher.transferBalances.
	 */
	public void getDeviceBalanceAndCache(final Context context, final ResponseListener listener) {
		// The redeem is sent only from inside the balance reply, so the two requests run strictly
		// in order.
		sendInSession(new Request("GetDeviceBalance", new JSONObject(), new ReplyHandler() {
			@Override
			public void onReply(Response response) {
				final String balances = response.getSuccessfulBody();
				final GetDeviceBalanceResponseData data = JsonParserFactory.getAvailableDeviceBalance(balances);
				// A null result from parsing ends the chain with false; nothing is redeemed or
				// stored.
				if (data == null) {
					if (listener != null) listener.onComplete(false);
					return;
				}
				// Nothing to redeem counts as success, and no cache is written.
				if (data.getBalances().isEmpty()) {
					if (listener != null) listener.onComplete(true);
					return;
				}
				// The redeem body lists each balance's Id and Amount exactly as the balance reply
				// gave them.
				sendInSession(new Request("RedeemDeviceBalance", redeemBody(data), new ReplyHandler() {
					@Override
					public void onReply(Response response) {
						String redeem = response.getSuccessfulBody();
						// Both replies are cached only when the redeem reply parses; the raw
						// bodies are stored, not the parsed objects.
						if (JsonParserFactory.getRedeemDeviceBalance(redeem) != null) {
							SharedPreferenceManager manager = new SharedPreferenceManager(context);
							manager.storeBalances(balances);
							manager.storeRedeemBalance(redeem);
						}
						// The flag reflects only whether a 2xx body arrived, not whether it
						// parsed.
						if (listener != null) listener.onComplete(redeem != null);
					}
				}));
			}
		}));
	}

	/**
	 * Builds {"Balances":[...]} in list order, one {"Id","Amount"} object per balance; a balance
	 * with Id "c1" and Amount "50" becomes {"Id":"c1","Amount":"50"}, and an empty list gives an
	 * empty array.
	 */
	private static JSONObject redeemBody(GetDeviceBalanceResponseData data) {
		JSONArray balances = new JSONArray();
		for (Balance balance : data.getBalances()) {
			JSONObject json = put(new JSONObject(), "Id", balance.getId());
			balances.put(put(json, "Amount", balance.getAmount()));
		}
		return put(new JSONObject(), "Balances", balances);
	}

	@Override
	public void actionTaken(String clickActionURL, Context context) {
		actionTaken(clickActionURL, context, null);
	}

	/**
	 * The click action URL is the request path, so a full URL is posted to as is and a relative
	 * one is joined to the base URL; the body holds only SessionId.
	 */
	@Override
	public void actionTaken(String clickActionURL, final Context context, final OnTaskCompletedListener listener) {
		sendInSession(new Request(clickActionURL, new JSONObject(), new ReplyHandler() {
			@Override
			public void onReply(Response response) {
				responseHandler.handleActionTaken(response, context);
				if (listener != null) {
					listener.onTaskCompleted(response.getSuccessfulBody());
				}
			}
		}));
	}

	@Override
	public void redeemCurrency(GetDeviceBalanceResponseData data, W3iListener w3iListener, Context context, boolean calledByMediator) {
		redeemCurrency(data, w3iListener, context, null, calledByMediator);
	}

	/**
	 * Redeems exactly the balances in data; the response handler receives the same data together
	 * with calledByMediator.
	 */
	@Override
	public void redeemCurrency(final GetDeviceBalanceResponseData data, final W3iListener w3iListener, final Context context,
			final OnTaskCompletedListener listener, final boolean calledByMediator) {
		sendInSession(new Request("RedeemDeviceBalance", redeemBody(data), new ReplyHandler() {
			@Override
			public void onReply(Response response) {
				responseHandler.handleRedeemCurrency(response, context, w3iListener, data, calledByMediator);
				if (listener != null) {
					listener.onTaskCompleted(response.getSuccessfulBody());
				}
			}
		}));
	}

	@Override
	public void saveOfferClick(Context context, OfferBasic offer, Integer displayType) {
		saveOfferClick(context, offer, displayType, null);
	}

	@Override
	public void saveOfferClick(final Context context, final OfferBasic offer, final Integer displayType, final OnTaskCompletedListener listener) {
		// The offer id is sent as a long; a null displayType is sent as JSON null and takes the
		// incented branch below.
		JSONObject json = put(new JSONObject(), "OfferId", offer.getId());
		put(json, "DisplayType", displayType);
		// Non-incented offers (types 5 to 8) have their own click handling.
		final boolean maap = displayType != null && displayType >= W3iSDKResult.TYPE_NON_INCENTED_WEB_OFFERWALL
				&& displayType <= W3iSDKResult.TYPE_NON_INCENTED_FEATURED_ALERT;
		sendInSession(new Request("SaveOfferClick", json, new ReplyHandler() {
			@Override
			public void onReply(Response response) {
				if (maap) {
					responseHandler.handleMAAPSaveOfferClick(context, response, displayType, offer);
				} else {
					responseHandler.handleSaveOfferClick(context, response, offer, displayType);
				}
				if (listener != null) {
					listener.onTaskCompleted(response.getSuccessfulBody());
				}
			}
		}));
	}

	@Override
	public void getHistory(Context context, final OnTaskCompletedListener listener) {
		// The page number is read from HistoryManager at call time; the page size is always
		// HISTORY_PAGE_SIZE, 20 entries.
		JSONObject json = put(new JSONObject(), "PageNumber", HistoryManager.getInstance().getNextPage());
		put(json, "PageSize", HISTORY_PAGE_SIZE);
		sendInSession(new Request("GetOfferHistory", json, new ReplyHandler() {
			@Override
			public void onReply(Response response) {
				responseHandler.handleGetHistory(response);
				if (listener != null) {
					listener.onTaskCompleted(response.getSuccessfulBody());
				}
			}
		}));
	}

	/**
	 * Asks for the offers shown after the video of the given offer.
	 */
	public void getCTAOffers(long parentOfferId, final OnGetCTAOffersCompletedListener listener) {
		JSONObject json = put(new JSONObject(), "ParentOfferId", parentOfferId);
		// The reply goes only to the response handler, together with the caller's listener.
		sendInSession(new Request("GetCTAOffers", json, new ReplyHandler() {
			@Override
			public void onReply(Response response) {
				responseHandler.handleGetCTAOffers(response, listener);
			}
		}));
	}

	/**
	 * Records a click on a CTA offer; the listener gets its redirect URL (null on failure).
	 */
	public void ctaOfferClick(CTAOffer offer, final OnTaskCompletedListener listener) {
		// Sent as an incented native offer wall click, carrying the parent offer id the CTAOffer
		// holds (0 unless it was set).
		JSONObject json = put(new JSONObject(), "OfferId", offer.getOfferId());
		put(json, "ParentOfferId", offer.getParentOfferId());
		put(json, "DisplayType", W3iSDKResult.TYPE_INCENTED_NATIVE_OFFERWALL);
		sendInSession(new Request("SaveOfferClick", json, new ReplyHandler() {
			@Override
			public void onReply(Response response) {
				responseHandler.handleCTAOfferClick(response, listener);
			}
		}));
	}

	/**
	 * Sends the requests that waited for a session; without one, each gets a failed reply.
	 */
	@Override
	public void executePendingRequests() {
		// The queue is copied and emptied under the lock and sent outside it, so requests queued
		// meanwhile wait for the next drain instead of being sent twice.
		List<Request> requests;
		synchronized (pendingRequests) {
			requests = new ArrayList<Request>(pendingRequests);
			pendingRequests.clear();
		}
		for (Request request : requests) {
			// hasSession is checked for each request; without a session, each handler runs at once
			// on the calling thread with status 0 and no body, so its listener hears a failure.
			if (SessionManager.hasSession()) {
				sendWithSessionId(request);
			} else {
				request.replyHandler.onReply(new Response(0, null));
			}
		}
	}

	/**
	 * Drops the requests that wait for a session.
	 */
	@Override
	public void release() {
		// Dropped requests get no reply at all, so their handlers and listeners never run.
		synchronized (pendingRequests) {
			pendingRequests.clear();
		}
		// Clearing the flag lets the next sendInSession start a session even while an earlier
		// CreateSession reply is still due.
		creatingSession = false;
	}
}
