package com.w3i.offerwall.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.w3i.common.Log;
import com.w3i.common.OnTaskCompletedListener;
import com.w3i.offerwall.W3iCurrencyListener;
import com.w3i.offerwall.W3iCurrencyListenerV2;
import com.w3i.offerwall.W3iListener;
import com.w3i.offerwall.business.Balance;
import com.w3i.offerwall.business.CTAOffer;
import com.w3i.offerwall.communication.HttpRedirectResolver;
import com.w3i.offerwall.communication.ServerRequestManager;
import com.w3i.offerwall.custom.views.CustomVideoViewLayout;
import com.w3i.offerwall.dialogs.custom.CTADialog;
import com.w3i.offerwall.enums.W3iSDKResult;
import com.w3i.offerwall.listeners.OnGetCTAOffersCompletedListener;
import com.w3i.offerwall.manager.ActivityManager;
import com.w3i.offerwall.manager.DensityManager;
import com.w3i.offerwall.manager.PublisherSharedDataManager;
import com.w3i.offerwall.manager.SDKResultManager;
import com.w3i.offerwall.manager.SessionManager;
import com.w3i.offerwall.theme.ThemeManager;
import com.w3i.offerwall.util.Unbinder;

import java.util.List;

/**
 * The <i>ComplexVideoOfferActivity</i> will handle a video offer from the video url to the cta for offers
 * <br />
 * 
 */
public class ComplexVideoOfferActivity extends Activity {

	private CustomVideoViewLayout video = null;
	private String videoUrl = null;
	private String actionUrl = null;

	/**
	 * The <i>CTADialog</i> visible after the video is completely seen
	 */
	private CTADialog ctaDialog;
	private List<CTAOffer> ctaOffers;
	private long parentOfferId;

	private boolean isActionTaken = false;
	private boolean isBalanceRedeemed = false;
	private String redeemedBalanceName;
	private String redeemedBalanceAmount;
	private boolean urlRedirectExecuted = false;

	private String selectedCurrencyId = null;
	private Integer actionType = W3iSDKResult.TYPE_INVALID;
	
	/**
	 * This on task completed listener will be called when the "action taken" call
	 * to the server is complete
	 */
	private OnTaskCompletedListener onActionTakenResponse = new OnTaskCompletedListener() {

		/**
		 * This overridden function will be called when a tack in background is
		 * completed
		 */
		@Override
		public void onTaskCompleted(String response) {
			// A null response leaves isActionTaken false, so the next video completion sends
			// action taken again.
			if (response != null) {
				isActionTaken = true;

				// make get balance call
				ServerRequestManager.getInstance().getDeviceBalance(
						ComplexVideoOfferActivity.this,
						onRedeemCurrencyResponse, null, false);
			}
		}
	};
	
	
	/**
	 * This onClickListener will be called when the close button of the {@link #ctaDialog} is pressed
	 */
	private View.OnClickListener onCTADialogClosed = new View.OnClickListener(){
		@Override
		public void onClick(final View v) {
			finish();
		}
	};
	
	/**
	 * This onCompletionListener will be added to the video and will be called
	 * when the video is complete
	 */
	private CustomVideoViewLayout.OnVideoCompleted onVideoFinished = new CustomVideoViewLayout.OnVideoCompleted(){
		@Override
		public void videoCompleted(MediaPlayer mp , boolean mediaError) {
			Log.d("ComplexVideoOfferActivity: in OnCompletionListener()");

			// if no error happened
			if (noErrorCheck(mediaError)) {
				Log.d("ComplexVideoOfferActivity: Action taken -> " + actionUrl);
				ctaDialog = new CTADialog(ComplexVideoOfferActivity.this);
				// CTA offers are fetched once. After a successful fetch they are cached in
				// ctaOffers, so completing a replayed video reuses them.
				if (ctaOffers == null) {
					ServerRequestManager.getInstance().getCTAOffers(
							parentOfferId, onGetCTAOffersResponse);
					ctaDialog.startProgress();
				} else {
					ctaDialog.addOffers(ctaOffers);
				}

				// Action taken is reported only once. On later completions, after a replay, the
				// balance already redeemed is shown instead.
				if (!isActionTaken) {
					// call action taken
					ServerRequestManager.getInstance().actionTaken(actionUrl, ComplexVideoOfferActivity.this,onActionTakenResponse);
				} else {
					if (isBalanceRedeemed && redeemedBalanceAmount != null
							&& redeemedBalanceName != null) {
						ctaDialog.setRedeemedBalance(redeemedBalanceName,
								redeemedBalanceAmount);
					}
				}

				ctaDialog.setOnOfferClickedListener(onCTAOfferClicked);
				ctaDialog.setOnCloseListener(onCTADialogClosed);
				ctaDialog.show();

			} else {
				finish();
			}
		}
		
		private boolean noErrorCheck(boolean hasError) {
			return !hasError;
		}
	};

