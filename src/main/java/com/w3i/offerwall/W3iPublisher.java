package com.w3i.offerwall;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.w3i.advertiser.NetworkConnectionManager;
import com.w3i.common.Log;
import com.w3i.common.ServerConfig;
import com.w3i.offerwall.business.Balance;
import com.w3i.offerwall.business.GetDeviceBalanceResponseData;
import com.w3i.offerwall.business.GetFeaturedOfferResponseData;
import com.w3i.offerwall.business.RedeemDeviceBalanceResponseData;
import com.w3i.offerwall.communication.ServerRequestManager;
import com.w3i.offerwall.enums.W3iSDKResult;
import com.w3i.offerwall.listeners.OnInterstitialDownloadComplete;
import com.w3i.offerwall.listeners.OnW3iSDKResult;
import com.w3i.offerwall.listeners.ResponseListener;
import com.w3i.offerwall.listeners.W3iSessionListener;
import com.w3i.offerwall.maap.BannerCreated;
import com.w3i.offerwall.maap.MAAPManager;
import com.w3i.offerwall.maap.NonIncentedBanner;
import com.w3i.offerwall.manager.ActivityManager;
import com.w3i.offerwall.manager.BannerManager;
import com.w3i.offerwall.manager.DialogManager;
import com.w3i.offerwall.manager.JsonParserFactory;
import com.w3i.offerwall.manager.ManagementService;
import com.w3i.offerwall.manager.PublisherSharedDataManager;
import com.w3i.offerwall.manager.SDKResultManager;
import com.w3i.offerwall.manager.SessionManager;
import com.w3i.offerwall.manager.SharedPreferenceManager;
import com.w3i.offerwall.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the class that allows the developer to interact/communicate with the W3iSDK. This class will be instantiated by the developer and whatever method is called
 * on this instance will be an interaction/communication with the W3iSDK.e.g. show offer wall.
 * 
 */
public class W3iPublisher {
	
	/*
	 * Static variables
	 */
	public static final int ACTION_RATE_APP = 100;
	public static final int ACTION_UPGRADE_APP = 101;
	
	
	/**
	 * This constructor is used to create an object of this class. This method constructs this object and also makes sure that all the variables are initialized.Its
	 * called when an object of this class on the developer's side gets initialized. It acts as an initializer of this object
	 * 
	 * @param context
	 *            The context of this application
	 * @param appId
	 *            A valid application Id
	 * @param applicationName
	 *            The application Name
	 * @param packageName
	 *            The Package Name for the application
	 * @param publisherUserId
	 *            The UserId which the developer wants to associate this current user with.It can be null or empty "".
	 */
	public W3iPublisher(Context context, int appId, String applicationName, String packageName, String publisherUserId) {
		
		initialize(context, appId, applicationName, packageName, publisherUserId, true);
	}
	
	
	/**
	 * This constructor is used to create an object of this class. This method constructs this object and also makes sure that all the variables are initialized.
	 * Unlike the other constructor, it does not create a session.
	 * 
	 * @param context
	 *            The context of this application
	 * @param inputs
	 *            The application id, application name, package name and publisher user id. It cannot be null.
	 */
	public W3iPublisher(Context context, ApplicationInputs inputs ) {
		
		// The check runs before any getter is called on inputs. This constructor passes false, so
		// no session exists until createSession() is called.
		if(inputs == null) {
			Log.e("Inputs cannot be null in W3iPublisher.intialize().");
			throw new IllegalArgumentException("Inputs cannot be null in W3iPublisher.intialize().");
		}
		
		initialize(context, inputs.getAppId(), inputs.getApplicationName(), inputs.getPackageName(), inputs.getPublisherUserId(), false);
	}
	
	
	/**
	 * This method initializes the managers and, if asked to, creates a Session with the server.
	 * 
	 * @param context
	 * @param appId
	 * @param applicationName
	 * @param packageName
	 * @param publisherUserId
	 * @param willCallCreateSession Indicates if this method has to call the create session or not!
	 */
	protected void initialize(Context context, int appId, String applicationName, String packageName, String publisherUserId , boolean willCallCreateSession) {
		
		//Check if the context is null, if it is then we cant use the context to do anything, so we are throwing an exception saying the context is null
		if (context == null) {
			Log.e("Context cannot be null in W3iPublisher.intialize().");
			throw new IllegalArgumentException("Context cannot be null in W3iPublisher.intialize().");
			//If its not null 
		} else {
			//replace a null application name and publisheruserId with an empty string.
			if (applicationName == null) {
				applicationName = "";
			}
			if (publisherUserId == null) {
				publisherUserId = "";
			}
			// Check if the appID is a valid app id.
			if (appId <= 0) {
				//its not a valid appID, throw an exception and also show it in the log
				String err = appId + " is not a valid application id.";
				Log.e(err);
				throw new IllegalArgumentException(err);
			}
			
			// Check if the package name is a valid package name.
			if (packageName == null || packageName.trim().equals("")) {
				//its not a valid Package name, throw an exception and also show it in the log
				String err = "Package name cannot be empty or null.";
				Log.e(err);
				throw new IllegalArgumentException(err);
			}
			
			//Set the context,appId,applicationName,publisheruserId and packageName in the shared data manager.
			PublisherSharedDataManager.setContext(context.getApplicationContext());
			PublisherSharedDataManager.setAppId(appId);
			PublisherSharedDataManager.setApplicationName(applicationName);
			PublisherSharedDataManager.setPublisherUserId(publisherUserId);
			PublisherSharedDataManager.setPackageName(packageName);

			//Instantiate the SharedPreference manager
			new SharedPreferenceManager(context);
			// Session creation happens last, after all shared values are stored. Only the
			// five-argument constructor asks for it.
			if(willCallCreateSession) {
				createSession();
			}
		}
	}
	
