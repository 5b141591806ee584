/*
 * Each handler takes a server Response, parses its successful body through JsonParserFactory, and
 * then either stores the result in a static manager, passes it to a caller's listener, or shows a
 * dialog. When parsing yields nothing, the handler reports a failure to SDKResultManager under a
 * result type. The class keeps no fields, so all state it touches lives in the managers. Two
 * handlers send further requests through ServerRequestManager: handleCreateSession releases the
 * queued requests, and handleGetDeviceBalance starts a redeem request.
 */
package com.w3i.offerwall.communication;

import android.app.Activity;
import android.content.Context;

import com.w3i.common.Log;
import com.w3i.common.OnTaskCompletedListener;
import com.w3i.common.Response;
import com.w3i.offerwall.W3iCurrencyListener;
import com.w3i.offerwall.W3iCurrencyListenerV2;
import com.w3i.offerwall.W3iListener;
import com.w3i.offerwall.business.CTAOffer;
import com.w3i.offerwall.business.GetDeviceBalanceResponseData;
import com.w3i.offerwall.business.GetFeaturedOfferResponseData;
import com.w3i.offerwall.business.GetOfferHistoryResponseData;
import com.w3i.offerwall.business.OfferBasic;
import com.w3i.offerwall.business.RedeemDeviceBalanceResponseData;
import com.w3i.offerwall.business.SessionResponseData;
import com.w3i.offerwall.custom.views.Banner;
import com.w3i.offerwall.enums.W3iSDKResult;
import com.w3i.offerwall.interfaces.IServerResponseHandler;
import com.w3i.offerwall.listeners.OnGetCTAOffersCompletedListener;
import com.w3i.offerwall.listeners.ResponseListener;
import com.w3i.offerwall.maap.MAAPManager;
import com.w3i.offerwall.manager.ActivityManager;
import com.w3i.offerwall.manager.BannerManager;
import com.w3i.offerwall.manager.DialogManager;
import com.w3i.offerwall.manager.HistoryManager;
import com.w3i.offerwall.manager.JsonParserFactory;
import com.w3i.offerwall.manager.PublisherSharedDataManager;
import com.w3i.offerwall.manager.SDKResultManager;
import com.w3i.offerwall.manager.SelectedCurrencyManager;
import com.w3i.offerwall.manager.SessionManager;

import java.util.List;

/**
 * Handles the server's replies on the main thread: parses them, stores what they hold, tells the
 * listeners and shows the results.
 */
public class ServerResponseHandler implements IServerResponseHandler {

	@Override
	public void handleCreateSession(Response responseToHandle) {
		// A null result means the body could not be parsed into a session; nothing is stored then.
		SessionResponseData session = JsonParserFactory.getSession(responseToHandle.getSuccessfulBody());
		if (session != null) {
			Log.d("ServerResponseHandler: session " + session.getSessionId() + " created");
			SessionManager.setSessionResponse(session);
			SelectedCurrencyManager.getInstance().setCurrencies(session.getCurrencies());
		} else {
			Log.e("ServerResponseHandler: the session could not be created");
		}
		// This runs whether or not the session was parsed, so queued requests are never left
		// waiting on a failed session.
		ServerRequestManager.getInstance().executePendingRequests();
	}

	@Override
	public void handleGetQualifiedOffers(Response responseToHandle, Context currentContext) {
		if (!responseToHandle.isSuccessful()) {
			Log.e("ServerResponseHandler: the qualified offers could not be loaded");
		}
	}