	private W3iCurrencyListenerV2 onRedeemCurrencyResponse = new W3iCurrencyListenerV2() {
		
		/**
		 * This overridden function will be called when the results from the Balance API are
		 * available
		 */
		@Override
		public void onRedeem(String transactionId, List<Balance> balances) {
			isBalanceRedeemed = true;
			W3iListener listener = PublisherSharedDataManager.getCurrencyListener();
			if (listener != null){
				// V2 is checked first so that listener also receives the transaction id.
				if (listener instanceof W3iCurrencyListenerV2)
					((W3iCurrencyListenerV2)listener).onRedeem(transactionId, balances);
				else if (listener instanceof W3iCurrencyListener)
					((W3iCurrencyListener)listener).onRedeem(balances);
			}
			
			if (ctaDialog != null) {
				if (balances != null && balances.size() > 0) {
					Log.d("ComplexVideoOfferActivity: Selected Currency ID = "
							+ selectedCurrencyId);
					for (Balance b : balances) {
						// Only the currency named by the CurencyId extra is shown; if no balance
						// matches, the dialog shows none.
						if (b.getId().equals(selectedCurrencyId)) {
							redeemedBalanceName = b.getDisplayName();
							redeemedBalanceAmount = b.getAmount();
							ctaDialog.setRedeemedBalance(
									redeemedBalanceName, redeemedBalanceAmount);
						}
					}
				}
			}
		}
	};

	/**
	 * This {@link OnTaskCompletedListener} will be called when the server call for a
	 * clicked CTA offer is complete
	 */
	private OnTaskCompletedListener onCTAOffersClickResponse = new OnTaskCompletedListener() {
		
		/**
		 * This overridden function will be called when the server call for CTA click request is complete
		 */
		@Override
		public void onTaskCompleted(String redirectUrl) {
			if (ctaDialog != null)
				ctaDialog.stopProgress();
			if (redirectUrl != null) {
				new ActivityManager().moveToMarket(ComplexVideoOfferActivity.this, redirectUrl, null);
			}
		}
	};

	/**
	 * This {@link OnGetCTAOffersCompletedListener} will be called when the list of CTA offers are
	 * completed. This will add the CTA offers to the CTA dialog
	 */
	private OnGetCTAOffersCompletedListener onGetCTAOffersResponse = new OnGetCTAOffersCompletedListener() {
		
		/**
		 * This function will be called when the call to get CTA offers is complete.
		 */
		@Override
		public void onCompletion(boolean isSuccessful, List<CTAOffer> offers) {
			// The replay entry uses id -1, and onCTAOfferClicked treats any negative id as replay.
			CTAOffer replayOffer = new CTAOffer();
			replayOffer.setDisplayName("Replay");
			replayOffer.setShortMessage("Replay the video");
			replayOffer
					.setSmallIconUrl("http://cdn.example/images/replay.png");
			replayOffer.setOfferId(-1L);

			if (isSuccessful) {
				// A successful but empty result adds nothing, not even Replay. On success Replay
				// is appended to the cached list, so later dialogs include it without a refetch.
				if (offers != null && offers.size() > 0) {
					offers.add(replayOffer);
					ctaOffers = offers;

					if (ctaDialog != null)
						ctaDialog.addOffers(ctaOffers);
				}
			} else if (ctaDialog != null) {
				ctaDialog.addOffer(replayOffer);
			}
			// The dialog is gone when the user replayed or closed before the reply came.
			if (ctaDialog != null)
				ctaDialog.stopProgress();
		}
	};


