package com.w3i.offerwall.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.w3i.common.Log;

/**
 * Manager for managing wrapping SharedPreferences
 * The manager is <b>NOT</b> thread-safe.
 */
public class SharedPreferenceManager {

    /** Shared preferences for caching data */
    private static SharedPreferences sharedPreferences;

    /**
     * This is the name of the preferences file; changing it leaves every stored value behind in
     * the old file.
     */
    public static final String sharedPrefsIdentifier = "com.w3i.publisher";

    /**
     * These key strings are what is stored on disk, and altering any of them makes existing values
     * unreadable.
     */
    public static final String AVAILABLE_BALANCE_RESPONSE = "AvailableBalanceResponse";

    public static final String PREVIOUS_SESSION_END_TIME = "PreviousSessionEndTime";
    public static final String PREVIOUS_SESSION_ID = "PreviousSessionId";
    public static final String SELECTED_CURRENCY_NAME = "SelectedCurrencyName";
    public static final String CACHED_REDEEM_BALANCE = "CahcedRedeemBalance";
    public static final String CACHED_GET_BALANCES = "CachedGetBalances";

    /** Interstitial URL */
    public static final String PREF_INTERSTITIAL_URL = "InterstitialUrl";

    /** Interstitial HTML body */
    public static final String PREF_INTERSTITIAL_BODY = "InterstitialBody";

    /**
     * Constructor
     * Uses the context from PublisherSharedDataManager
     */
    public SharedPreferenceManager() {
        // Unless the preferences are already open, this needs PublisherSharedDataManager to hold a
        // context.
        this(null);
    }

    /**
     * Constructor with an explicit context; falls back to the context from
     * PublisherSharedDataManager when null
     * 
     * @param context  
      *            Context
     */
    public SharedPreferenceManager(final Context context) {
        Context usedContext = context;
        if (usedContext == null) {
            usedContext = PublisherSharedDataManager.getContext();
        }

        // The preferences are opened once and shared through a static field by all instances.
        // Later contexts are ignored for them until release(), though they still go to the
        // advertiser manager below. If both contexts are null and nothing is open yet, this throws
        // NullPointerException.
        if (sharedPreferences == null) {
            sharedPreferences = usedContext.getSharedPreferences(sharedPrefsIdentifier, Context.MODE_PRIVATE);
        }

        // ensure the same preferences are used
        com.w3i.advertiser.SharedPreferenceManager.initialize(usedContext);
    }

    /**
     * Store in shared preferences previous session id
     * 
     * @param previousSessionId  
      *            long
     */
    public void storePreviousSessionId(final long previousSessionId) {
        // commit() writes to disk synchronously on the calling thread. Its success result is
        // ignored throughout this class.
        sharedPreferences.edit().putLong(PREVIOUS_SESSION_ID, previousSessionId).commit();
    }

    /**
     * Get previous session id from shared preferences
     * 
     * @return long
     */
    public long getPreviousSessionId() {
        return sharedPreferences.getLong(PREVIOUS_SESSION_ID, SessionManager.NO_PREVIOUS_SESSION_ID);
    }

    /**
     * Store device available balance response in shared preferences
     * 
     * @param responsesString  
      *            the response to be stored
     */
    public void storeAvailableBalanceResponse(final String responsesString) {
        sharedPreferences.edit().putString(AVAILABLE_BALANCE_RESPONSE, responsesString).commit();
    }

    /**
     * Get device available balance response from shared preferences
     * 
     * @return the response
     */
    public String getAvailableBalanceResponse() {
        return sharedPreferences.getString(AVAILABLE_BALANCE_RESPONSE, null);
    }

    /**
     * Store previous session end time in shared preferences
     * 
     * @param UtcDateTime  
      *            String - UTC date time
     */
    public void storePreviousSessionEndTime(final String UtcDateTime) {
        sharedPreferences.edit().putString(PREVIOUS_SESSION_END_TIME, UtcDateTime).commit();
    }

    /**
     * Get previous session end time from shared preferences
     * 
     * @return String
     */
    public String getPreviousSessionEndTime() {
        String previousSessionEndTime = sharedPreferences.getString(PREVIOUS_SESSION_END_TIME, null);

        if (previousSessionEndTime != null) {
            // For example, a stored "123" is returned as "/Date(123)/".
            previousSessionEndTime = "/Date(" + previousSessionEndTime + ")/";
        }

        return previousSessionEndTime;
    }

    /**
     * Check whether there a preference in sharedPreferences which has a key of
     * previous End time
     * 
     * @return boolean
     */
    public boolean hasPreviousSessionEndTime() {
        // Only a missing value stays null, so this is true exactly when the key is stored.
        if (getPreviousSessionEndTime() != null) {
            return true;
        }

        return false;
    }

