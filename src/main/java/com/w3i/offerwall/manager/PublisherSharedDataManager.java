package com.w3i.offerwall.manager;

import android.content.Context;

import com.w3i.advertiser.AdvertiserSharedData;
import com.w3i.common.Log;
import com.w3i.offerwall.W3iListener;
import com.w3i.offerwall.business.GetDeviceBalanceResponseData;
import com.w3i.offerwall.business.GetFeaturedOfferResponseData;
import com.w3i.offerwall.enums.W3iSDKResult;
import com.w3i.offerwall.listeners.OnW3iSDKResult;
import com.w3i.offerwall.listeners.ResponseListener;
import com.w3i.offerwall.theme.DefaultTheme;
import com.w3i.offerwall.theme.DefaultThemeSmallScreens;
import com.w3i.offerwall.theme.Theme;
import com.w3i.offerwall.theme.ThemeManager;
import com.w3i.offerwall.ui.DeviceScreenSize;

/**
 * Class for holding shared data
 * The manager is <b>NOT</b> thread-safe!
 */
public class PublisherSharedDataManager {

    /** The application identifier - also named appId */
    private volatile int appId;

    /** Identifier for publisher's user */
    private volatile String publisherUserId;

    /** Application context */
    private volatile Context contextInstance;

    /** Name of publisher's application */
    private volatile String applicationName;

    /** Package name of publisher's application */
    private volatile String packageName;

    /** Listener for Currency callbacks */
    private volatile W3iListener currencyListener;

    /** Listener for Featured Offer response */
    private volatile ResponseListener featuredAlertListener;

    /** Featured Offer response data */
    private volatile GetFeaturedOfferResponseData featuredOffer;

    /** Type of the featured offer to be shown, 0 by default */
    private volatile int showFeaturedOfferType = 0;

    /** available device currency balance data */
    private volatile GetDeviceBalanceResponseData availableBalances = null;

    /** Listener for SDK action results */
    private volatile OnW3iSDKResult onSDKResultListener = null;

    private PublisherSharedDataManager() {
        // private constructor, new instance is not allowed
    }

    /**
     * Get single instance
     * 
     * @return single instance
     */
    private static synchronized PublisherSharedDataManager getInstance() {
        // The instance is kept in ManagementService, not in a static field here. Whenever that
        // service holds none, a new instance is created and stored with every field at its default
        // (appId 0, all references null), so values set earlier are gone. The method is
        // synchronized so two callers cannot each create and store one.
        PublisherSharedDataManager instance = ManagementService.getInstance().getPublisherSharedDataManager();
        if (instance == null) {
            instance = new PublisherSharedDataManager();
            ManagementService.getInstance().setPublisherSharedDataManager(instance);
        }

        return instance;
    }

    /**
     * To get application context for the current app
     * 
     * @return Context
     */
    public static Context getContext() {
        // Every accessor goes through getInstance, so any call, even a read, creates and registers
        // the instance if none exists.
        return getInstance().contextInstance;
    }

    /**
     * To set application context
     * 
     * @param context  
      *            Context
     */
    public static void setContext(final Context context) {
        getInstance().contextInstance = context;
        // The advertiser side gets the same context. isPublisherInstantiated also requires
        // AdvertiserSharedData to report itself initialized.
        AdvertiserSharedData.setContext(context);
    }

    /**
     * To get application id
     * 
     * @return int
     */
    public static int getAppId() {
        return getInstance().appId;
    }

    /**
     * To set application id
     * 
     * @param appId  
      *            int
     */
    public static void setAppId(final int appId) {
        getInstance().appId = appId;
    }

    /**
     * To get application user id
     * 
     * @return String
     */
    public static String getPublisherUserId() {
        return getInstance().publisherUserId;
    }

    /**
     * To set application user id
     * 
     * @param userId  
      *            user id
     */
    public static void setPublisherUserId(final String userId) {
        getInstance().publisherUserId = userId;
    }

    /**
     * To get application name
     * 
     * @return application name
     */
    public static String getApplicationName() {
        return getInstance().applicationName;
    }

    /**
     * To set application name
     * 
     * @param name  
      *            application name
     */
    public static void setApplicationName(final String name) {
        getInstance().applicationName = name;
    }

    /**
     * To get application's package name
     * 
     * @return package name
     */
    public static String getPackageName() {
        return getInstance().packageName;
    }

    /**
     * To set application's package name
     * 
     * @param packageName  
      *            package name
     */
    public static void setPackageName(final String packageName) {
        getInstance().packageName = packageName;
    }

    /**
     * Returns currency reward listener
     * 
     * @return W3iListener
     */
    public static W3iListener getCurrencyListener() {
        return getInstance().currencyListener;
    }

    /**
     * Sets currency reward listener
     * 
     * @param currencyListener  
      *            W3iListener
     */
    public static void setCurrencyListener(final W3iListener currencyListener) {
        getInstance().currencyListener = currencyListener;
    }

    /**
     * Returns a listener that reacts on featured offer alert to be show
     * 
     * @return ResponseListener
     */
    public static ResponseListener getFeaturedAlertListener() {
        return getInstance().featuredAlertListener;
    }

