package com.w3i.offerwall.interfaces;

import android.content.Context;

import com.w3i.common.OnTaskCompletedListener;
import com.w3i.common.Response;
import com.w3i.offerwall.W3iListener;
import com.w3i.offerwall.business.GetDeviceBalanceResponseData;
import com.w3i.offerwall.business.OfferBasic;
import com.w3i.offerwall.listeners.OnGetCTAOffersCompletedListener;

/**
 * Provides methods to work with IServerResponseHandler.
 *
 */
public interface IServerResponseHandler {

	/**
	 * Analyze the response and store the data.
	 * 
	 * @param responseToHandle response from server
	 */
	public void handleCreateSession(Response responseToHandle);
		
	/**
	 * @param responseToHandle response object of the request made
	 * @param currentContext current context
	 */
	public void handleGetQualifiedOffers(Response responseToHandle, Context currentContext);
	
	/**
	 * @param response the result of server request
	 * @param currentContext current context
	 */
	public void handleGetFeaturedOffer(Response response, Context currentContext);
	
	/**
	 * parse the response from server
	 * @param response result of server request
	 */
	public void handleEndSession(Response response);
	
	/**
	 * parse the response from server, and on the basis of the response and the type request type, take action 
	 * @param response server response of the get-device-balance request
	 * @param context current context
	 * @param w3iListener the w3iListener to deliver result back to middleware developer
	 * @param isRequestByMediator true if request is from mediator
	 */
	public boolean handleGetDeviceBalance(Response response, Context context, W3iListener w3iListener, boolean isRequestByMediator);
	
	/**
	 * @param response
	 * @param context
	 * 
	 * Open the ClickActionURL
	 */
	public void handleActionTaken(Response response, Context context);
	
	/**
	 * @param responseToHandle server response
	 * @param context current context
	 * @param w3iListener the w3iListener to deliver result back to middleware developer
	 * @param isRequestByMediator true if request is from mediator
	 * 
	 */
	public void handleRedeemCurrency(Response responseToHandle, Context context, W3iListener w3iListener, GetDeviceBalanceResponseData getDeviceBalanceResponseData, boolean isRequestByMediator);
	
	/**
	 * save the clicked offer
	 * @param response server response
	 * @param context current context
	 * @param offer offer info of clicked offer
	 * @param displayType display type
	 */
	public void handleSaveOfferClick(Context context, Response response, OfferBasic offer, Integer displayType);
	
	/**
	 * @param context current context
	 * @param response server response
	 * @param displayType display type
	 * @param offer offer info of clicked offer
	 */
	public void handleMAAPSaveOfferClick(Context context, Response response, Integer displayType, OfferBasic offer);
	
	/**
	 * Handles response for getting featured offer banner
	 * @param response server response
	 */
	public void handleGetFeaturedOfferBanner(Response response);
	
	/**
	 * Unlike most handlers here, this one receives no context or listener, so the result can only
	 * reach callers through the implementation's own state.
	 */
	public void handleGetHistory(Response response);
	

	/**
	 * Handles the reply to the request MAAPManager.showFeaturedOffer makes through
	 * ServerRequestManager.getMAAPFeaturedOffer. MAAPManager.setFeaturedOffer is the setter for
	 * the offer that getFeaturedOffer later returns.
	 */
	public void handleMAAPFeaturedOfferResponse(Context context, Response response);

	/**
	 * @param response server response
	 * @param listener object to deliver the response to
	 */
	void handleGetCTAOffers(Response response, OnGetCTAOffersCompletedListener listener);
	
	/**
	 * @param response
	 * @param listener
	 */
	void handleCTAOfferClick(Response response, OnTaskCompletedListener listener);
}
