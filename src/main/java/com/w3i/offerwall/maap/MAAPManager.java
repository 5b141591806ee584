package com.w3i.offerwall.maap;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.w3i.advertiser.NetworkConnectionManager;
import com.w3i.common.Log;
import com.w3i.common.ServerConfig;
import com.w3i.offerwall.business.OfferFull;
import com.w3i.offerwall.communication.ServerRequestManager;
import com.w3i.offerwall.enums.W3iSDKResult;
import com.w3i.offerwall.listeners.OnInterstitialDownloadComplete;
import com.w3i.offerwall.manager.SDKResultManager;
import com.w3i.offerwall.manager.SessionManager;
import com.w3i.offerwall.manager.SharedPreferenceManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Static holder for MAAP ad state. At most one banner instance is cached, and each listener is
 * kept in a single static field. A newer request therefore replaces an older request's listener,
 * and every finished HttpThread clears both.
 */
public class MAAPManager {
	
	public static final String EXTRA_URL = "url";

	////////// Member Fields //////////

	private static int interstitialTheme = -1;
	/**
	 * A theme of -1 is sent as ThemeId=-1 until setBannerTheme or setInterstitialTheme is called.
	 */
	private static int bannerTheme = -1;
	private static OfferFull featuredOffer = null; 
	static OnInterstitialDownloadComplete interstitialListener;
	static BannerCreated bannerListener;
	
	// store the instance for easy access by activities
	private static NonIncentedBanner bannerInstance = null;
	
	// optional client override, cleared after each request
	private static HttpClient client = null;
	
	// Handler Messages
	private final static int MSG_BANNER_SUCCESS = 342332;
	/**
	 * Each code also records the request kind. HttpThread keeps it in handlerMessage to pick the
	 * listener to fail, so every code must differ from the others and from MSG_FAIL.
	 */
	private final static int MSG_BANNER_SUCCESS_SHOW = 3424222;
	private final static int MSG_INTERSTITIAL_SUCCESS_SHOW = 32133;
	private final static int MSG_INTERSTITIAL_SUCCESS_STORE = 3424332;
	private final static int MSG_FAIL = 663242;

    ////////// Member Methods //////////
	
	/**
	 * @param context
	 *            A context for accessing resources
	 * @return true if a banner was created, else false
	 */
	public static boolean createBanner(Context context, BannerCreated listener) {
		
		// This overload shows the banner as soon as it loads.
		return MAAPManager.createBanner(context, listener, true);
		
	}
	
	/**
	 * @param context
	 *            A context for accessing resources
	 * @return true if a banner was created, else false
	 */
	public static boolean createBanner(Context context, BannerCreated listener, boolean isAutoShow) {
		

		// If we already have an instance of the banner, return it, otherwise
		// create new
		if (bannerInstance == null) {

			// Without a session or a connection, this starts a session so a later call can
			// succeed. It then reports a null banner and a failed action and returns false.
			if (SessionManager.hasSession()
					&& NetworkConnectionManager.getInstance(context)
							.isConnected()) {

				bannerListener = listener;
				// The constructor starts the download thread. The banner arrives later through the
				// handler, so true here means loading has started, not that a banner exists.
				new HttpThread(MAAPManager.generateUrl(
						SessionManager.getSessionId(), "Banner", bannerTheme),
						isAutoShow? MSG_BANNER_SUCCESS_SHOW:MSG_BANNER_SUCCESS,context);
				
				return true;

			} else {

				SessionManager.createSession();
				if (listener != null) {
					listener.bannerCreated(null);
				}
				SDKResultManager
						.actionFailed(W3iSDKResult.TYPE_NON_INCENTED_BANNER);
			}
		} else {
			
			//Banner already created. Return it
			if (listener != null) {
				// The cached banner is returned whatever isAutoShow says, and its visibility is
				// left unchanged.
				listener.bannerCreated(bannerInstance);
			}
			return true;
		}
		return false;

	}

	/**
	 * @return the instance of the created banner; null if none was created
	 */
	public static NonIncentedBanner getBanner() {
		return bannerInstance;
	}
	
	// called when the banner should be destroyed
	public static void destroyBanner() {
		if (bannerInstance != null) {
			bannerInstance.destroy();
			// Clearing the reference makes the next createBanner download a fresh banner.
			bannerInstance = null;
		}
	}

