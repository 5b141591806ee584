/*
 * The constructor builds the whole view tree and sets it as the content: a title with the reward
 * text and close button, a hidden progress indicator, a horizontally scrolling offer row, and a
 * row of dots. addOffer adds a card tagged with its offer, and removeOffer finds the card again by
 * that tag. The dots are rebuilt after every added or removed card and on every scroll of the row.
 * The offer listener is read at tap time, so it may be set before or after offers are added.
 */
package com.w3i.offerwall.dialogs.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.w3i.offerwall.business.CTAOffer;
import com.w3i.offerwall.custom.views.CustomImageView;
import com.w3i.offerwall.custom.views.CustomProgressBar;
import com.w3i.offerwall.manager.DensityManager;
import com.w3i.offerwall.manager.DialogManager;
import com.w3i.offerwall.theme.ThemeElementTypes;
import com.w3i.offerwall.theme.ThemeManager;

import java.util.List;

/**
 * The dialog after a watched video: congratulations with the redeemed reward, then a row of
 * offers (icon, name, short message) with a dot per offer showing where the row is scrolled,
 * a progress indicator and a close button.
 */
public class CTADialog extends Dialog {

	/**
	 * Hears a tap on an offer.
	 */
	public interface OnOfferClickedListener {
		public void onClick(CTAOffer offer);
	}

	private final LinearLayout offerRow;
	private final LinearLayout dots;
	private final HorizontalScrollView scroll;
	private final TextView reward;
	private final CustomProgressBar progress;
	private final ImageButton close;
	/**
	 * The card width in pixels, used both to size each card and to map the scroll position to a
	 * dot.
	 */
	private final int offerWidth;
	private OnOfferClickedListener onOfferClickedListener;

	public CTADialog(Context context) {
		super(context);
		// Android needs window features requested before setContentView, which comes last in this
		// constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int padding = DensityManager.getDIP(context, 10);
		offerWidth = DensityManager.getDIP(context, 160);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);
		ThemeManager.setViewBackground(root, ThemeElementTypes.VIDEO_ACTION_DIALOG_BACKGROUND);