	/**
	 * Enables or disables the SDK logging.
	 * 
	 * @param isEnabled
	 */
	public void enableLogging(boolean isEnabled) {
		Log.enableLogging(isEnabled);
	}
	
	
	/**
	 * This can be used to show the offer wall. It will present the offer wall in a new activity on top of the app that touches this API
	 * 
	 */
	public void showOfferWall() {
		Log.d("SDK version: 3.2.3");
		Log.d("Sub Id: YOUR_SUB_ID");
		try{
			//Get the context from the shared data manager.
			Context context = PublisherSharedDataManager.getContext();
			//instantiate a new Activity manager
			new ActivityManager().startOfferwallActivity(context);
			Log.d("In W3iPublisher: Showing OfferWall");
		} catch(Exception exceptionCaught){
			//We failed to show the Offerwall, loggit and call the actionFailed method on SDKResultManager
			Log.e("There was an unexpected exception while showing the OfferWall.",exceptionCaught);
			SDKResultManager.actionFailed(W3iSDKResult.TYPE_INCENTED_NATIVE_OFFERWALL);
		}
	}
	
	/**
	 * This can be used to show the incentivized AFPP Web offer wall. It will present the offer wall in a web view on top of the app that touches this API
	 */
	public boolean showIncentOfferWall() {
		
		try {
			//Check if there is a sessionId and if the phone is connected to the internet.
			if( SessionManager.hasSession()  && NetworkConnectionManager.getInstance().isConnected()) {
				// The session id is appended to the configured URL, so the wall is only shown
				// while a session exists.
				String webUrl = ServerConfig.applyConfiguration("Afpp?SessionId=") + SessionManager.getSessionId();
				Context context = PublisherSharedDataManager.getContext();
				new ActivityManager().startWebOfferwallActivity(context, webUrl, W3iSDKResult.TYPE_INCENTED_WEB_OFFERWALL);
				Log.d("In W3iPublisher: Showing AFPP Web OfferWall");
				return true;
			}else {
				SessionManager.createSession();
				Log.d("In W3iPublisher: Cannot show AFPP Web Offerwall - No Session");
			}
		}catch (Exception exp) {
			Log.e("W3iPublisher: Exception caught while showing AFPP Web Offerwall", exp);
		}
		
		SDKResultManager.actionFailed(W3iSDKResult.TYPE_INCENTED_WEB_OFFERWALL);
		return false;
		
	}
	/**
	 * This can be used to show the non-incentivized Web offer wall. It will present the offer wall in a web view on top of the app that touches this API
	 */
	public boolean showNonIncentOfferWall() {
		try {
			//Check if there is a sessionId and if the phone is connected to the internet.
			if(SessionManager.hasSession() && NetworkConnectionManager.getInstance().isConnected()) {
				String webUrl = ServerConfig.applyConfiguration("Maap?SessionId=") + SessionManager.getSessionId();
				Context context = PublisherSharedDataManager.getContext();
				new ActivityManager().startWebOfferwallActivity(context, webUrl, W3iSDKResult.TYPE_NON_INCENTED_WEB_OFFERWALL);
				Log.d("In W3iPublisher: Showing non-reward Web OfferWall");
				return true;
			} else {
				SessionManager.createSession();
				Log.d("In W3iPublisher: Cannot show non-reward Web Offerwall - No Session");
			}
		} catch (Exception exp) {
			Log.e("W3iPublisher: Exception caught while showing non-reward Web Offerwall", exp);
		}
		SDKResultManager.actionFailed(W3iSDKResult.TYPE_NON_INCENTED_WEB_OFFERWALL);
		return false;
	}
	