	/**
	 * Try to prepare an interstitial
	 * @param context active context
	 * @param onOfferDownloadedListener listener to call when finished
	 * @param autoStartSession true if the interstitial should start when ready
	 * @return true if interstitial is loading, false if unsuccessful
	 */
	public static boolean createInterstitial(Context context,
			OnInterstitialDownloadComplete onOfferDownloadedListener,
			boolean autoStartSession) {
		// The listener is stored before the connectivity check so the failure branch below can
		// notify it.
		interstitialListener = onOfferDownloadedListener;

		if (NetworkConnectionManager.getInstance(context).isConnected()
				&& SessionManager.hasSession()) {
			
			new HttpThread(MAAPManager.generateUrl(
					SessionManager.getSessionId(), "Interstitial", interstitialTheme),
					autoStartSession?MSG_INTERSTITIAL_SUCCESS_SHOW:MSG_INTERSTITIAL_SUCCESS_STORE,context);
			
			return true;
		} else {
			SessionManager.createSession();
			
			if(interstitialListener != null) {
				interstitialListener.downloadComplete(false);
				interstitialListener = null;
			}
			SDKResultManager
					.actionFailed(W3iSDKResult.TYPE_NON_INCENTED_INTERSTITIAL);
		}

		return false;
	}
	
	public static boolean showPendingInterstitial(Context context) {
			
		try{
			
			SharedPreferenceManager prefs = new SharedPreferenceManager();
			String url = prefs.loadInterstitialUrl();
			String html = prefs.loadInterstitialBody();
			
			// Both the URL and the body must be stored. If either is missing, the call counts as a
			// failure.
			if(url == null || html == null) {
				Log.w("MAAPManager: No interstitial data stored.");
			} else {
			
				Intent i = new Intent(context, NonIncentedInterstitialActivity.class);
				i.putExtra("InterstitialUrl", url);
				i.putExtra("InterstitialHtmlData", html);
				context.startActivity(i);
				
				// The stored data is cleared only after startActivity returns, so a stored
				// interstitial is shown at most once. If the launch throws, the data is kept.
				prefs.clearInterstitialData();
				
				return true;
				
			}
			
		} catch (Exception e) {
			Log.e("MAAPManager: Exception caught in showPendingInterstitial", e);
		}
		
		SDKResultManager.actionFailed(W3iSDKResult.TYPE_NON_INCENTED_INTERSTITIAL);
		return false;
		
	}
	
	/**
	 * builds the ad request url for the given ad type and theme
	 * @param sessionId unique session id
	 * @param adType ad request type
	 * @param theme theme id
	 * @return url
	 */
	private static String generateUrl(long sessionId, String adType, int theme) {
		// Example: sessionId 42, adType "Banner" and theme -1 give
		// "MaapApi/GetFeaturedOffer.aspx?SessionId=42&AdUnitId=Banner&ThemeId=-1" before
		// applyConfiguration.
		String url = ServerConfig.applyConfiguration("MaapApi/GetFeaturedOffer.aspx?SessionId="+sessionId+"&AdUnitId="+adType+"&ThemeId="+theme);		
		Log.i("MAAPManager: generated url = "+url); 
		return url;
	}
	
	// Request to the server to get featured offer
	public static void showFeaturedOffer(Context context){
		ServerRequestManager.getInstance().getMAAPFeaturedOffer(context);
	}
	
	// Set the featured offer as per server response
	public static void setFeaturedOffer(OfferFull offer) {
		featuredOffer = offer;
	}
	
	public static OfferFull getFeaturedOffer() {
		return featuredOffer;
	}
	
	/**
	 * set the theme to use as an interstitial
	 */
	public static void setInterstitialTheme(int theme) {
		interstitialTheme = theme;
	}

	/**
	 * set the theme to use as an in-content banner
	 */
	public static void setBannerTheme(int theme) {
		bannerTheme = theme;
	}
	
	static class HttpThread implements Runnable {
		 
	    private String url;
	    private Context context;
	    private String htmlData;
	    int handlerMessage;

