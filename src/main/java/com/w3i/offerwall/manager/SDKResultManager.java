package com.w3i.offerwall.manager;

import android.os.Handler;
import android.os.Message;

import com.w3i.common.Log;
import com.w3i.offerwall.enums.W3iSDKResult;

/**
 * This manager allows to fire the result of a SDK operation by a callback to
 * publisher.
 * 
 * Most of the results are sent delayed in order to give time to be processed,
 * meaning that this will give other managers the ability to reject if someone
 * attempts to open another SDK activity with a delay as well.
 */
public class SDKResultManager {

    /**
     * Standard time in milliseconds to be delayed in order to give time to be
     * processed
     */
    public static final long STANDARD_DELAY = 1000;

    /** Delay for server request operations */
    public static final long REQUESTS_DELAY = STANDARD_DELAY * 5;

    /** Whether Native Offerwall is open */
    private static boolean nativeOfferwallOpen = false;

    /** Whether Web Offerwall is open */
    private static boolean webOfferwallOpen = false;

    /** Whether Offer Description is open */
    private static boolean offerDescriptionOpen = false;

    /** Whether History is open */
    private static boolean historyOpen = false;

    /** Whether Interstitial is open */
    private static boolean interstitialOpen = false;

    /** Whether Complex Video is open */
    private static boolean complexVideoOpen = false;

    /**
     * Handler for delayed callback actions
     */
    private static final Handler handler = new Handler() {
        // The handler is created without a Looper, so it binds to the looper of the thread that
        // initialises this class, and every delayed result is delivered on that thread. Each
        // message carries the action type in what and the result ordinal in arg1, which only the
        // failure log uses. arg2 is 1 when an open SDK activity should suppress the result, and
        // obj holds the W3iSDKResult.
        @Override
        public void handleMessage(final Message msg) {
            // Removal runs when a message comes due, so the first delayed result for an action
            // type wins and all others still queued for that type are dropped. For example, an
            // ACTION_COMPLETE due after 1000 ms discards a LEAVING_APPLICATION queued for 5000 ms.
            try {
                // remove messages by type, so that only this one can be active
                this.removeMessages(msg.what);

                // check whether an activity is open
                if ((msg.arg2 > 0) && isSDKActivityOpen()) {
                    // A suppressed result is not retried. The removal above has already discarded
                    // the others for this type, so nothing for it is delivered.
                    return;
                }

                // A null obj makes the switch throw, and the catch below only logs it. Only these
                // three results are dispatched; any other result posted here is dropped.
                W3iSDKResult result = (W3iSDKResult) msg.obj;
                switch (result) {
                    case ACTION_COMPLETE:
                        actionComplete(msg.what);
                        break;
                    case LEAVING_APPLICATION:
                        userLeavesApp(msg.what);
                        break;
                    case ACTION_FAILED:
                        actionFailed(msg.what);
                        break;
                    default:
                        // do nothing
                        break;
                }
            } catch (Exception e) {
                Log.e("SDKResultManager handler: Failed to handle delayed event " + W3iSDKResult.valueOf(msg.arg1)
                        + " for " + W3iSDKResult.getActionName(msg.what) + " action.");
            }

        }
    };

    /**
     * Send action complete callback
     * 
     * @param userActionType
     */
    public static void actionComplete(final Integer userActionType) {
        try {
            // A null action type means nothing is sent.
            if (userActionType == null) {
                return;
            }

            PublisherSharedDataManager.fireOnW3iSDKResult(W3iSDKResult.ACTION_COMPLETE, userActionType);
        } catch (Exception e) {
            Log.e("SDKResultManager: Execution of USER_DONE_WITH_SDK event failed. Action type " + userActionType, e);
        }
    }

    /**
     * Send action complete callback delayed
     * 
     * @param actionType
     * @param delay  
      *            delay before sending the result
     * @param checkForActivity
     *            whether the callback is dropped while an SDK activity is open
     */
    public static void actionComplete(final Integer actionType, final long delay, final boolean checkForActivity) {
        try {
            // A null action type is dropped here because unboxing it for obtainMessage would
            // throw.
            if (actionType == null) {
                return;
            }
            Message msg = handler.obtainMessage(actionType, W3iSDKResult.ACTION_COMPLETE.ordinal(),
                    checkForActivity ? 1 : 0, W3iSDKResult.ACTION_COMPLETE);
            // The delay is in milliseconds, e.g. STANDARD_DELAY is 1000 and REQUESTS_DELAY is 5 ×
            // 1000 = 5000.
            handler.sendMessageDelayed(msg, delay);

        } catch (Exception e) {
            Log.e("SDKResultManager: Execution of USER_DONE_WITH_SDK event failed. Action type " + actionType, e);
        }
    }

    /**
     * Send action complete callback delayed by the standard delay
     * 
     * @param actionType
     * @param checkForActivity
     *            whether the callback is dropped while an SDK activity is open
     */
    public static void actionCompleteStandardDelay(final Integer actionType, final boolean checkForActivity) {
        try {
            if (actionType == null) {
                return;
            }

            SDKResultManager.actionComplete(actionType, STANDARD_DELAY, checkForActivity);

        } catch (Exception e) {
            Log.e("SDKResultManager: Execution of USER_DONE_WITH_SDK event failed. Action type " + actionType, e);
        }
    }

    /**
     * Send user leaving app event
     * 
     * @param actionType
     */
    public static void userLeavesApp(final Integer actionType) {
        try {
            if (actionType == null) {
                return;
            }

            PublisherSharedDataManager.fireOnW3iSDKResult(W3iSDKResult.LEAVING_APPLICATION, actionType);

        } catch (Exception e) {
            Log.e("SDKResultManager: Execution of USER_LEAVES_APP event failed. Action type " + actionType, e);
        }
    }