	/**
	 * This can be used to close the Session with the server and also to release any resources which are being used by the SDK.
	 */
	public void release() {
		try {
			// First end the client's session with the server.
			ServerRequestManager.getInstance().endSession(null, true);

			// then release all the managers
			new SharedPreferenceManager().clearInterstitialData();
			SharedPreferenceManager.release();
			ManagementService.getInstance().release();
			ThemeManager.release();
		} catch(Exception e) {
			Log.e("W3iPublisher: Exception caught while releasing the managers", e);
		} 
	}

	/**
	 * Allows the developer to easily ask the user for exchange of DishItUp currency for a user rating for their application.
	 * 
	 * @param context An Activity context
	 * @param inputs The inputs to the dialog that will be shown to the user
	 * @param clickListener A callback for button click events
	 */
	public void rateMyApp(Activity context, DialogInputs inputs, W3iClickListenerBase clickListener) {
		try {
			
			String packageName = PublisherSharedDataManager.getPackageName();
			String applicationName = PublisherSharedDataManager.getApplicationName();
			
			// A blank stored package name is thrown here and caught below, so it surfaces only as
			// failure 10.
			if(packageName == null || packageName.trim().equals("")) {
				throw new NullPointerException("Package name cannot be empty or null in dialog inputs.");
			}

			// provide default values
			String currencyTitleName = (inputs.getCurrencyName() == null) ? "Currency" : inputs.getCurrencyName();
			String currencyLCName = (inputs.getCurrencyName() == null) ? "currency" : inputs.getCurrencyName();
			
			//title message is always the same
			String titleMessage = "Earn FREE " + currencyTitleName;

			//only handle AppName and CurrencyName cases in this method.
			String appTitle = (applicationName == null || applicationName.trim().equals("")) ? "this app" : applicationName;
			// An amount of 0 is shown as "free". For example, app "Puzzle", amount 50 and currency
			// "Gold" give "If you like Puzzle, please rate it and earn 50 Gold.", while amount 0
			// gives "earn free Gold.".
			String amount = (inputs.getCurrencyAmount() == 0) ? "free" : String.valueOf(inputs.getCurrencyAmount());
			String userMessage = "If you like " + appTitle + ", please rate it and earn " + amount + " " + currencyLCName + ".";

			//Get the DialogManager instance and show the dialog to the user
			DialogManager.getInstance().showRateUpgradeDialog(context, inputs.getIcon(), titleMessage, userMessage, "Rate",
					packageName, clickListener, W3iSDKResult.TYPE_RATE_APP, W3iPublisher.ACTION_RATE_APP);

		} catch (Exception exp) {
			Log.e("W3iPublisher: Exception caught in rateMyApp()", exp);
			SDKResultManager.actionFailed(W3iSDKResult.TYPE_RATE_APP);
		}
	}


	
	
	/**
	 * Allows the developer to easily ask the user for exchange of DishItUp currency for enabling automatic upgrading of their application.
	 * 
	 * @param context An Activity context
	 * @param inputs The inputs to the dialog that will be shown to the user
	 * @param clickListener A callback for button click events
	 */
	public void upgradeMyApp(Activity context, DialogInputs inputs, W3iClickListenerBase clickListener) {
		try {
			String packageName = PublisherSharedDataManager.getPackageName();
			String applicationName = PublisherSharedDataManager.getApplicationName();
			
			// A blank stored package name is thrown here and caught below, so it surfaces only as
			// failure 11.
			if(packageName == null || packageName.trim().equals("")) {
				throw new NullPointerException("Package name cannot be empty or null in dialog inputs.");
			}

			// provide default values
			String currencyTitleName = (inputs.getCurrencyName() == null) ? "Currency" : inputs.getCurrencyName();
			String currencyLCName = (inputs.getCurrencyName() == null) ? "currency" : inputs.getCurrencyName();
			
			//title message is always the same
			String titleMessage = "Earn FREE " + currencyTitleName;
			
			//only handle AppName and CurrencyName cases in this method.
			String appTitle = (applicationName == null || applicationName.trim().equals("")) ? "this app" : applicationName;
			// Same defaults as rateMyApp. For example, amount 20 and currency "Coins" give "...
			// and earn 20 Coins.".
			String amount = (inputs.getCurrencyAmount() == 0) ? "free" : String.valueOf(inputs.getCurrencyAmount());
			String userMessage = "Enable automatic updating of " + appTitle + " at Android Market and earn " + amount + " " + currencyLCName + ".";
			
			//Finally show the dialog with the parameters passed in by the user.
			DialogManager.getInstance().showRateUpgradeDialog(context, inputs.getIcon(), titleMessage, userMessage, "Upgrade",
					packageName, clickListener, W3iSDKResult.TYPE_UPGRADE_APP, W3iPublisher.ACTION_UPGRADE_APP);
		} catch (Exception exp) {
			Log.e("W3iPublisher: Exception caught in upgradeMyApp()", exp);
			SDKResultManager.actionFailed(W3iSDKResult.TYPE_UPGRADE_APP);
		}
	}