	    // handles bringing data back to the UI
	    private Handler handler = new Handler() { 
	    	
	    	// recognizes the desired operation and calls the appropriate method
	        public void handleMessage(Message msg) {
	            // msg.what is either the code given to the constructor, which means success, or
	            // MSG_FAIL.
	            switch (msg.what) {
	            case MSG_INTERSTITIAL_SUCCESS_STORE:
	            	storeInterstitial();
	            	break;
	            case MSG_INTERSTITIAL_SUCCESS_SHOW:
	            	interstitialSuccess();
	            	break;
	            case MSG_BANNER_SUCCESS_SHOW:
	            	bannerSuccess(true);
	            	break;
	            case MSG_BANNER_SUCCESS:
	            	bannerSuccess(false);
	            	break;
	            case MSG_FAIL:
	            	failListeners();
	            	clean();
	            default:
	                break;
	            }
	        }
	        
	        // failed for whatever reason
	        private void failListeners() {
	        	
	        	Integer adType = W3iSDKResult.TYPE_INVALID;
	        	
	        	// determine the ad type and call any listeners that haven't reported yet
	        	switch (handlerMessage) {
				// msg.what is MSG_FAIL at this point, so the request kind comes from
				// handlerMessage.
				case MSG_INTERSTITIAL_SUCCESS_SHOW:
				case MSG_INTERSTITIAL_SUCCESS_STORE:
					adType = W3iSDKResult.TYPE_NON_INCENTED_INTERSTITIAL;
					if(interstitialListener != null) {
						interstitialListener.downloadComplete(false);
					}
					break;
				case MSG_BANNER_SUCCESS_SHOW:
				case MSG_BANNER_SUCCESS:
					adType = W3iSDKResult.TYPE_NON_INCENTED_BANNER;
					if(bannerListener != null) {
						bannerListener.bannerCreated(null);
					}
					break;
				default:
					break;
				}
	        	SDKResultManager.actionFailed(adType);
	        }
	    };
	    
	    // called after banner loads
	    final void bannerSuccess(boolean visible) {

	    	try {
	    	
				// we have html data. create a custom webview
				if(bannerListener != null) {
					
					// create a banner
					NonIncentedBanner banner = new NonIncentedBanner(
							this.context);
					
					banner.loadDataWithBaseURL(this.url, this.htmlData,
							"text/html", "UTF-8", null);
					// This must come after the data is loaded. NonIncentedBanner forces GONE until
					// setLoaded marks it loaded.
					banner.setLoaded(visible);

					// store instance
					MAAPManager.bannerInstance = banner;
					
					// give to listener
					MAAPManager.bannerListener.bannerCreated(banner);

				}

				// Listeners are released only after delivery, so each request notifies its
				// listener once.
				clean();
	    	} catch (Exception e) {
	    		Log.e("MAAPManager: Exception caught in bannerSuccess", e);
	    		SDKResultManager.actionFailed(W3iSDKResult.TYPE_NON_INCENTED_BANNER);
	    	}
			
	    }
	    
	    // called when interstitial displays
	    final void interstitialSuccess() {
	    	
	    	try{
	    	
				Intent i = new Intent(this.context, NonIncentedInterstitialActivity.class);
				i.putExtra("InterstitialUrl", this.url);
				i.putExtra("InterstitialHtmlData", this.htmlData);
				
				this.context.startActivity(i);
	
				// The listener hears true only after the activity launch has been requested.
				if(MAAPManager.interstitialListener != null) {
					MAAPManager.interstitialListener.downloadComplete(true);
				}
	
				clean();
	    	} catch (Exception e) {
	    		Log.e("MAAPManager: Exception caught in interstitialSuccess", e);
	    		SDKResultManager.actionFailed(W3iSDKResult.TYPE_NON_INCENTED_INTERSTITIAL);
	    	}
	    }
	    
	    // called when interstitial is meant to be stored
	    final void storeInterstitial(){
	    	
	    	try{
	    	
	    		SharedPreferenceManager prefs = new SharedPreferenceManager();
	    		// The stored data is what showPendingInterstitial reads back later.
	    		prefs.storeInterstitial(this.url, this.htmlData);
	    		
	    		if(MAAPManager.interstitialListener != null) {
					MAAPManager.interstitialListener.downloadComplete(true);
	    		}
	    		
	    		clean();
	    	} catch (Exception e) {
	    		Log.e("MAAPManager: Exception caught in storeInterstitial", e);
	    		SDKResultManager.actionFailed(W3iSDKResult.TYPE_NON_INCENTED_INTERSTITIAL);
	    	}
	    	
	    }
	    
	    // clean up class references
	    final void clean() {
	    	// Dropping the context and handler keeps the finished request from holding an
	    	// Activity. Both static listeners are nulled, including one set by a newer request.
	    	this.context = null;
	        this.handler = null;
	        
	        MAAPManager.bannerListener = null;
			MAAPManager.interstitialListener = null;
	    }
	 