    /**
     * Send user leaving app event delayed
     * 
     * @param actionType
     * @param delay  
      *            delay before sending the result
     * @param checkForActivity
     *            whether the callback is dropped while an SDK activity is open
     */
    public static void userLeavesApp(final Integer actionType, final long delay, final boolean checkForActivity) {
        try {
            if (actionType == null) {
                return;
            }
            Message msg = handler.obtainMessage(actionType, W3iSDKResult.LEAVING_APPLICATION.ordinal(),
                    checkForActivity ? 1 : 0, W3iSDKResult.LEAVING_APPLICATION);
            handler.sendMessageDelayed(msg, delay);

        } catch (Exception e) {
            Log.e("SDKResultManager: Execution of USER_LEAVES_APP event failed. Action type " + actionType, e);
        }
    }

    /**
     * Send generic action failed event
     * 
     * @param actionType
     */
    public static void actionFailed(final Integer actionType) {
        try {
            if (actionType == null) {
                return;
            }

            PublisherSharedDataManager.fireOnW3iSDKResult(W3iSDKResult.ACTION_FAILED, actionType);

        } catch (Exception e) {
            Log.e("SDKResultManager: Execution of ACTION_FAILED event failed. Action type " + actionType, e);
        }
    }

    /**
     * Send generic action failed event delayed
     * 
     * @param actionType
     * @param delay  
      *            delay before sending the result
     * @param checkForActivity
     *            whether the callback is dropped while an SDK activity is open
     */
    public static void actionFailed(final Integer actionType, final long delay, final boolean checkForActivity) {
        try {
            if (actionType == null) {
                return;
            }
            Message msg = handler.obtainMessage(actionType, W3iSDKResult.ACTION_FAILED.ordinal(),
                    checkForActivity ? 1 : 0, W3iSDKResult.ACTION_FAILED);
            handler.sendMessageDelayed(msg, delay);

        } catch (Exception e) {
            Log.e("SDKResultManager: Execution of ACTION_FAILED event failed. Action type " + actionType, e);
        }
    }

    /**
     * Send action result
     * 
     * @param result
     * @param actionType
     */
    public static void sendResult(final W3iSDKResult result, final Integer actionType) {
        // This fires at once with any result. There is no delay and no open-activity check, and
        // cancelCallback cannot stop it.
        try {
            if (actionType == null) {
                return;
            }

            PublisherSharedDataManager.fireOnW3iSDKResult(result, actionType);

        } catch (Exception e) {
            Log.e("SDKResultManager: Execution of " + result.toString() + " failed. Action type " + actionType, e);
        }
    }

    /**
     * Cancel callback for some type in order to be fired nether now nor after
     * any delay
     * 
     * @param actionType
     */
    public static void cancelCallback(final Integer actionType) {
        try {
            // This removes every pending delayed result for the type, whichever result it carries.
            // Results already fired or sent directly are unaffected. A null type throws on
            // unboxing and is only logged.
            handler.removeMessages(actionType);
        } catch (Exception e) {
            Log.e("SDKResultManager: Failed to cancel action type " + actionType, e);

        }
    }

    /**
     * Whether there is an activity for user interaction from the SDK open at the
     * moment
     * 
     * @return boolean
     */
    private static boolean isSDKActivityOpen() {
        // Any one flag is enough, so their order does not matter. Only the handler reads them, and
        // only for messages with arg2 set.
        if (nativeOfferwallOpen) {
            return true;
        }
        if (historyOpen) {
            return true;
        }
        if (offerDescriptionOpen) {
            return true;
        }
        if (interstitialOpen) {
            return true;
        }
        if (complexVideoOpen) {
            return true;
        }
        if (webOfferwallOpen) {
            return true;
        }

        return false;
    }

    /**
     * Set whether Native Offerwall is open
     * 
     * @param nativeOfferwallOpen
     *            boolean
     */
    public static void setNativeOfferwallOpen(final boolean nativeOfferwallOpen) {
        // A flag left true suppresses every checked delayed result until it is set back to false.
        // The five setters below follow the same rule.
        SDKResultManager.nativeOfferwallOpen = nativeOfferwallOpen;
    }

    /**
     * Set whether Web Offerwall is open
     * 
     * @param webOfferwallOpen
     *            boolean
     */
    public static void setWebOfferwallOpen(final boolean webOfferwallOpen) {
        SDKResultManager.webOfferwallOpen = webOfferwallOpen;
    }

    /**
     * Set whether offer description is open
     * 
     * @param offerDescriptionOpen
     *            boolean
     */
    public static void setOfferDescriptionOpen(final boolean offerDescriptionOpen) {
        SDKResultManager.offerDescriptionOpen = offerDescriptionOpen;
    }

    /**
     * Set whether History is open
     * 
     * @param historyOpen
     *            boolean
     */
    public static void setHistoryOpen(final boolean historyOpen) {
        SDKResultManager.historyOpen = historyOpen;
    }

    /**
     * Set whether Interstitial is open
     * 
     * @param interstitialOpen
     *            boolean
     */
    public static void setInterstitialOpen(final boolean interstitialOpen) {
        SDKResultManager.interstitialOpen = interstitialOpen;
    }

    /**
     * Set whether Complex Video is open
     * 
     * @param complexVideoOpen
     *            boolean
     */
    public static void setComplexVideoOpen(final boolean complexVideoOpen) {
        SDKResultManager.complexVideoOpen = complexVideoOpen;
    }

}