	/**
	 * This method shows a dialog to the developer that shows a new featured offer and if the user clicks on the offer, it will launch the app/user to the market
	 * place
	 * 
	 * @param context
	 */
	public void showFeaturedOffer(Activity context) {
		try {
			
			/*Whenever the user wants to show featured offer as Dialog,
			 * a check is done to confirm that there is a internet connection, the FeaturedOfferType is set
			 * and then finally the web service is called to get the featured offer from the server*/
			
			//Check if there is a Internet connection, if there isn't one its useless to run the GetFeaturedOfferData
			if (NetworkConnectionManager.getInstance(context).isConnected()) {
				//Set the type of the call back to be a dialog callback.
				PublisherSharedDataManager.setFeaturedOfferType(0);
				// Returning here skips failure 3, which is only reached offline or after an
				// exception.
				ServerRequestManager.getInstance().getFeaturedOffer(context);
				return;
			}
		} catch (Exception exp) {
			Log.e("There was a problem calling GetFeaturedOffer", exp);
		}
		SDKResultManager.actionFailed(W3iSDKResult.TYPE_INCENTED_FEATURED_ALERT);
	}
	
	
	/**
	 * This method shows an interstitial to the developer that shows a new featured offer and if the user clicks on the offer, it will launch the app/user to the market
	 * place
	 * 
	 * @param context
	 */
	public void showFeaturedOfferInterstitial(Activity context) {
		try {
			
			/*Whenever the user wants to show featured offer as Interstitial,
			 * a check is done to confirm that there is a internet connection, the FeaturedOfferType is set
			 * and then finally the web service is called to get the featured offer from the server*/
			
			//Check if there is a Internet connection, if there isn't one its useless to run the GetFeaturedOfferData
			if (NetworkConnectionManager.getInstance(context).isConnected()) {
				//Set the type of the call back to be a Interstitial call back.
				PublisherSharedDataManager.setFeaturedOfferType(1);
				ServerRequestManager.getInstance().getFeaturedOffer(context);
				return;
			}
		} catch (Exception exp) {
			Log.e("There was a problem calling GetFeaturedOffer", exp);
		}
		SDKResultManager.actionFailed(W3iSDKResult.TYPE_INCENTED_FEATURED_INTERSTITIAL);
	}

	/**
	 * This method is used to show the Featured offer in the form of a banner.
	 */
	public void showFeaturedOfferBanner(ViewGroup parent, ViewGroup.LayoutParams params, int index ) {
		try {
			
			/*While showing the featured offer as banner,a internet connection is checked,
			 * then the banner is created and the featured offer banner is requested from the server*/
			
			//Check if there is a Internet connection, if there isn't one its useless to run the GetFeaturedOfferData
			if ( NetworkConnectionManager.getInstance(parent.getContext()).isConnected()) {
				//Set the type of the call back to be a banner callback.
				PublisherSharedDataManager.setFeaturedOfferType(2);
				// The banner is created before the featured offer request is sent.
				BannerManager.createBanner(parent, params, index);
				ServerRequestManager.getInstance().getFeaturedOfferBanner();
				return;
			} else {
				Log.e("No Internet Connectivity");
			}
		} catch (Exception exception) {
			Log.e("There was a problem calling GetFeaturedOfferBanner", exception);
		}
		SDKResultManager.actionFailed(W3iSDKResult.TYPE_INCENTED_BANNER);
	}


	/**
	 * This method is used to determine the balance and redeem points from the app. on redeem it will present a UI to the user, if the redeem call was a success or
	 * not
	 * 
	 * @param context
	 * @param currencyListener
	 *            A listener that's used to define methods that needs to be run when the different events occur for redeem events take place.
	 */
	public void redeemCurrency(Activity context, W3iListener currencyListener) {
		redeemCurrency(context, currencyListener, true);
	}
	