	    // calls the thread
	    HttpThread(String url, int handlerMessage, Context context) {
	    	// This constructor always starts a background thread. With useThread false, the caller
	    	// must invoke run() itself.
	    	this(url, handlerMessage, context, true);
	    }
	    
	    HttpThread(String url, int handlerMessage, Context context, boolean useThread) {
	    	this.url = url;
	        this.context = context;
	        this.handlerMessage = handlerMessage;
	 
	        if(useThread) {
		        Thread thread = new Thread(this);
		        thread.start();
	        }
	    }
	    
	 
	    // this is what the thread actually does to get the html data
	    public void run() {
	    
	    	// A client placed in MAAPManager.client serves a single request, because the finally
	    	// block resets it. Later requests create a DefaultHttpClient.
	    	HttpClient httpClient = MAAPManager.client;
	    	
	    	try {
	    		
	    		// create new client if needed
	    		if(httpClient == null) httpClient = new DefaultHttpClient();
	    		
	    		// set the user agent to the default client so no mobile css is loaded
	    		HttpGet getRequest = new HttpGet(this.url);
	    		httpClient.getParams().setParameter("http.useragent", "Apache-HttpClient/UNAVAILABLE (java 1.4)");

				HttpResponse response = httpClient.execute(getRequest);

				// Any status of 400 or above logs the body and posts MSG_FAIL.
				if (response.getStatusLine().getStatusCode() >= 400) {
					Log.e("HttpThread: Error while downloading the Banner content. Status code "
							+ response.getStatusLine().getStatusCode());
					Log.e("HttpThread: Content - "
							+ convertStreamToString((response.getEntity()
									.getContent())));
					this.handler.sendEmptyMessage(MSG_FAIL);
					return;
				}

				Header[] headers = response.getAllHeaders();
				String contentType = null;

				// Header names are case-insensitive in HTTP; the first "Content-Type" header wins.
				for (Header h : headers) {
					if (h.getName().equalsIgnoreCase("Content-Type")) {
						contentType = h.getValue();
						break;
					}
				}

				// Only a text/html body leads to success. Plain text and every other type post
				// MSG_FAIL.
				if (contentType.contains("text/plain")) {
					Log.e("HttpThread: The content is plain text.");
					Log.i("HttpThread: content - "
							+ convertStreamToString((response.getEntity()
									.getContent())));
					this.handler.sendEmptyMessage(MSG_FAIL);
					return;

				} else if (contentType.contains("text/html")) {

					HttpEntity entity = response.getEntity();

					// The body is read before the message is posted, so the handler always sees
					// htmlData set.
					this.htmlData = convertStreamToString(entity.getContent());

					this.handler.sendEmptyMessage(handlerMessage);
					entity.consumeContent();

					Log.i("HttpThread: The content is html.");
					Log.i("HttpThread: content - " + this.htmlData);

				} else {
					Log.e("HttpThread: The content is in invalid format. "+ contentType);
					this.handler.sendEmptyMessage(MSG_FAIL);
					return;
				}

			} catch (Exception e) {
				Log.e("HttpThread: URL: "+this.url);
				Log.e("HttpThread: Unexpected exception caught while trying to download Banner content",
						e);

				if (this.handler != null)
					this.handler.sendEmptyMessage(MSG_FAIL);

			} finally {
				MAAPManager.client = null;
			}
	    }
	    
	    /**
	     * @param is The stream to convert to a string
	     * @return a string version of the stream
	     */
		public String convertStreamToString(InputStream is) {
		
			try{
			
			// A null stream yields an empty string.
			if(is == null) return "";
			
		    Writer writer = new StringWriter();
		 
		    char[] buffer = new char[1024];
		    try {
		        // The body is decoded as UTF-8 whatever charset the response declares, reading
		        // 1024 chars at a time.
		        Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		        int n;
		        while ((n = reader.read(buffer)) != -1) 
		            writer.write(buffer, 0, n);
		    } finally {
		        // The stream is closed even if reading throws. Any exception returns "" through
		        // the outer catch.
		        is.close();
		    }
		    
		    return writer.toString();
		    
			} catch (Exception ex) {
				Log.e("MAAPManager.convertStreamToString(): exception caught.", ex);
				return "";
			}
			
		}
	    
	} // end thread
	
} // end class
