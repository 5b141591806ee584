/*
 * Builds the offer wall's scrolling list by hand from the offers held in a shared ItemManager.
 * Offers are appended one at a time into horizontal row layouts, one per row in list mode or two
 * in grid mode, so the views in the rows always number the offers shown.
 * loadOffersFromOfferManager uses that count to add only offers that arrived since its last call,
 * and scrollToOffer maps an offer index back to its row. Below the rows sit a progress indicator
 * and, while more pages exist, a load more button.
 */
package com.w3i.offerwall.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.w3i.offerwall.business.OfferFull;
import com.w3i.offerwall.communication.ServerRequestManager;
import com.w3i.offerwall.custom.views.CustomImageView;
import com.w3i.offerwall.custom.views.CustomProgressBar;
import com.w3i.offerwall.custom.views.ScrollingTextView;
import com.w3i.offerwall.enums.W3iSDKResult;
import com.w3i.offerwall.interfaces.IOfferContainer;
import com.w3i.offerwall.manager.ActivityManager;
import com.w3i.offerwall.manager.DensityManager;
import com.w3i.offerwall.manager.DialogManager;
import com.w3i.offerwall.manager.ItemManager;
import com.w3i.offerwall.manager.OfferClickManager;
import com.w3i.offerwall.theme.ThemeElementTypes;
import com.w3i.offerwall.theme.ThemeManager;

/**
 * The offer wall's list: each offer shows its icon, name, short message and reward, in rows of
 * one (list) or two (grid), with a load more button after them while the server has more.
 */
public class OfferList extends ScrollView implements IOfferContainer {

	/** Height of one offer, in dp */
	public static final int OFFER_HEIGHT = 100;

	/**
	 * Shared with the activity, which fills it page by page; this view only reads it.
	 */
	private final ItemManager<OfferFull> offers;
	private final LinearLayout rows;
	private final CustomProgressBar progress;
	private Button loadMore;
	/**
	 * Read when each offer is added, so changing it later leaves rows already built as they are;
	 * scrollToOffer reads its current value.
	 */
	private boolean grid = false;
	/**
	 * Set by loadOffersFromOfferManager and attached to offers that have both a video URL and an
	 * action URL.
	 */
	private View.OnClickListener rewardVideoListener;