	/**
	 * This method is used to determine the balance of the device and cache it, so that it can be retrieved later with transferBalances().
	 * If there are cached balances already, no new request is made and the listener is told that the call completed.
	 * @see #transferBalances(Context, boolean)
	 * 
	 * @param context
	 * @param listener
	 */
	public void getAvailableBalances(Context context, ResponseListener listener) {
		try {
			String previousBalancesString = new SharedPreferenceManager(context).loadRedeemBalance();
			RedeemDeviceBalanceResponseData placeholder = JsonParserFactory.getRedeemDeviceBalance(previousBalancesString);
			// This means there's no previous balances and hence we don't do anything and just make a new GetDeviceBalance call
			if(placeholder == null) {
				Log.d("W3iPublisher.getAvailableBalances(): There are no stored balances. Running GetDeviceBalance call");
				ServerRequestManager.getInstance().getDeviceBalanceAndCache(context, listener);
			} else {
				// Otherwise there are unclaimed balances and we don't allow the user to overwrite them
				// so we can't go ahead and retrieve new balances and overwrite the cached balances
				SDKResultManager.actionComplete(W3iSDKResult.TYPE_CURRENCY_DIALOG);
				if(listener != null) {
					listener.onComplete(true);
				}
				Log.e("W3iPublisher.getAvailableBalances() -> There are balances already available. Please call W3iPublisher.transferBalances().");
			}
		} catch (Exception exception) {
			// The listener is told false only when reading or parsing the cache throws.
			if(listener != null) {
				listener.onComplete(false);
			}
			Log.e("W3iPublisher: Exception caught in getAvailableBalances", exception);
			SDKResultManager.actionFailed(W3iSDKResult.TYPE_CURRENCY_DIALOG);
		}
	}
	
	/**
	 * This method is used after having first determined the balance of a device by the app. 
	 * Calling this method returns the balances cached by getAvailableBalances(Context, ResponseListener) and clears the cache.
	 * 
	 * @param context
	 * @param showDialog A boolean that decides if you want to show the users the messages and violations returned with the redeemed balances
	 * @see #getAvailableBalances(Context, ResponseListener)
	 * @see #redeemCurrency(Activity, W3iListener)
	 */
	public List<Balance> transferBalances(Context context, boolean showDialog) {
		
		try {
			List<Balance> balances = new ArrayList<Balance>();
			SharedPreferenceManager manager = new SharedPreferenceManager(context);
			String previousBalances = manager.loadBalances();
			String previousBalancesString = manager.loadRedeemBalance();
			GetDeviceBalanceResponseData responseData = JsonParserFactory.getAvailableDeviceBalance(previousBalances);
			RedeemDeviceBalanceResponseData redeemData = JsonParserFactory.getRedeemDeviceBalance(previousBalancesString);
			
			// Now that we have the data, dispose of the stored data!
			manager.storeRedeemBalance(null);
			manager.storeBalances(null);
			
			// Balances are returned only when both the redeem data and a non-empty balance list
			// were parsed. Otherwise control falls through to failure 9 and an empty list.
			if(redeemData == null || responseData == null || responseData.getBalances() == null || responseData.getBalances().size() <= 0) {
				Log.d("W3iPublisher.trasferBalance: There are no balances to redeemed");
			} else {
				Log.d("W3iPublisher.trasferBalance: There are balances to be redeemed");
				balances = responseData.getBalances();
				// Inform the user about the redemption, depending on what is allowed to be shown to the user
				if(showDialog) {
					// With showDialog false, completion of action 9 is reported directly instead
					// of through the messages dialog.
					DialogManager.getInstance().showMessagesDialog(context, redeemData.getMessages(), redeemData.getViolations(), W3iSDKResult.TYPE_CURRENCY_DIALOG);
				} else {
					SDKResultManager.actionComplete(W3iSDKResult.TYPE_CURRENCY_DIALOG);
				}
				
				return balances;
			}
		} catch (Exception exception) {
			Log.e("W3iPublisher: Exception caught in transferBalances", exception);
		}
		
		SDKResultManager.actionFailed(W3iSDKResult.TYPE_CURRENCY_DIALOG);
		
		return new ArrayList<Balance>(1);
		
	}
	

	/**
	 * This method is used to set the visibility of the Featured Offer Banner.
	 * 
	 * @param visibility
	 *            Can be Visible, Invisible or Gone(As described in the Developer documentation)
	 */
	public void setFeaturedOfferBannerVisibility(int visibility) {
		BannerManager.setBannerVisibility(visibility);
	}

	/**
	 * This is used to set the ParentLayout Params for the banner. The developer has to make sure that he pass in the correct layout params. Depending on the layout
	 * he can pass in the correct param.
	 * 
	 * @param params
	 *            The parameter that is used to set the layout on the ParentLayout
	 */
	public void setFeaturedOfferBannerLayoutParams(ViewGroup.LayoutParams params) {
		BannerManager.setBannerLayoutParams(params);
	}
	

