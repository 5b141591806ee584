/*
 * Shows one offer's details before the user commits to it, with the layout built in code. The
 * offer is handed over through the static setOffer before the activity starts. onCreate copies it
 * into the instance, so a later setOffer cannot change the offer this screen acts on. While the
 * screen lives it flags itself open in SDKResultManager, and onDestroy clears that flag. The
 * proceed button passes the offer and the launch type from the intent to
 * ServerRequestManager.saveOfferClick, then closes the screen.
 */
package com.w3i.offerwall.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.w3i.offerwall.business.OfferBasic;
import com.w3i.offerwall.business.OfferFull;
import com.w3i.offerwall.communication.ServerRequestManager;
import com.w3i.offerwall.custom.views.CustomImageView;
import com.w3i.offerwall.enums.W3iSDKResult;
import com.w3i.offerwall.manager.ActivityManager;
import com.w3i.offerwall.manager.DensityManager;
import com.w3i.offerwall.manager.DialogManager;
import com.w3i.offerwall.manager.PublisherSharedDataManager;
import com.w3i.offerwall.manager.SDKResultManager;
import com.w3i.offerwall.theme.ThemeElementTypes;
import com.w3i.offerwall.theme.ThemeManager;

/**
 * The offer description: the offer's icon, name, short message and full conversion message,
 * with a proceed button that records the click and opens its redirect URL.
 */
public class OfferDescriptionActivity extends Activity {

	/** The offer ActivityManager hands over; offers are not parcelable */
	private static OfferBasic nextOffer;

	/**
	 * The offer this screen shows and reports, fixed once in onCreate.
	 */
	private OfferBasic offer;

	/**
	 * Must be called before the activity starts; the value stays until the next call, so each
	 * start reads whatever offer was set last.
	 */
	public static void setOffer(OfferBasic offer) {
		nextOffer = offer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		offer = nextOffer;
		// With no handed-over offer there is nothing to show, so the activity closes before it
		// flags itself open or builds any view.
		if (offer == null) {
			finish();
			return;
		}
		SDKResultManager.setOfferDescriptionOpen(true);
		PublisherSharedDataManager.checkTheme();
		// Falls back to the incentive offer wall type when the intent carries none; the proceed
		// button reports the click with this type.
		final int type = getIntent().getIntExtra(ActivityManager.EXTRA_TYPE, W3iSDKResult.TYPE_INCENTED_NATIVE_OFFERWALL);
		int padding = DensityManager.getDIP(this, 10);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);
		ThemeManager.setViewBackground(root, ThemeElementTypes.OFFERWALL_OFFER_DESCRIPTION_BACKGROUND);

		CustomImageView icon = new CustomImageView(this);
		icon.setImageFromInternet(offer.getSmallIconUrl());
		int iconSize = DensityManager.getDIP(this, 48);
		root.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
		TextView name = DialogManager.text(this, offer.getDisplayName(), ThemeElementTypes.OFFERWALL_OFFER_DESCRIPTION_OFFER_TITLE_TEXT_COLOR, true);
		name.setTextSize(18);
		root.addView(name);
		root.addView(DialogManager.text(this, offer.getShortConversionActionMessage(), ThemeElementTypes.OFFERWALL_OFFER_DESCRIPTION_SHOR_MESSAGE_TEXT_COLOR, false));

		View separator = new View(this);
		ThemeManager.setViewBackground(separator, ThemeElementTypes.OFFERWALL_OFFER_DESCRIPTION_SEPARATOR);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityManager.getDIP(this, 2));
		params.setMargins(0, padding, 0, padding);
		root.addView(separator, params);

		ScrollView scroll = new ScrollView(this);
		// Only an OfferFull carries a full conversion message; any other offer gets null text
		// here.
		String full = (offer instanceof OfferFull) ? ((OfferFull) offer).getFullConversionActionMessage() : null;
		scroll.addView(DialogManager.text(this, full, ThemeElementTypes.OFFERWALL_OFFER_DESCRIPTION_SHOR_MESSAGE_TEXT_COLOR, false));
		// Height 0 with weight 1 gives the scroll area whatever height the other views leave, so a
		// long message scrolls while the button stays on screen.
		root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		Button proceed = new Button(this);
		proceed.setText("Proceed");
		ThemeManager.setViewBackground(proceed, ThemeElementTypes.OFFERWALL_OFFER_DESCRIPTION_PROCEED_BUTTON_BACKGROUND);
		proceed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServerRequestManager.getInstance().saveOfferClick(getApplicationContext(), offer, type);
				finish();
			}
		});
		root.addView(proceed);
		setContentView(root);
	}

	@Override
	protected void onDestroy() {
		SDKResultManager.setOfferDescriptionOpen(false);
		super.onDestroy();
	}
}
