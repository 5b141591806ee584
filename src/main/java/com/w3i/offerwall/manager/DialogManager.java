package com.w3i.offerwall.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.w3i.common.Log;
import com.w3i.offerwall.W3iClickListenerBase;
import com.w3i.offerwall.business.GetFeaturedOfferResponseData;
import com.w3i.offerwall.business.OfferFull;
import com.w3i.offerwall.communication.ServerRequestManager;
import com.w3i.offerwall.custom.views.CustomImageView;
import com.w3i.offerwall.enums.W3iSDKResult;
import com.w3i.offerwall.theme.ThemeElementTypes;
import com.w3i.offerwall.theme.ThemeManager;

import java.util.List;

/**
 * Shows the SDK's dialogs: rate or upgrade my app, the featured offer and the redeem messages.
 */
public class DialogManager {

	private static DialogManager instance;

	private DialogManager() {
	}

	public static synchronized DialogManager getInstance() {
		if (instance == null) {
			instance = new DialogManager();
		}
		return instance;
	}

	/**
	 * @return the element's drawable, or its colour when the theme has no drawable for it
	 */
	public static Drawable themed(ThemeElementTypes type) {
		Drawable drawable = ThemeManager.getDrawable(type);
		return (drawable != null) ? drawable : new ColorDrawable(ThemeManager.getColor(type));
	}