	/**
	 * Used to remove the banner from the UI and clear all the associated variables
	 */
	public void dismissFeaturedOfferBanner() {
		BannerManager.release();
	}
	
	
	/**
	 * This method is used to determine the balance and redeem points from the app. on redeem it will present a UI to the user, if the redeem call was a success or
	 * not
	 * 
	 * @param context
	 * @param currencyListener
	 *            A listener that's used to define methods that needs to be run when the different events occur for redeem events take place. If it is null,
	 *            the previously set listener is used.
	 * @param showMessages
	 * 
	 */
	public void redeemCurrency(Activity context, W3iListener currencyListener, boolean showMessages) {
		try {
			//if the redeem callback is not null, then use it.
			if (currencyListener != null) {
				//Set the listener with the SharedDataManager to be used during the callback.
				PublisherSharedDataManager.setCurrencyListener(currencyListener);
			} else {
				currencyListener =  PublisherSharedDataManager.getCurrencyListener();
			}
			//Check if there is a Internet connection, if there isn't one its useless to run the GetDeviceBalance call.
			if (NetworkConnectionManager.getInstance(context).isConnected()) {
				ServerRequestManager.getInstance().getDeviceBalance(context, currencyListener, showMessages);
				return;
			}
		} catch (Exception exp) {
			Log.e("W3iPublisher: Exception caught in redeemCurrency()", exp);
		}
		//we couldn't make a successful call with the server, let the developer know and finish the method.
		SDKResultManager.actionFailed(W3iSDKResult.TYPE_CURRENCY_DIALOG);
	}
	
	
	/**
	 * This public method is used to create a Server Session with the added support of a listener, as creating the session is an asynchronous call.
	 * 
	 * @param listener
	 */
	public void createSession(W3iSessionListener listener) {
		try {
			SessionManager.createSession(listener);
		} catch(Exception exp) {
			Log.e("W3iPublisher: Exception caught in createSession()", exp);
		}
	}
	
	/**
	 * This is the same as createSession(null). The session is created asynchronously, and no
	 * callback is given.
	 */
	public void createSession() {
		//just call the higher level API and pass in a null listener in it
		createSession(null);
	}

	/**
	 * This method is used to end a client's session with the server.
	 */
	public void endSession() {
		try {
			// Exceptions from SessionManager are only logged.
			SessionManager.endSession();
		} catch(Exception exp) {
			Log.e("W3iPublisher: Exception caught in endSession()", exp);
		}
	}
	
	/**
	 * This method is used to getting the current session Id.
	 * 
	 * @return A long that represents the current session Id, or -1 if there is no session
	 */
	public long getSessionId() {
		// -1 is returned when no session exists, so callers can test for it instead of calling
		// SessionManager.
		if(SessionManager.hasSession()) {
			return SessionManager.getSessionId();
		} else {
			return -1;
		}
	}
	
	
	/**
	 * This method is used to get a featured offer and cache the response. The response will be populated in the Cache as soon as the data finishes downloading. By
	 * implementing the @ResponseListener interface the call-back will be able to determine when this cached response is ready and can be retrieved.
	 * 
	 * @param context
	 * @param listener
	 */
	public void getAndCacheFeaturedOffer(Context context, ResponseListener listener) {
		
		try {
			//Set the listener to be used in the Featured Offer callback.
			PublisherSharedDataManager.setFeaturedAlertListener(listener);
			//Check if there is a Internet connection, if there isn't one its useless to run the GetFeaturedOfferData!
			if (NetworkConnectionManager.getInstance(context).isConnected()) {
				// Type 3 marks this request for caching, as opposed to 0, 1 and 2 used by the
				// dialog, interstitial and banner calls.
				PublisherSharedDataManager.setFeaturedOfferType(3);
				ServerRequestManager.getInstance().getFeaturedOffer(context);
				return;
			}
		} catch (Exception exception) {
			Log.e("W3iPublisher: Exception caught in getAndCacheFeaturedOFfer", exception);
		}
		
		//Notify the listener that there is a failure
		if(listener != null) {
			PublisherSharedDataManager.setFeaturedAlertListener(listener);
			listener.onComplete(false);
		}
		//log the error and return
		SDKResultManager.actionFailed(W3iSDKResult.TYPE_INCENTED_FEATURED_ALERT);
	}
	
	
	/**
	 * This method is used to get a cached featured offer and show it to the user. The cached data is being fetched from the {@link PublisherSharedDataManager} and is populated by a
	 * call to {@link #getAndCacheFeaturedOffer(Context, ResponseListener)}
	 * @param context
	 */
	public void showCachedFeaturedOffer(Activity context) {
		
		try {
			//Get the cached featured offer from the SharedDataManager
			GetFeaturedOfferResponseData cachedFeaturedOffer = PublisherSharedDataManager.getFeaturedOffer();
			// The type is reset to 0 even when there is no cached offer to show.
			PublisherSharedDataManager.setFeaturedOfferType(0);
			// With no cached offer, failure 3 is reported. getAndCacheFeaturedOffer() must have
			// finished first.
			if(cachedFeaturedOffer != null) {
				DialogManager.getInstance().showFeaturedOfferDialog(context, cachedFeaturedOffer);
				return;
			}
		}catch(Exception exception) {
			Log.e("W3iPublisher: Exception caught in showCachedFeaturedOffer", exception);
		}
		
		//Something went wrong!
		SDKResultManager.actionFailed(W3iSDKResult.TYPE_INCENTED_FEATURED_ALERT);
	}
	