	@Override
	public void handleGetFeaturedOffer(Response response, Context currentContext) {
		GetFeaturedOfferResponseData data = JsonParserFactory.getFeaturedOffer(response.getSuccessfulBody());
		// The number picks the branch: 3 stores the offer for later instead of showing it, 1 shows
		// an interstitial, and any other value shows a dialog.
		int type = PublisherSharedDataManager.getFeaturedOfferType();
		boolean hasOffer = data != null && data.getOffer() != null;
		try {
			// This branch always returns before the shared failure report below, so it reports
			// failure only itself and only when no offer came back.
			if (type == 3) {
				// getAndCacheFeaturedOffer: keep the offer for showCachedFeaturedOffer
				if (hasOffer) {
					PublisherSharedDataManager.setFeaturedOffer(data);
				}
				ResponseListener listener = PublisherSharedDataManager.getFeaturedAlertListener();
				if (listener != null) {
					// The listener hears true only when an offer was stored.
					listener.onComplete(hasOffer);
				}
				if (!hasOffer) {
					SDKResultManager.actionFailed(W3iSDKResult.TYPE_INCENTED_FEATURED_ALERT);
				}
				return;
			}
			if (hasOffer) {
				if (type == 1) {
					// The cast throws when the context is not an Activity; the catch below then
					// logs it and the failure is reported after the try.
					DialogManager.getInstance().showFeaturedOfferInterstitial((Activity) currentContext, data);
				} else {
					DialogManager.getInstance().showFeaturedOfferDialog((Activity) currentContext, data);
				}
				return;
			}
		} catch (Exception e) {
			Log.e("ServerResponseHandler: cannot show the featured offer", e);
		}
		// Reached when no offer arrived or showing it threw; the failure is reported under the
		// interstitial type for 1 and under the alert type otherwise.
		SDKResultManager.actionFailed(type == 1 ? W3iSDKResult.TYPE_INCENTED_FEATURED_INTERSTITIAL : W3iSDKResult.TYPE_INCENTED_FEATURED_ALERT);
	}

	@Override
	public void handleEndSession(Response response) {
		Log.d("ServerResponseHandler: session ended, status " + response.getStatusCode());
		SessionManager.clearSession();
	}

	/**
	 * Returns true only when a redeem request was started; an unparsable reply is reported as a
	 * failure and an empty balance list as a completion, both returning false.
	 */
	@Override
	public boolean handleGetDeviceBalance(Response response, Context context, W3iListener w3iListener, boolean isRequestByMediator) {
		GetDeviceBalanceResponseData data = JsonParserFactory.getAvailableDeviceBalance(response.getSuccessfulBody());
		if (data == null) {
			SDKResultManager.actionFailed(W3iSDKResult.TYPE_CURRENCY_DIALOG);
			return false;
		}
		if (data.getBalances().isEmpty()) {
			Log.d("ServerResponseHandler: there is no balance to redeem");
			SDKResultManager.actionComplete(W3iSDKResult.TYPE_CURRENCY_DIALOG);
			return false;
		}
		ServerRequestManager.getInstance().redeemCurrency(data, w3iListener, context, isRequestByMediator);
		return true;
	}

	@Override
	public void handleActionTaken(Response response, Context context) {
		Log.d("ServerResponseHandler: action taken, status " + response.getStatusCode());
	}

	@Override
	public void handleRedeemCurrency(Response responseToHandle, Context context, W3iListener w3iListener,
			GetDeviceBalanceResponseData getDeviceBalanceResponseData, boolean isRequestByMediator) {
		RedeemDeviceBalanceResponseData data = JsonParserFactory.getRedeemDeviceBalance(responseToHandle.getSuccessfulBody());
		if (data == null) {
			SDKResultManager.actionFailed(W3iSDKResult.TYPE_CURRENCY_DIALOG);
			return;
		}
		// The V2 check comes first, so a listener that is both types gets only the call with the
		// transaction id. A null listener, or one of neither type, gets no callback.
		if (w3iListener instanceof W3iCurrencyListenerV2) {
			((W3iCurrencyListenerV2) w3iListener).onRedeem(data.getTransactionId(), data.getBalances());
		} else if (w3iListener instanceof W3iCurrencyListener) {
			((W3iCurrencyListener) w3iListener).onRedeem(data.getBalances());
		}
		// Mediator requests show the server's messages and violations, and the dialog is given the
		// result type to report. Otherwise completion is reported at once with no dialog.
		if (isRequestByMediator) {
			DialogManager.getInstance().showMessagesDialog(context, data.getMessages(), data.getViolations(), W3iSDKResult.TYPE_CURRENCY_DIALOG);
		} else {
			SDKResultManager.actionComplete(W3iSDKResult.TYPE_CURRENCY_DIALOG);
		}
	}