    /**
     * Clear stored device balance from shared preferences
     */
    public void clearStoredDeviceBalance() {
        sharedPreferences.edit().remove(AVAILABLE_BALANCE_RESPONSE).commit();
    }

    public String getSelectedCurrencyName() {
        // This returns "" when nothing is stored, so it cannot tell absence from a stored empty
        // name; hasSelectedCurrencyName can.
        return sharedPreferences.getString(SELECTED_CURRENCY_NAME, "");
    }

    public void storeSelectedCurrencyName(final String currencyName) {
        sharedPreferences.edit().putString(SELECTED_CURRENCY_NAME, currencyName).commit();
    }

    public void clearSelectedCurrencyName() {
        sharedPreferences.edit().remove(SELECTED_CURRENCY_NAME).commit();
    }

    public boolean hasSelectedCurrencyName() {
        String currencyName = sharedPreferences.getString(SELECTED_CURRENCY_NAME, null);

        if (currencyName != null) {
            return true;
        }

        return false;
    }

    /**
     * Cache redeem balance response
     * Set value to null in order to clear the cache
     * 
     * @param redeemBalanceRespons  
      *            String balance response
     */
    public void storeRedeemBalance(final String redeemBalanceRespons) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Passing null removes the key, so loadRedeemBalance returns null again.
        if (redeemBalanceRespons == null) {
            editor.remove(CACHED_REDEEM_BALANCE);
        } else {
            editor.putString(CACHED_REDEEM_BALANCE, redeemBalanceRespons);
        }
        editor.commit();
    }

    /**
     * Get cached redeem balance response
     * 
     * @return String balance response or null
     */
    public String loadRedeemBalance() {
        return sharedPreferences.getString(CACHED_REDEEM_BALANCE, null);
    }

    /**
     * Store get balances server response.
     * Pass null for clearing the value
     * 
     * @param getBalancesResponse  
      *            String response
     */
    public void storeBalances(final String getBalancesResponse) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (getBalancesResponse == null) {
            editor.remove(CACHED_GET_BALANCES);
        } else {
            editor.putString(CACHED_GET_BALANCES, getBalancesResponse);
        }
        editor.commit();
    }

    /**
     * Get cached get balances server response
     * 
     * @return String response or null
     */
    public String loadBalances() {
        return sharedPreferences.getString(CACHED_GET_BALANCES, null);
    }

    /**
     * whether manager was instantiated properly
     * 
     * @return boolean
     */
    public static boolean isInitialized() {
        // This is true from the first construction until release().
        if (sharedPreferences != null) { return true; }
        return false;
    }

    /**
     * Store interstitial data
     * 
     * @param url  
      *            String URL
     * @param body  
      *            String HTML body
     */
    public void storeInterstitial(final String url, final String body) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // Body and URL go out in one commit, so both are written together.
            editor.putString(PREF_INTERSTITIAL_BODY, body);
            editor.putString(PREF_INTERSTITIAL_URL, url);

            editor.commit();
        } catch (Exception e) {
            Log.e("SharedPreferenceManager: Exception caught while storing interstitial data.");
        }
    }

    /**
     * Load interstitial body
     * 
     * @return String
     */
    public String loadInterstitialBody() {
        try {
            // The try makes these loaders return null after release() instead of throwing. The
            // methods above without a try throw NullPointerException in that case.
            return sharedPreferences.getString(PREF_INTERSTITIAL_BODY, null);
        } catch (Exception e) {
            Log.e("SharedPreferenceManager: Exception caught while loading interstitial body", e);
            return null;
        }
    }

    /**
     * Load interstitial url
     * 
     * @return String
     */
    public String loadInterstitialUrl() {
        try {
            return sharedPreferences.getString(PREF_INTERSTITIAL_URL, null);
        } catch (Exception e) {
            Log.e("SharedPreferenceManager: Exception caught while loading interstitial url", e);
            return null;
        }
    }

    /**
     * Clear interstitial data
     */
    public void clearInterstitialData() {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.remove(PREF_INTERSTITIAL_BODY);
            editor.remove(PREF_INTERSTITIAL_URL);
            editor.commit();
        } catch (Exception e) {
            Log.e("SharedPreferenceManager: Exception caught while clearing interstitial data", e);
        }
    }

    /**
     * Release
     */
    public static void release() {
        // After this, instance methods on existing objects see null preferences until some
        // constructor reopens them. SessionManager.endSession also skips storing the previous
        // session until then.
        sharedPreferences = null;
        com.w3i.advertiser.SharedPreferenceManager.release();
    }

}
