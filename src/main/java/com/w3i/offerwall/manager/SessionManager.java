package com.w3i.offerwall.manager;

import com.w3i.common.Log;
import com.w3i.common.OnTaskCompletedListener;
import com.w3i.offerwall.business.SessionResponseData;
import com.w3i.offerwall.communication.ServerRequestManager;
import com.w3i.offerwall.listeners.W3iSessionListener;
import com.w3i.offerwall.util.Utilities;

/**
 * Class for holding current session data
 */
public class SessionManager {

    /**
     * What SharedPreferenceManager returns when no previous id is stored.
     */
    public static final long NO_PREVIOUS_SESSION_ID = -1;

    /** Current session response - if assigned, then we have a session */
    private static SessionResponseData sessionResponse;

    /**
     * Prevent instantiation from outside
     */
    private SessionManager() {
        // private contrustor, singleton cannot be instantiated from outside
    }

    /**
     * Without a session this returns -1, the same value as NO_PREVIOUS_SESSION_ID.
     */
    public static long getSessionId() {
        if (sessionResponse != null) {
            return sessionResponse.getSessionId();
        }

        return -1;
    }

    public static boolean hasPreviousSessionId() {
        if (getPreviousSessionId() == NO_PREVIOUS_SESSION_ID) {
            return false;
        }

        return true;
    }

    /**
     * Get session id of the previous session
     * 
     * @return long
     */
    public static long getPreviousSessionId() {
        // This builds a SharedPreferenceManager. If the preferences are not yet open, construction
        // needs the context from PublisherSharedDataManager and fails without it.
        return new SharedPreferenceManager().getPreviousSessionId();
    }

    /**
     * Returns the current session response data
     * Can be null if no session is available
     * 
     * @return SessionResponseData, can be null
     */
    public static SessionResponseData getSessionResponse() {
        return sessionResponse;
    }

    /**
     * Set current session response
     * 
     * @param sessionResponse  
      *            - the session response, can be nulled in order for
     *            SessionManager to know there is no session
     */
    public static void setSessionResponse(final SessionResponseData sessionResponse) {
        SessionManager.sessionResponse = sessionResponse;
    }

    /**
     * Whether session is available
     * 
     * @return boolean - true if available, false otherwise
     */
    public static boolean hasSession() {
        if (sessionResponse != null) {
            return true;
        }

        return false;
    }

    /**
     * Clear session
     */
    public static void clearSession() {
        sessionResponse = null;
    }

    /**
     * Create a session without listener for callback
     */
    public static void createSession() {
        createSession(null);
    }

    /**
     * Create a session with listener for callback
     * 
     * @param listener  
      *            - W3iSessionListener
     */
    public static void createSession(final W3iSessionListener listener) {
        ServerRequestManager.getInstance().createSession(new OnTaskCompletedListener() {

            @Override
            public void onTaskCompleted(final String response) {
                // The response string is ignored. The result is read from sessionResponse as it
                // stands when the request completes.
                if (listener != null) {
                    if (sessionResponse != null) {
                        listener.createSessionCompleted(hasSession(), sessionResponse.isOfferwallEnabled(),
                                getSessionId());
                    } else {
                        // A missing session is reported with id 0, not -1.
                        listener.createSessionCompleted(false, false, 0);
                    }

                }
            }

        }, null, null);
    }

    /**
     * Close the current session
     */
    public static void endSession() {

        // store previous session id
        if (SharedPreferenceManager.isInitialized() && (sessionResponse != null)
                && (sessionResponse.getSessionId() > 0)) {
            // The id is stored only when the preferences are already open, so ending a session
            // never opens them. It is also stored only for a positive session id.
            Log.d("SessionManager: Storing current session in SharedPreferneces as previous session");
            SharedPreferenceManager spm = new SharedPreferenceManager();
            spm.storePreviousSessionId(sessionResponse.getSessionId());
            // getPreviousSessionEndTime reads this back wrapped as "/Date(...)/".
            spm.storePreviousSessionEndTime(Utilities.getDateTimeUtcAsString());
        }

        // The server request is sent even without a session, and sessionResponse is not cleared
        // here.
        ServerRequestManager.getInstance().endSession();
    }

}
