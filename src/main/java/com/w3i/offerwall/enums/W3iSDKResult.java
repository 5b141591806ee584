package com.w3i.offerwall.enums;

/**
 * An enum for W3i SDK action status. Possible statuses are:
 * <br> <b>ACTION_COMPLETE:</b> User downloads an app.
 * <br> <b>LEAVING_APPLICATION:</b> User clicks on a banner, or closes the OfferWall, user clicks Learn More button in FeaturedAlert
 * <br> <b>ACTION_FAILED:</b> OfferWall cannot be shown due to internet connection or any other reasons.
 * 
 */
public enum W3iSDKResult {
	
	ACTION_COMPLETE,
	LEAVING_APPLICATION,
	ACTION_FAILED;
	
	/**
	 * @param action - int value of {@link W3iSDKResult} enum
	 * @return string expression of {@link W3iSDKResult} enum
	 */
	public static String getActionName(Integer action) {
		// The switch unboxes action, so a null argument throws NullPointerException instead of
		// returning "Invalid action".
		switch (action) {
			
			case TYPE_INCENTED_NATIVE_OFFERWALL:
				return "Incented native offerwall";
				
			case TYPE_INCENTED_WEB_OFFERWALL:
				return "Incented Web Offerwall";
				
			case TYPE_INCENTED_FEATURED_ALERT:
				return "Incented Featured Alert";
				
			case TYPE_INCENTED_FEATURED_INTERSTITIAL:
				return "Incented Featured Interstitial";
				
			case TYPE_INCENTED_BANNER:
				return "Incented Banner";
				
			case TYPE_NON_INCENTED_WEB_OFFERWALL:
				return "Non-Incented Web Offerwall";
				
			case TYPE_NON_INCENTED_INTERSTITIAL:
				return "Non-Incented Interstitial";
				
			case TYPE_NON_INCENTED_BANNER:
				return "Non-Incented Banner";
			
			case TYPE_NON_INCENTED_FEATURED_ALERT:
				return "Non-Incented Featured Alert";
				
			case TYPE_CURRENCY_DIALOG:
				return "Currency Redemption";
				
			case TYPE_RATE_APP:
				return "Rate app";
				
			case TYPE_UPGRADE_APP:
				return "Upgrade app";

			// TYPE_INVALID (0) and any value not listed here fall through to this branch.
			default:
				return "Invalid action";
		}
	}
	
	/**
	 * @param ordinal
	 * @return W3iSDKResult action at given ordinal value
	 */
	public static W3iSDKResult valueOf(int ordinal) {
		// Ordinals follow declaration order: ACTION_COMPLETE is 0, LEAVING_APPLICATION is 1 and
		// ACTION_FAILED is 2. Any other int returns null, and reordering the constants changes
		// this mapping.
		for (int i = 0; i < W3iSDKResult.values().length; i++) {
			if (W3iSDKResult.values()[i].ordinal() == ordinal) {
				return W3iSDKResult.values()[i];
			}
		}
		return null;
	}
	
	/**
	 * These display-type codes are independent of the enum ordinals. They serve as case labels
	 * above and are passed to SDKResultManager, so each value must stay distinct.
	 */
	public static final int TYPE_INVALID 						= 0;
	public static final int TYPE_INCENTED_NATIVE_OFFERWALL 		= 1;
	public static final int TYPE_INCENTED_WEB_OFFERWALL 		= 2;
	public static final int TYPE_INCENTED_FEATURED_ALERT 		= 3;
	public static final int TYPE_INCENTED_BANNER 				= 4;
	public static final int TYPE_NON_INCENTED_WEB_OFFERWALL 	= 5;
	public static final int TYPE_NON_INCENTED_INTERSTITIAL 		= 6;
	public static final int TYPE_NON_INCENTED_BANNER 			= 7;
	public static final int TYPE_NON_INCENTED_FEATURED_ALERT 	= 8;
	public static final int TYPE_CURRENCY_DIALOG 				= 9;
	public static final int TYPE_RATE_APP 						= 10;
	public static final int TYPE_UPGRADE_APP					= 11;
	public static final int TYPE_INCENTED_FEATURED_INTERSTITIAL	= 12;
}