	/**
	 * This method is used to create a banner that displays ads for the user. This ad is not incentivized and hence the user wont be getting any 
	 * currency for clicking on this ad.
	 * 
	 * This method takes in a BannerCreated listener. The user gets called back in the listener after the banner is created.
	 * 
	 * @param context The banner needs the context as the parameter.
	 * @param listener A BannerCreated listener which will be called after the banner is created.
	 */
	public boolean createNonIncentedBanner(Context context, BannerCreated listener) {
		try {
			// On an exception the listener is given null and failure 7 is reported.
			return MAAPManager.createBanner(context, listener);
		} catch(Exception exception) {
			Log.e("W3iPublisher: Exception caught in createNonIncentedBanner");
			if(listener != null) {
				listener.bannerCreated(null);
			}
		}
		
		SDKResultManager.actionFailed(W3iSDKResult.TYPE_NON_INCENTED_BANNER);
		return false;
	}
	
	/**
	 * Same as the other createNonIncentedBanner() method, except the user can provide an additional parameter of whether to show the banner to the user
	 * right away or not.
	 * 
	 * @param context
	 * @param listener
	 * @param showRightAway Indicates if the banner needs to get shown right away or not to the user
	 */
	public boolean createNonIncentedBanner(Context context, BannerCreated listener, boolean showRightAway) {
		
		try {
			// Unlike the two-argument overload, this one does not call the listener when an
			// exception occurs.
			return MAAPManager.createBanner(context, listener, showRightAway);
		} catch(Exception exp) {
			Log.e("W3iPublisher: Exception caught in createNonIncentedBanner");
		}
		SDKResultManager.actionFailed(W3iSDKResult.TYPE_NON_INCENTED_BANNER);
		return false;
	}
	
	/**
	 * This method is used to create a banner that displays ads for the user. This ad is not incentivized and hence the user wont be getting any 
	 * currency for clicking on this ad. 
	 * 
	 * The banner is added to the ViewGroup with the given id as soon as it is created.
	 * 
	 * @param activity The activity that contains the parent ViewGroup.
	 * @param parentId The id of the viewgroup where this banner is to be added.
	 * @param params The layout parameters for the banner.
	 * @param parentIndex The position at which the banner is added, or a negative value to add it at the end.
	 * @return Success or failure
	 */
	public boolean createNonIncentedBanner(Activity activity, int parentId, android.view.ViewGroup.LayoutParams params, int parentIndex) {
		
		// Unlike the other overloads, bad arguments here throw to the caller instead of being
		// reported through SDKResultManager.
		if(activity == null) {
			throw new IllegalArgumentException("The activity is null");
		}
		
		//Get the passed in view from the activity
		View viewGroup = activity.findViewById(parentId);
		
		// A null result means no view with this id exists in the activity's current layout.
		if(viewGroup == null) {
			throw new IllegalArgumentException("The index for the parent ViewGroup of the banner provided is invalid.");
		} else if(!(viewGroup instanceof ViewGroup)) {
			throw new IllegalArgumentException("The view with index " + parentId + " is not an instance of ViewGroup.");
		}
		
		try {
			return createNonIncentedBanner((ViewGroup)viewGroup, params, parentIndex);
		} catch(Exception exp) {
			Log.e("W3iPublisher: Exception caught in createNonIncentedBanner");
		}
		SDKResultManager.actionFailed(W3iSDKResult.TYPE_NON_INCENTED_BANNER);
		return false;
		
	}
	