	@Override
	public void handleSaveOfferClick(Context context, Response response, OfferBasic offer, Integer displayType) {
		openRedirect(context, response, displayType);
	}

	@Override
	public void handleMAAPSaveOfferClick(Context context, Response response, Integer displayType, OfferBasic offer) {
		openRedirect(context, response, displayType);
	}

	/**
	 * Opens a click reply's redirect URL and reports that the user leaves the app.
	 */
	private void openRedirect(Context context, Response response, Integer displayType) {
		String redirectUrl = JsonParserFactory.getRedirectUrl(response.getSuccessfulBody());
		if (redirectUrl == null) {
			SDKResultManager.actionFailed(displayType);
			return;
		}
		// The leave is reported only after the redirect has been started, and only when a URL was
		// parsed.
		new ActivityManager().moveToMarket(context, redirectUrl, displayType);
		SDKResultManager.userLeavesApp(displayType);
	}

	@Override
	public void handleGetFeaturedOfferBanner(Response response) {
		GetFeaturedOfferResponseData data = JsonParserFactory.getFeaturedOffer(response.getSuccessfulBody());
		Banner banner = BannerManager.getBanner();
		// Any missing part, including a banner that no longer exists, releases the banner and
		// reports a failure, so a half-set banner is never left behind.
		if (data == null || data.getOffer() == null || banner == null) {
			BannerManager.release();
			SDKResultManager.actionFailed(W3iSDKResult.TYPE_INCENTED_BANNER);
			return;
		}
		banner.setOffer(data.getOffer());
	}

	@Override
	public void handleGetHistory(Response response) {
		String reply = response.getSuccessfulBody();
		List<GetOfferHistoryResponseData> entries = JsonParserFactory.getHistory(reply);
		if (entries == null) {
			Log.e("ServerResponseHandler: the history could not be loaded");
			return;
		}
		// The same body is parsed a second time for the flag telling whether more pages follow.
		HistoryManager.getInstance().addPage(entries, JsonParserFactory.hasMore(reply));
	}

	@Override
	public void handleMAAPFeaturedOfferResponse(Context context, Response response) {
		GetFeaturedOfferResponseData data = JsonParserFactory.getFeaturedOffer(response.getSuccessfulBody());
		try {
			if (data != null && data.getOffer() != null) {
				// The offer is stored first, and the dialog is given the stored offer read back
				// from MAAPManager.
				MAAPManager.setFeaturedOffer(data.getOffer());
				DialogManager.getInstance().showFeaturedOfferDialog((Activity) context, data.getTitle(), MAAPManager.getFeaturedOffer(), W3iSDKResult.TYPE_NON_INCENTED_FEATURED_ALERT, false);
				return;
			}
		} catch (Exception e) {
			Log.e("ServerResponseHandler: cannot show the non-incented featured offer", e);
		}
		SDKResultManager.actionFailed(W3iSDKResult.TYPE_NON_INCENTED_FEATURED_ALERT);
	}

	@Override
	public void handleGetCTAOffers(Response response, OnGetCTAOffersCompletedListener listener) {
		// Without a listener the body is not even parsed.
		if (listener != null) {
			List<CTAOffer> offers = JsonParserFactory.getCTAOffers(response.getSuccessfulBody());
			// Success means only that the list parsed; an empty list still counts as success.
			listener.onCompletion(offers != null, offers);
		}
	}

	@Override
	public void handleCTAOfferClick(Response response, OnTaskCompletedListener listener) {
		if (listener != null) {
			// The listener receives the parsed URL, which can be null when the body holds none.
			listener.onTaskCompleted(JsonParserFactory.getRedirectUrl(response.getSuccessfulBody()));
		}
	}
}
