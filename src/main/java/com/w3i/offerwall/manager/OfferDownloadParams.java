package com.w3i.offerwall.manager;

import com.w3i.offerwall.business.OfferFull;

/**
 * Which page of qualified offers to ask for, and the list its offers join.
 */
public class OfferDownloadParams {

	private final String currencyId;
	private final int pageSize;
	private final ItemManager<OfferFull> offers;

	/**
	 * @param currencyId the currency the offers' rewards are given in
	 * @param pageSize the number of offers per page
	 * @param offers the offers so far; the next page is the one after them
	 */
	public OfferDownloadParams(String currencyId, int pageSize, ItemManager<OfferFull> offers) {
		this.currencyId = currencyId;
		this.pageSize = pageSize;
		this.offers = offers;
	}

	public String getCurrencyId() {
		return currencyId;
	}

	public int getPageSize() {
		return pageSize;
	}

	public ItemManager<OfferFull> getOffers() {
		return offers;
	}
}
