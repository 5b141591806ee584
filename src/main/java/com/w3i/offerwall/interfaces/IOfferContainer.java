package com.w3i.offerwall.interfaces;

import android.view.View;

/**
 * Provides methods to work with IOfferContainer.
 * 
 */
public interface IOfferContainer {

	/**
	 * Add offer to the list, based on given view type
	 *  
	 * @param position position of the offer in the list of offers being loaded
	 * @param isRewardVideoLoaded indicate if Reward video is loaded or not
	 */
	public void addOffer(int position, boolean isRewardVideoLoaded);
	
	/**
	 * Add LoadMore button to the list after the last item
	 * @param loadMoreListener onclick listener for the LoadMore
	 */
	public void addLoadMore(View.OnClickListener loadMoreListener);
	
	/**
	 * Remove LoadMore button if no more offer is qualified from server
	 */
	public void removeLoadMore();
	
	/**
	 * @param index position of the offer in list
	 */
	public void scrollToOffer(int index);
	
	/**
	 * Releases memory
	 */
	public void release();
	
	public void clear();
	
	/**
	 * show and position in center of the parent view
	 */
	public void showProgress();

	/**
	 * hide the progress bar
	 */
	public void hideProgress();

	/**
	 * @param grid true to show the view as a grid, as a list otherwise 
	 */
	public void showInGrid(boolean grid);
	
	/**
	 * @return true if presently showing in grid
	 */
	public boolean isGridView();
	
	/**
	 * load all offers from offer manager in this offer container
	 * @param rewardVideoListener 
	 */
	public void loadOffersFromOfferManager(final View.OnClickListener rewardVideoListener);
	
	/**
	 * The caller passes in the screen width and height, so the count depends on those arguments
	 * and not on the container's current size.
	 */
	public int getOffersPerScreen(int screenWidth, int screenHeight);
}