	private CTADialog.OnOfferClickedListener onCTAOfferClicked = new CTADialog.OnOfferClickedListener(){

		@Override
		public void onClick(CTAOffer offer) {
			// The dialog is set to null so onResume rebinds the video listeners and the next
			// completion builds a new dialog.
			if (offer.getOfferId() < 0) {
				// replay the video
				video.replay();
				ctaDialog.dismiss();
				ctaDialog = null;
			} else {
				// parentOfferId defaults to 0 when the extra is missing, and then clicks on real
				// offers do nothing.
				if (parentOfferId > 0) {
					offer.setParentOfferId(parentOfferId);
					// remove the offer from the CTAdialog and CTA list
					ctaOffers.remove(offer);
					ctaDialog.removeOffer(offer);
					ctaDialog.startProgress();
					ServerRequestManager.getInstance().ctaOfferClick(offer,
							onCTAOffersClickResponse);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SDKResultManager.setComplexVideoOpen(true);

		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		DeviceScreenSize screenSize = DensityManager.getDeviceScreenSize(this);

		PublisherSharedDataManager.checkTheme();

		video = new CustomVideoViewLayout(this, screenSize);
		setContentView(video);

		// Extra keys must match the starting intent exactly, spelling included. IsFeatured is read
		// as an int and becomes actionType.
		videoUrl = getIntent().getStringExtra("VideoURL");
		actionUrl = getIntent().getStringExtra("ActionURL");
		parentOfferId = getIntent().getLongExtra("ParentOfferId", 0);
		selectedCurrencyId = getIntent().getStringExtra("CurencyId");
		actionType = getIntent().getIntExtra("IsFeatured", W3iSDKResult.TYPE_INVALID);

		SDKResultManager.cancelCallback(actionType);
		
		// The callback replaces videoUrl with the resolved address and starts playback. Exceptions
		// there are only logged, so the video may simply never start.
		HttpRedirectResolver task = new HttpRedirectResolver(
				"Opera/9.80 (Linux; en) Presto/2.7.81 Version/11.00",
				new OnTaskCompletedListener() {
					
					/**
					 * This overridden function is called when the http redirect task on background is complete
					 */
					@Override
					public void onTaskCompleted(String resolvedUrl) {
						try {
							videoUrl = resolvedUrl;
							video.setVideoSource(resolvedUrl);
							urlRedirectExecuted = true;
							video.start();

						} catch (Exception e) {
							Log.d("ActivityManager: Unexpected exception caught in startComplexVideoOffer() onTaskCompleted()");
							e.printStackTrace();
						}
					}

				});
		task.execute(Uri.parse(videoUrl));

		Log.d("ComplexVideoOfferActivity: VideoURL = " + videoUrl
				+ ", ActionURL = " + actionUrl);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PublisherSharedDataManager.setContext(getApplicationContext());
		ServerRequestManager.getInstance().createSession();
		if (ctaDialog == null) {
			video.setOnCompletionListener(onVideoFinished);
			video.setOnCloseListener(new View.OnClickListener() {
				
				/**
				 * This onClicked function will be called when the user clicked on the close button
				 */
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			if (urlRedirectExecuted) {
				video.setVideoSource(videoUrl);
				video.start();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// end the session
		SessionManager.endSession();
	}

	/**
	 * Back is swallowed. The activity ends only through a close button or a media error.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed here so its window does not outlive the activity.
		closeCTADialog();

		video.release();
		Unbinder.unbindReferences(video);

		// create a new session
		SessionManager.createSession();

		SDKResultManager.setComplexVideoOpen(false);
		ThemeManager.reset();
		// Only these action types report completion when the activity is destroyed.
		if (actionType == W3iSDKResult.TYPE_INCENTED_BANNER
			|| actionType == W3iSDKResult.TYPE_INCENTED_FEATURED_INTERSTITIAL
			|| actionType == W3iSDKResult.TYPE_INCENTED_FEATURED_ALERT
			|| actionType == W3iSDKResult.TYPE_NON_INCENTED_BANNER
			|| actionType == W3iSDKResult.TYPE_NON_INCENTED_FEATURED_ALERT
			|| actionType == W3iSDKResult.TYPE_NON_INCENTED_INTERSTITIAL)
			SDKResultManager.actionCompleteStandardDelay(actionType, true);
	}

	private void closeCTADialog() {
		if (ctaDialog != null) {
			ctaDialog.dismiss();
			ctaDialog = null;
		}
	}
}