		LinearLayout title = new LinearLayout(context);
		title.setGravity(Gravity.CENTER_VERTICAL);
		ThemeManager.setViewBackground(title, ThemeElementTypes.VIDEO_ACTION_DIALOG_TITLE_BACKGROUND);
		LinearLayout titleTexts = new LinearLayout(context);
		titleTexts.setOrientation(LinearLayout.VERTICAL);
		TextView congratulations = DialogManager.text(context, "Congratulations!", ThemeElementTypes.VIDEO_ACTION_DIALOG_TITLE_CONGRATULATIONS_TEXT_COLOR, true);
		congratulations.setTextSize(18);
		titleTexts.addView(congratulations);
		// The reward text starts empty and is filled by setRedeemedBalance.
		reward = DialogManager.text(context, null, ThemeElementTypes.VIDEO_ACTION_DIALOG_TITLE_REWARD_TEXT_COLOR, false);
		titleTexts.addView(reward);
		title.addView(titleTexts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		close = DialogManager.closeButton(context, ThemeElementTypes.VIDEO_ACTION_DIALOG_CLOSE_BUTTON_BACKGROUND);
		int closeSize = DensityManager.getDIP(context, 32);
		title.addView(close, new LinearLayout.LayoutParams(closeSize, closeSize));
		root.addView(title);

		progress = new CustomProgressBar(context);
		// GONE takes no space, so the row moves up until startProgress makes the indicator
		// visible.
		progress.setVisibility(View.GONE);
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(closeSize, closeSize);
		progressParams.gravity = Gravity.CENTER_HORIZONTAL;
		root.addView(progress, progressParams);

		scroll = new HorizontalScrollView(context);
		offerRow = new LinearLayout(context);
		scroll.addView(offerRow);
		root.addView(scroll);

		dots = new LinearLayout(context);
		dots.setGravity(Gravity.CENTER_HORIZONTAL);
		dots.setPadding(0, padding / 2, 0, 0);
		ThemeManager.setViewBackground(dots, ThemeElementTypes.VIDEO_ACTION_DIALOG_SCROLLBAR_BACKGROUND);
		root.addView(dots, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Every scroll change rebuilds the dots, so the selected dot follows the row.
		scroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
			@Override
			public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				updateDots();
			}
		});
		setContentView(root);
	}

	public void setOnOfferClickedListener(OnOfferClickedListener listener) {
		onOfferClickedListener = listener;
	}

	public void setOnCloseListener(View.OnClickListener listener) {
		close.setOnClickListener(listener);
	}

	/**
	 * Shows the reward the watched video redeemed.
	 */
	public void setRedeemedBalance(String name, String amount) {
		// For example, name "coins" and amount "50" show as "You earned 50 coins".
		reward.setText("You earned " + amount + " " + name);
	}

	public void addOffers(List<CTAOffer> offers) {
		// The offers are added in list order, and the dots are rebuilt once for each card.
		for (CTAOffer offer : offers) {
			addOffer(offer);
		}
	}

	public void addOffer(final CTAOffer offer) {
		Context context = getContext();
		int padding = DensityManager.getDIP(context, 5);
		LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setGravity(Gravity.CENTER_HORIZONTAL);
		view.setPadding(padding, padding, padding, padding);
		// The tag is what removeOffer searches for. findViewWithTag compares with equals, so
		// offers that are equal match the first such card.
		view.setTag(offer);
		ThemeManager.setViewBackground(view, ThemeElementTypes.VIDEO_ACTION_DIALOG_OFFER_BACKGROUND);
		CustomImageView icon = new CustomImageView(context);
		icon.setImageFromInternet(offer.getSmallIconUrl());
		int iconSize = DensityManager.getDIP(context, 48);
		view.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
		view.addView(text(offer.getDisplayName(), ThemeElementTypes.VIDEO_ACTION_DIALOG_OFFER_NAME_TEXT_COLOR, true));
		view.addView(text(offer.getShortMessage(), ThemeElementTypes.VIDEO_ACTION_DIALOG_OFFER_DESCRIPTION_TEXT_COLOR, false));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener field is read on each tap, so a listener set later still hears taps
				// on earlier cards.
				if (onOfferClickedListener != null) {
					onOfferClickedListener.onClick(offer);
				}
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(offerWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Each card gets a 5 dip margin on both sides in addition to its fixed width.
		params.setMargins(padding, 0, padding, 0);
		offerRow.addView(view, params);
		updateDots();
	}

	private TextView text(String text, ThemeElementTypes color, boolean bold) {
		TextView view = DialogManager.text(getContext(), text, color, bold);
		view.setGravity(Gravity.CENTER_HORIZONTAL);
		return view;
	}

	public void removeOffer(CTAOffer offer) {
		View view = offerRow.findViewWithTag(offer);
		// An offer with no card changes nothing, and the dots are kept as they are.
		if (view != null) {
			offerRow.removeView(view);
			updateDots();
		}
	}

	/**
	 * One dot per offer; the dot of the first offer in view is the selected one.
	 */
	private void updateDots() {
		Context context = getContext();
		int count = offerRow.getChildCount();
		// For example, with a card width of 320 px, a scroll of 700 px gives 700/320 = 2, so the
		// third dot is selected. The min keeps the index at the last dot: with 3 cards and a
		// scroll of 1500 px, 4 becomes 2. The max(…, 1) guards the division.
		int selected = Math.min(scroll.getScrollX() / Math.max(offerWidth, 1), count - 1);
		int size = DensityManager.getDIP(context, 8);
		// The dots are rebuilt from nothing each time. With no cards, count is 0, the selected
		// index is -1 and no dot is added.
		dots.removeAllViews();
		for (int i = 0; i < count; i++) {
			View dot = new View(context);
			ThemeManager.setViewBackground(dot, (i == selected) ? ThemeElementTypes.VIDEO_ACTION_DIALOG_SCROLLBAR_SELECTED_BACKGROUND
					: ThemeElementTypes.VIDEO_ACTION_DIALOG_SCROLLBAR_EMPTY_BACKGROUND);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(size / 2, 0, size / 2, 0);
			dots.addView(dot, params);
		}
	}

	public void startProgress() {
		// This only shows the indicator; stopProgress hides it again and gives its space back.
		progress.setVisibility(View.VISIBLE);
	}

	public void stopProgress() {
		progress.setVisibility(View.GONE);
	}
}
