package com.w3i.offerwall.interfaces;

import android.content.Context;

import com.w3i.common.OnTaskCompletedListener;
import com.w3i.offerwall.W3iListener;
import com.w3i.offerwall.business.GetDeviceBalanceResponseData;
import com.w3i.offerwall.business.OfferBasic;
import com.w3i.offerwall.enums.W3iSDKResult;
import com.w3i.offerwall.listeners.ProcessCompleteListener;
import com.w3i.offerwall.manager.OfferDownloadParams;

/**
 * Provides methods to work with IServerRequestManager
 * 
 */
public interface IServerRequestManager {

	/**
	 * Create session without any session end parameters
	 */
	public void createSession();
	
	/**
	 * @param w3iSDKResult value of the {@link W3iSDKResult}, if specified. 
	 * @param sessionEndReason session end reason. 
	 */
	public void createSession(W3iSDKResult w3iSDKResult, Integer sessionEndReason);
	
	/**
	 * Create session with given parameters
	 * 
	 * @param processCompleteListener Listener to track the request completion
	 * @param w3iSDKResult value of the {@link W3iSDKResult}, if specified. 
	 * @param sessionEndReason session end reason. 
	 */
	public void createSession(OnTaskCompletedListener processCompleteListener, final W3iSDKResult w3iSDKResult, final Integer sessionEndReason);
	
	/**
	 * Get the qualified offers from server
	 * 
	 * @param context current context
	 * @param offerDownloadParameter offer download parameters
	 * @param onGetQualifiedOffersListener Listener to track the request completion
	 */
	public void getQualifiedOffers(Context context, OfferDownloadParams offerDownloadParameter, ProcessCompleteListener onGetQualifiedOffersListener);

	/**
	 * Get featured offers
	 * @param context current context
	 */
	public void getFeaturedOffer(Context context);
	
	/**
	 * Get featured offers
	 * @param context current context
	 * @param listener will be invoked when request is complete returning specific results
	 * @see com.w3i.common.OnTaskCompletedListener
	 */
	public void getFeaturedOffer(Context context, OnTaskCompletedListener listener);

	
	/**
	 * End session, without a callback
	 */
	public void endSession();
	
	/**
	 * End session
	 * @param listener will be invoked when request is complete returning specific results
	 * @param releaseNow
	 */
	public void endSession(OnTaskCompletedListener listener, boolean releaseNow);
		
	/**
	 * Get device balance
	 * @param context current context
	 * @param w3iListener 
	 * @param isListener
	 */
	public void getDeviceBalance(Context context, W3iListener w3iListener, boolean isListener);
	
	/**
	 * Get device balance
	 * @param context current context
	 * @param w3iListener 
	 * @param onGetDeviceBalanceCompletedListener will be invoked when request is complete returning specific results
	 * @param isListener
	 * @see com.w3i.common.OnTaskCompletedListener
	 */
	public void getDeviceBalance(Context context, W3iListener w3iListener, OnTaskCompletedListener onGetDeviceBalanceCompletedListener , boolean isListener);
	
	/**
	 * Get ClickActionURL
	 * @param clickActionURL
	 * @param context
	 */
	public void actionTaken(String clickActionURL, Context context);
	
	/**
	 * @param clickActionURL clickActionURL
	 * @param context current context
	 * @param actionTakenCompletedListener will be invoked when request is complete returning specific results
	 * @see com.w3i.common.OnTaskCompletedListener
	 */
	public void actionTaken(String clickActionURL, Context context,  OnTaskCompletedListener actionTakenCompletedListener);
	
	/**
	 * Redeem currency
	 * @param getDeviceBalanceResponseData
	 * @param w3iListener
	 * @param context
	 * @param calledByMediator mediator flag, set to true if the request is from mediator
	 */
	public void redeemCurrency(GetDeviceBalanceResponseData getDeviceBalanceResponseData,final W3iListener w3iListener, Context context ,boolean calledByMediator);
	
	/**
	 * @param getDeviceBalanceResponseData
	 * @param w3iListener
	 * @param context
	 * @param redeemCurrencyCompletedListener will be invoked when request is complete returning specific results
	 * @param calledByMediator mediator flag, set to true if the request is from mediator
	 * @see com.w3i.common.OnTaskCompletedListener
	 */
	public void redeemCurrency(GetDeviceBalanceResponseData getDeviceBalanceResponseData, final W3iListener w3iListener, Context context, final OnTaskCompletedListener redeemCurrencyCompletedListener ,boolean calledByMediator);
	
	/**
	 * Request to set the offer clicked by user
	 * @param context The application context
	 * @param offer Info about clicked offer
	 * @param displayType The display type where the offer is displayed
	 */
	public void saveOfferClick(final Context context, final OfferBasic offer, final Integer displayType);
	
	/**
	 * Request to set the offer clicked by user
	 * @param context The application context
	 * @param offer Info about clicked offer
	 * @param displayType The display type where the offer is displayed
	 * @param saveOfferClickCompletedListener Object to listen to the completion of save offer click
	 * @see com.w3i.common.OnTaskCompletedListener
	 */
	public void saveOfferClick(final Context context, final OfferBasic offer, final Integer displayType, final OnTaskCompletedListener saveOfferClickCompletedListener);
		
	/**
	 * Gets offer history activities
	 */
	public void getHistory(Context context, OnTaskCompletedListener listener);
	
	/**
	 * Execute all pending requests
	 */
	public void executePendingRequests();
	
	/**
	 * Releases memory
	 */
	public void release();
}
