package com.w3i.offerwall.interfaces;

import android.view.View;

import com.w3i.offerwall.business.GetOfferHistoryResponseData;
import com.w3i.offerwall.manager.ItemManager;

/**
 * Provides methods to work with IHistoryList
 * 
 */
public interface IHistoryList {
	
	/**
	 * Binds Load More with history list
	 * @param onLoadMore onClick action listener
	 */
	public void setOnLoadMore(View.OnClickListener onLoadMore);
	
	/**
	 * @param transactionHistoryManager history list manager containing list of offers to be displayed
	 */
	public void loadHistory(ItemManager<GetOfferHistoryResponseData> transactionHistoryManager);
	
	/**
	 * If failed to load more offers, disable loadmore button and
	 * show Network error message
	 */
	public void loadMoreFailed();
	
	/**
	 * Releases memory
	 */
	public void release();
	
	/**
	 * @param show true to show the progress indicator, false to hide it
	 */
	public void showProgress(boolean show);
}