	/**
	 * @return a button background that shows the pressed element while it is pressed
	 */
	public static Drawable buttonBackground(ThemeElementTypes normal, ThemeElementTypes pressed) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, themed(pressed));
		states.addState(new int[0], themed(normal));
		return states;
	}

	/**
	 * Shows the rate my app or upgrade my app dialog. Its button opens the app's market page and
	 * reports that the user leaves the app; both buttons and Back tell the listener.
	 */
	public void showRateUpgradeDialog(final Activity activity, Drawable icon, String title, String message, String buttonText,
			final String packageName, final W3iClickListenerBase clickListener, final int type, final int actionId) {
		new AlertDialog.Builder(activity).setIcon(icon).setTitle(title).setMessage(message)
				.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new ActivityManager().moveToMarket(activity, "market://details?id=" + packageName, type);
						SDKResultManager.userLeavesApp(type);
						if (clickListener != null) {
							clickListener.onClick(actionId);
						}
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (clickListener != null) {
							clickListener.onCancel(actionId);
						}
					}
				}).show();
	}

	/**
	 * Shows the featured offer in a dialog (type 3).
	 */
	public void showFeaturedOfferDialog(Activity activity, GetFeaturedOfferResponseData data) {
		showFeaturedOfferDialog(activity, data.getTitle(), data.getOffer(), W3iSDKResult.TYPE_INCENTED_FEATURED_ALERT, false);
	}

	/**
	 * Shows the featured offer full screen (type 12).
	 */
	public void showFeaturedOfferInterstitial(Activity activity, GetFeaturedOfferResponseData data) {
		showFeaturedOfferDialog(activity, data.getTitle(), data.getOffer(), W3iSDKResult.TYPE_INCENTED_FEATURED_INTERSTITIAL, true);
	}

	/**
	 * Shows an offer with its icon, name and short message. Proceed opens the offer description
	 * when the offer has a full conversion message, else records the click and opens its
	 * redirect URL; close and Back report the action complete.
	 */
	public void showFeaturedOfferDialog(final Activity activity, String title, final OfferFull offer, final int type, boolean fullScreen) {
		LinearLayout body = new LinearLayout(activity);
		body.setOrientation(LinearLayout.HORIZONTAL);
		body.setGravity(Gravity.CENTER_VERTICAL);
		CustomImageView icon = new CustomImageView(activity);
		icon.setImageFromInternet(offer.getSmallIconUrl());
		int iconSize = DensityManager.getDIP(activity, 48);
		body.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
		LinearLayout texts = new LinearLayout(activity);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(iconSize / 4, 0, 0, 0);
		texts.addView(text(activity, offer.getDisplayName(), ThemeElementTypes.FEATURED_DIALOG_OFFER_NAME_TEXT_COLOR, true));
		texts.addView(text(activity, offer.getShortConversionActionMessage(), ThemeElementTypes.FEATURED_DIALOG_OFFER_DESCRIPTION_TEXT_COLOR, false));
		body.addView(texts);

		final Dialog dialog = buildDialog(activity, fullScreen, (title == null) ? "Featured Offer" : title, body, "Proceed",
				new ThemeElementTypes[] { ThemeElementTypes.FEATURED_DIALOG_BACKGROUND, ThemeElementTypes.FEATURED_DIALOG_TITLE_TEXT_COLOR,
						ThemeElementTypes.FEATURED_DIALOG_CLOSE_BUTTON_BACKGROUND, ThemeElementTypes.FEATURED_DIALOG_OFFER_BACKGROUND,
						ThemeElementTypes.FEATURED_DIALOG_PROCEED_BUTTON_BACKGROUND_NORMAL, ThemeElementTypes.FEATURED_DIALOG_PROCEED_BUTTON_BACKGROUND_PRESSED,
						ThemeElementTypes.FEATURED_DIALOG_PROCEED_BUTTON_TEXT_COLOR });
		dialog.findViewById(ID_BUTTON).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (offer.hasFullConvertionActionMessage()) {
					new ActivityManager().startOfferDescriptionActivity(activity, offer, type);
				} else {
					ServerRequestManager.getInstance().saveOfferClick(activity, offer, type);
				}
			}
		});
		dialog.findViewById(ID_CLOSE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				SDKResultManager.actionComplete(type);
			}
		});
		dialog.show();
	}

	/**
	 * Shows the server's messages and violations; closing the dialog reports the action complete.
	 */
	public void showMessagesDialog(Context context, List<String> messages, List<String> violations, final int type) {
		StringBuilder text = new StringBuilder();
		for (String message : messages) {
			text.append(message).append('\n');
		}
		for (String violation : violations) {
			text.append(violation).append('\n');
		}
		try {
			final Dialog dialog = buildDialog(context, false, "Messages",
					text(context, text.toString().trim(), ThemeElementTypes.MESSAGE_DIALOG_BODY_TEXT_COLOR, false), "OK",
					new ThemeElementTypes[] { ThemeElementTypes.MESSAGE_DIALOG_BACKGROUND, ThemeElementTypes.MESSAGE_DIALOG_TITLE_TEXT_COLOR,
							ThemeElementTypes.MESSAGE_DIALOG_CLOSE_BUTTON_BACKGROUND, ThemeElementTypes.MESSAGE_DIALOG_BODY_BACKGROUND,
							ThemeElementTypes.MESSAGE_DIALOG_OK_BUTTON_BACKGROUND_NORMAL, ThemeElementTypes.MESSAGE_DIALOG_OK_BUTTON_BACKGROUND_PRESSED,
							ThemeElementTypes.MESSAGE_DIALOG_OK_BUTTON_TEXT_COLOR });
			View.OnClickListener close = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			};
			dialog.findViewById(ID_BUTTON).setOnClickListener(close);
			dialog.findViewById(ID_CLOSE).setOnClickListener(close);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					SDKResultManager.actionComplete(type);
				}
			});
			dialog.show();
		} catch (Exception e) {
			Log.e("DialogManager: cannot show the messages dialog", e);
			SDKResultManager.actionComplete(type);
		}
	}

	/** Id of the action button of the dialogs buildDialog makes */
	public static final int ID_BUTTON = 7301;
	/** Id of the close button of the dialogs buildDialog makes */
	public static final int ID_CLOSE = 7302;

	/**
	 * @return a TextView with the text in the element's colour
	 */
	public static TextView text(Context context, String text, ThemeElementTypes color, boolean bold) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(ThemeManager.getColor(color));
		if (bold) {
			view.setTypeface(Typeface.DEFAULT_BOLD);
		}
		return view;
	}

	/**
	 * @return a close button with the element's background
	 */
	public static ImageButton closeButton(Context context, ThemeElementTypes background) {
		ImageButton close = new ImageButton(context);
		close.setContentDescription("Close");
		ThemeManager.setViewBackground(close, background);
		return close;
	}

	/**
	 * Builds a dialog: a title with a close button, the body, and one action button.
	 * 
	 * @param types background, title colour, close button, body background, button normal, button
	 *            pressed and button text colour
	 */
	private Dialog buildDialog(Context context, boolean fullScreen, String title, View body, String buttonText, ThemeElementTypes[] types) {
		PublisherSharedDataManager.checkTheme();
		Dialog dialog = fullScreen ? new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen) : new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		int padding = DensityManager.getDIP(context, 10);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);
		ThemeManager.setViewBackground(root, types[0]);

		LinearLayout top = new LinearLayout(context);
		top.setGravity(Gravity.CENTER_VERTICAL);
		TextView titleView = text(context, title, types[1], true);
		titleView.setTextSize(18);
		top.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		ImageButton close = closeButton(context, types[2]);
		close.setId(ID_CLOSE);
		int closeSize = DensityManager.getDIP(context, 32);
		top.addView(close, new LinearLayout.LayoutParams(closeSize, closeSize));
		root.addView(top);

		body.setPadding(padding, padding, padding, padding);
		ThemeManager.setViewBackground(body, types[3]);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
		params.setMargins(0, padding, 0, padding);
		if (!fullScreen) {
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		root.addView(body, params);

		Button button = new Button(context);
		button.setId(ID_BUTTON);
		button.setText(buttonText);
		button.setTextColor(ThemeManager.getColor(types[6]));
		button.setBackgroundDrawable(buttonBackground(types[4], types[5]));
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
		root.addView(button, buttonParams);

		dialog.setContentView(root);
		return dialog;
	}
}
