package com.w3i.offerwall.listeners;

import com.w3i.offerwall.business.CTAOffer;

import java.util.List;

/**
 * Hears the CTA offers of a video offer.
 */
public interface OnGetCTAOffersCompletedListener {

	public void onCompletion(boolean isSuccessful, List<CTAOffer> offers);
}