	/**
	 * A tap on an offer without a video: the description when it has a full conversion message,
	 * else the click is recorded and its redirect URL opened.
	 */
	private final View.OnClickListener onOfferClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// OfferwallActivity.onResume unlocks clicks again, so a second tap before the launched
			// screen returns is ignored.
			if (!OfferClickManager.isClickEnabled()) {
				return;
			}
			OfferClickManager.disableClick();
			OfferFull offer = (OfferFull) v.getTag();
			if (offer.hasFullConvertionActionMessage()) {
				new ActivityManager().startOfferDescriptionActivity(getContext(), offer, W3iSDKResult.TYPE_INCENTED_NATIVE_OFFERWALL);
			} else {
				ServerRequestManager.getInstance().saveOfferClick(getContext(), offer, W3iSDKResult.TYPE_INCENTED_NATIVE_OFFERWALL);
			}
		}
	};

	/**
	 * @param offers the offers this list shows
	 */
	public OfferList(Context context, ItemManager<OfferFull> offers) {
		super(context);
		this.offers = offers;
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		content.addView(rows);
		progress = new CustomProgressBar(context);
		progress.setVisibility(GONE);
		int size = DensityManager.getDIP(context, 48);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		content.addView(progress, params);
		addView(content);
		ThemeManager.setViewBackground(this, ThemeElementTypes.OFFERWALL_OFFERLIST_BACKGROUND);
	}

	/**
	 * Each row's child count is its number of offers; for example, grid rows holding 2, 2 and 1
	 * give 5.
	 */
	private int countOffers() {
		int count = 0;
		for (int i = 0; i < rows.getChildCount(); i++) {
			count += ((ViewGroup) rows.getChildAt(i)).getChildCount();
		}
		return count;
	}

	@Override
	public void addOffer(int position, boolean isRewardVideoLoaded) {
		Context context = getContext();
		OfferFull offer = offers.getItems().get(position);
		int columns = grid ? 2 : 1;
		// The last row is reused while it has room: in grid mode the third offer opens a new row
		// and the fourth fills its second slot.
		LinearLayout row = (rows.getChildCount() == 0) ? null : (LinearLayout) rows.getChildAt(rows.getChildCount() - 1);
		if (row == null || row.getChildCount() >= columns) {
			row = new LinearLayout(context);
			// Every row gets the fixed OFFER_HEIGHT, which getOffersPerScreen relies on to count
			// rows per screen.
			rows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityManager.getDIP(context, OFFER_HEIGHT)));
		}
		int padding = DensityManager.getDIP(context, 5);
		LinearLayout view = new LinearLayout(context);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setPadding(padding, padding, padding, padding);
		// The tag carries the offer to whichever click listener is chosen below.
		view.setTag(offer);
		ThemeManager.setViewBackground(view, ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_BACKGROUND);
		CustomImageView icon = new CustomImageView(context);
		icon.setImageFromInternet(offer.getSmallIconUrl());
		int iconSize = DensityManager.getDIP(context, 48);
		view.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(padding, 0, 0, 0);
		TextView name = new ScrollingTextView(context);
		name.setTypeface(Typeface.DEFAULT_BOLD);
		name.setText(offer.getDisplayName());
		name.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_TITLE_TEXT_COLOR));
		texts.addView(name);
		texts.addView(DialogManager.text(context, offer.getShortConversionActionMessage(), ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_DESCRIPTON_TEXT_COLOR, false));
		// With no reward the line stays empty; otherwise it reads as the amount, a space, then the
		// reward's display name.
		String reward = (offer.getReward() == null) ? "" : offer.getReward().getAmount() + " " + offer.getReward().getDisplayName();
		texts.addView(DialogManager.text(context, reward, ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_REWARD_TEXT_COLOR, false));
		view.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		view.setOnClickListener(isRewardVideoLoaded ? rewardVideoListener : onOfferClicked);
		// Width 0 with weight 1 lets the two offers of a grid row share the width equally.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		params.setMargins(padding, padding, padding, padding);
		row.addView(view, params);
	}

	@Override
	public void addLoadMore(View.OnClickListener loadMoreListener) {
		// Created once and placed in the ScrollView's only child, after the progress indicator;
		// later calls only swap its listener.
		if (loadMore == null) {
			loadMore = new Button(getContext());
			loadMore.setText("Load more");
			((ViewGroup) getChildAt(0)).addView(loadMore);
		}
		loadMore.setOnClickListener(loadMoreListener);
	}

	@Override
	public void removeLoadMore() {
		if (loadMore != null) {
			((ViewGroup) getChildAt(0)).removeView(loadMore);
			// Dropping the reference makes the next addLoadMore build and attach a new button.
			loadMore = null;
		}
	}

	@Override
	public void scrollToOffer(final int index) {
		int columns = grid ? 2 : 1;
		// Integer division finds the row: offer 5 is in row 2 in grid mode and in row 5 in list
		// mode.
		final int row = index / columns;
		// Posted so the scroll runs after newly added rows are laid out and have their top
		// positions; a row that does not exist by then is skipped.
		post(new Runnable() {
			@Override
			public void run() {
				if (row < rows.getChildCount()) {
					smoothScrollTo(0, rows.getChildAt(row).getTop());
				}
			}
		});
	}

	@Override
	public void release() {
		clear();
		// Drops the activity's listener so this view no longer refers to it.
		rewardVideoListener = null;
	}

	@Override
	public void clear() {
		rows.removeAllViews();
		removeLoadMore();
	}

	@Override
	public void showProgress() {
		progress.setVisibility(VISIBLE);
	}

	@Override
	public void hideProgress() {
		progress.setVisibility(GONE);
	}

	@Override
	public void showInGrid(boolean grid) {
		this.grid = grid;
	}

	@Override
	public boolean isGridView() {
		return grid;
	}

	/**
	 * Adds the offers of the offer manager that the list does not show yet; a video offer starts
	 * its video through the given listener.
	 */
	@Override
	public void loadOffersFromOfferManager(View.OnClickListener rewardVideoListener) {
		this.rewardVideoListener = rewardVideoListener;
		// Starting at the number already shown adds only the new offers; this matches as long as
		// the list shows the manager's first offers in order.
		for (int i = countOffers(); i < offers.getItems().size(); i++) {
			OfferFull offer = offers.getItems().get(i);
			// An offer counts as a video offer only when it has both a video URL and an action
			// URL.
			addOffer(i, offer.getVideoUrl() != null && offer.getActionUrl() != null);
		}
	}

	@Override
	public int getOffersPerScreen(int screenWidth, int screenHeight) {
		// Rows that fit the height, at least one: 1920 pixels with 300-pixel rows give 6, which a
		// grid doubles to 12. The width is not used.
		int rowsPerScreen = Math.max(screenHeight / DensityManager.getDIP(getContext(), OFFER_HEIGHT), 1);
		return rowsPerScreen * (grid ? 2 : 1);
	}
}