	/**
	 * This method is used to create a banner that displays ads for the user. This ad is not incentivized and hence the user wont be getting any 
	 * currency for clicking on this ad. 
	 * 
	 * The banner is added to the given ViewGroup as soon as it is created.
	 * 
	 * @param parent The viewgroup where this banner is to be added.
	 * @param params The layout parameters for the banner.
	 * @param parentIndex The position at which the banner is added, or a negative value to add it at the end.
	 * @return Success or failure
	 */
	public boolean createNonIncentedBanner(final ViewGroup parent, final ViewGroup.LayoutParams params, final int parentIndex) {
		
		try {
			if(parent != null) {
				BannerCreated listener = new BannerCreated() {
					
					@Override
					public void bannerCreated(View banner) {
						// A null banner ends the callback without reporting failure 7.
						if(banner == null) {
							return;
						}
						
						try {
							// A view that is not a NonIncentedBanner falls through and is reported
							// as failure 7.
							if(banner instanceof NonIncentedBanner) {
								// With null params the banner keeps its own layout params.
								if(params != null) {
									banner.setLayoutParams(params);
								}
								
								((NonIncentedBanner)banner).setParent(parent);
								
								//Make sure that once the banner is downloaded, it isn't already a child of the viewgroup to which it is being added!
								View view = parent.findViewById(NonIncentedBanner.ID_BANNER);
								if(view == banner) {
									return;
								} else if(parentIndex >= 0) {
									parent.addView(banner, parentIndex);
								} else {
									parent.addView(banner);
								}
								return;
							}
						}catch(Exception exp) {
							Log.e("W3iPublisher: Exception caught in createNonIncentedBanner listener", exp);
						}
						
						SDKResultManager.actionFailed(W3iSDKResult.TYPE_NON_INCENTED_BANNER);
					}
				};
				// The return value only tells whether the request started. The banner is attached
				// later, inside the callback above.
				return MAAPManager.createBanner(parent.getContext(), listener, true);
			}
		} catch(Exception exception) {
			Log.e("W3iPublisher: Exception caught in createNonIncentedBanner");
		}
		
		SDKResultManager.actionFailed(W3iSDKResult.TYPE_NON_INCENTED_BANNER);
		return false;
	}
	
	/**
	 * Call this method to remove a non-incentivized banner from the UI. 
	 */
	public void destroyNonIncentedBanner() {
		MAAPManager.destroyBanner();
	}
	
	/**
	 * This method is used to set the theme for the Interstitial that will be displayed.
	 * 
	 * @param themeId The theme Id
	 */
	public void setNonIncentedInterstitialThemeId(int themeId) {
		MAAPManager.setInterstitialTheme(themeId);
	}
	
	/**
	 * This method is used to set the theme for the Banner that will be displayed.
	 * 
	 * @param themeId The theme Id
	 */
	public void setNonIncentedBannerThemeId(int themeId) {
		MAAPManager.setBannerTheme(themeId);
	}

	/**
	 * This method is used to create a Interstitial that displays ads for the user. This ad is not incentivized and hence the user wont be getting any 
	 * currency for clicking on this ad. 
	 * 
	 * This method can be used only to show the interstitial right away. To show the interstitial later use the overload that takes an OnInterstitialDownloadComplete listener.
	 * 
	 * @param context The Interstitial needs the context as the parameter
	 * @return Success or failure
	 */
	public boolean showNonIncentedInterstitial(Context context) {
		// There is no try/catch here, so exceptions from MAAPManager reach the caller.
		return MAAPManager.createInterstitial(context, null, true);
	}
	
	/**
	 * This method is used to create a Interstitial that displays ads for the user. This ad is not incentivized and hence the user wont be getting any 
	 * currency for clicking on this ad. 
	 * 
	 * This method takes in an OnInterstitialDownloadComplete listener. The user gets called back in the listener after the Interstitial is downloaded.
	 * 
	 * @param context The InterStitial needs the context as the parameter.
	 * @param onOfferDownloadedListener A listener which will be called after the InterStitial is downloaded.
	 * @param showRightAway Indicates if the interstitial needs to get shown right away or not to the user
	 */
	public boolean showNonIncentedInterstitial(Context context, OnInterstitialDownloadComplete onOfferDownloadedListener, boolean showRightAway) {
		// There is no try/catch here. With showRightAway false, call
		// showNonIncentedPendingInterstitial() later.
		return MAAPManager.createInterstitial(context, onOfferDownloadedListener, showRightAway);
	}
	
	/**
	 * This method is used to show an interstitial that was created earlier but not shown right away.
	 * 
	 * @param context The InterStitial needs the context as the parameter.
	 * @return Success or failure
	 */
	public boolean showNonIncentedPendingInterstitial(Context context) {
		return MAAPManager.showPendingInterstitial(context);
	}

	
	/**
	 * This method is used to show a non-incentivized Featured Offer.
	 * 
	 * @param context
	 */
	public void showNonIncentedFeaturedOffer(Activity context) {
		
		try {
			//Check if there is a Internet connection, if there isn't one its useless to run the GetNonIncentedFeaturedOfferData
			if (NetworkConnectionManager.getInstance(context).isConnected()) {
				MAAPManager.showFeaturedOffer(context);
				return;
			}
		} catch (Exception exp) {
			Log.e("Unexpected exception caught in showNonIncentedFeaturedOffer()", exp);
		}
		
		SDKResultManager.actionFailed(W3iSDKResult.TYPE_NON_INCENTED_FEATURED_ALERT);
	}
	
	/**
	 * This method is used to set the W3iSDKAction listener. If this is set, then we will be allowed to inform the user about the different
	 * result codes.
	 * 
	 * @param listener
	 */
	public void setSDKResultListener(OnW3iSDKResult listener) {
		PublisherSharedDataManager.setOnSDKActionResult(listener);
	}

}