    /**
     * Sets a listener that reacts on featured offer alert to be show
     * 
     * @param listener  
      *            ResponseListener
     */
    public static void setFeaturedAlertListener(final ResponseListener listener) {
        getInstance().featuredAlertListener = listener;
    }

    /**
     * Sets a featured offer data that is going to be shown
     * 
     * @param offer  
      *            GetFeaturedOfferResponseData
     */
    public static void setFeaturedOffer(final GetFeaturedOfferResponseData offer) {
        getInstance().featuredOffer = offer;
    }

    /**
     * Returns a featured offer data that is going to be shown
     * 
     * @return GetFeaturedOfferResponseData
     */
    public static GetFeaturedOfferResponseData getFeaturedOffer() {
        return getInstance().featuredOffer;
    }

    /**
     * Returns the type of the featured offer to be shown
     * 
     * @return int
     */
    public static int getFeaturedOfferType() {
        return getInstance().showFeaturedOfferType;
    }

    /**
     * Sets the type of the featured offer to be shown
     * 
     * @param featuredOfferType  
      *            int
     */
    public static void setFeaturedOfferType(final int featuredOfferType) {
        getInstance().showFeaturedOfferType = featuredOfferType;
    }


    /**
     * Sets balances
     * 
     * @param balances  
      *            GetDeviceBalanceResponseData
     */
    public static void setCachedBalances(final GetDeviceBalanceResponseData balances) {
        getInstance().availableBalances = balances;
    }

    /**
     * Returns cached balances
     * 
     * @return GetDeviceBalanceResponseData
     */
    public static GetDeviceBalanceResponseData getCachedBalances() {
        return getInstance().availableBalances;
    }

    /**
     * Whether mandatory data is set in PublisherSharedDataManager
     * 
     * @return boolean - true if set, false otherwise
     */
    public static boolean isPublisherInstantiated() {
        // The fields are logged on every call, whether or not the check passes.
        printFields();

        // Only appId, context, package name and the advertiser state are mandatory; user id,
        // application name and listeners may stay null. appId must be positive, so the default 0
        // counts as unset. The first failing check returns.
        if (getInstance().appId <= 0) {
            return false;
        } else if (getInstance().contextInstance == null) {
            return false;
        } else if (getInstance().packageName == null) {
            return false;
        } else if (!AdvertiserSharedData.isInitialized()) {
            return false;
        }
        return true;
    }

    /**
     * Get listener used for SDK operation callbacks
     * 
     * @return OnW3iSDKResult the listener
     */
    public static OnW3iSDKResult getOnSDKActionResult() {
        return getInstance().onSDKResultListener;
    }

    /**
     * Set a listener to be used for SDK operation callbacks
     * 
     * @param listener  
      *            OnW3iSDKResult listener
     */
    public static void setOnSDKActionResult(final OnW3iSDKResult listener) {
        getInstance().onSDKResultListener = listener;
    }

    /**
     * Fire the result of SDK operation if a listener for callbacks has been
     * assigned
     * 
     * @param result
     * @param actionType  
      *            SDK operation identificator
     */
    public static void fireOnW3iSDKResult(final W3iSDKResult result, final Integer actionType) {
        // The volatile field is read once into a local. A concurrent setOnSDKActionResult(null)
        // between the null check and the call therefore cannot cause a NullPointerException.
        OnW3iSDKResult listener = getInstance().onSDKResultListener;

        if (listener != null) {
            // This runs on the caller's thread, and anything the listener throws reaches the
            // caller.
            listener.onResult(result, actionType);
        }
    }

    /**
     * Log fields into console.
     * It is done in order to check what data is missing in
     * PublisherSharedDataManager
     */
    private static void printFields() {
        // Warning level marks the fields isPublisherInstantiated requires; debug level marks the
        // optional ones.
        Log.w("PublisherSharedDataManager: appId = " + PublisherSharedDataManager.getInstance().appId);
        Log.d("PublisherSharedDataManager: publisherUserId = " + PublisherSharedDataManager.getInstance().publisherUserId);
        Log.w("PublisherSharedDataManager: contextInstance = " + PublisherSharedDataManager.getInstance().contextInstance);
        Log.d("PublisherSharedDataManager: applicationName = " + PublisherSharedDataManager.getInstance().applicationName);
        Log.w("PublisherSharedDataManager: packageName = " + PublisherSharedDataManager.getInstance().packageName);
        Log.d("PublisherSharedDataManager: currencyListener = " + PublisherSharedDataManager.getInstance().currencyListener);
    }

    /**
     * Check whether theme is set
     * If not set, then default is set
     */
    public static void checkTheme() {
        // A theme that is already set is never replaced; a default is chosen only when none
        // exists. Only the SMALL screen size gets the small-screen theme, and any other value gets
        // DefaultTheme.
        Theme theme = ThemeManager.getTheme();
        if (theme == null) {
            if (DeviceScreenSize.deviceScreenSize == DeviceScreenSize.SCREEN_SIZE.SMALL) {
                theme = new DefaultThemeSmallScreens();
            } else {
                theme = new DefaultTheme();
            }
            ThemeManager.setTheme(theme);
        }
    }

}
