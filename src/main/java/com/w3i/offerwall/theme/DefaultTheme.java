/*
 * Supplies the stock look for the offer wall, dialogs and video screens: initialize fills a table
 * from element to asset filename and a set of fixed colors, then marks the theme ready through the
 * base class. Drawables are not loaded up front; getDrawable looks up the element's filename,
 * loads that image from the app's assets on first request and caches it in the base class, so
 * later calls skip the asset read. Subclasses can swap filenames with addFilename after
 * initialization, and release empties the filename table along with the base class's colors and
 * drawables.
 */
package com.w3i.offerwall.theme;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.w3i.offerwall.manager.ImageService;
import com.w3i.offerwall.manager.PublisherSharedDataManager;

public class DefaultTheme extends Theme {
	/**
	 * Created lazily by the first getDrawable call that has to read an asset, then kept for the
	 * object's whole life, including across release.
	 */
	protected ImageService imageService;
	/**
	 * Maps an element's enum ordinal to its asset filename; an element with no entry here gets no
	 * drawable from this class unless one was stored directly with setDrawable.
	 */
	protected SparseArray<String> backgroundFilenames;

	/**
	 * The base constructor runs first and creates the color and drawable maps; only the filename
	 * map is made here, and it stays empty until initialize runs.
	 */
	public DefaultTheme() {
		super();
		backgroundFilenames = new SparseArray<String>();
	}
	
	/**
	 * Filenames and colors are filled before super.initialize, so by the time isInitialized
	 * reports true all defaults are in place; a repeat call just overwrites the same entries.
	 */
	public void initialize() {
		initFilenames();
		initColors();
		super.initialize();
	}	
	
	// Loads the drawable from assets on first use and caches it in the theme.
	@Override
	public Drawable getDrawable(ThemeElementTypes elementType) {
		// A drawable already cached, or one set directly by a caller, takes precedence over the
		// asset file.
		Drawable background = super.getDrawable(elementType);
		if(background == null) {
			// Example: for OFFERWALL_TOPBAR_BACKGROUND this finds header_bg_landscape_high.png; an
			// element absent from the table yields null, and the method returns null without
			// touching assets.
			String filename = backgroundFilenames.get(elementType.ordinal());
			if(filename != null) {
				if(imageService == null) {
					imageService = new ImageService();
				}
				// Needs PublisherSharedDataManager to hold a context already. Whatever the load
				// returns is stored, and SparseArray.get gives null both for a missing key and for
				// a stored null, so a null result leads to another load attempt on the next call.
				background = imageService.loadDrawableFromAssets(PublisherSharedDataManager.getContext(), filename);
				setDrawable(elementType, background);
			}
		}
		return background;
	}

	/**
	 * Several elements share a file (cta_close_x2.png backs three close buttons), but each element
	 * is keyed on its own ordinal, so each one triggers its own load call and gets its own cache
	 * entry.
	 */
	private void initFilenames() {
		addFilename(ThemeElementTypes.OFFERWALL_TOPBAR_BUTTON_NORMAL_BACKGROUND, "topbar_button_medium_normal.9.png");
		addFilename(ThemeElementTypes.OFFERWALL_TOPBAR_BUTTON_PUSHED_BACKGROUND, "topbar_button_medium_pressed.9.png");
		addFilename(ThemeElementTypes.OFFERWALL_TOPBAR_CLOSE_BACKGROUND, "close_button.png");
		addFilename(ThemeElementTypes.OFFERWALL_TOPBAR_BACKGROUND, "header_bg_landscape_high.png");
		addFilename(ThemeElementTypes.OFFERWALL_SORTINGBAR_DROPDOWN_BACKGROUND, "dropdown_medium.9.png");
		addFilename(ThemeElementTypes.OFFERWALL_SORTINGBAR_BACKGROUND, "sort_bg_landscape_high.png");
		addFilename(ThemeElementTypes.OFFERWALL_BOTTOMBAR_SUPPORT_BACKGROUND, "help_btn.png");
		addFilename(ThemeElementTypes.OFFERWALL_BOTTOMBAR_BACKGROUND, "powered_by_BG.png");
		addFilename(ThemeElementTypes.OFFERWALL_PULL_TO_LOAD_MORE_VISIBLE_BACKGROUND, "pull_to_load_more_visible_medium.9.png");
		addFilename(ThemeElementTypes.OFFERWALL_PULL_TO_LOAD_MORE_ARROW_BACKGROUND, "arrow-down.png");
		addFilename(ThemeElementTypes.FEATURED_DIALOG_BACKGROUND, "cta_dialog_bg.9.png");
		addFilename(ThemeElementTypes.FEATURED_DIALOG_CLOSE_BUTTON_BACKGROUND, "cta_close_x2.png");
		addFilename(ThemeElementTypes.FEATURED_DIALOG_OFFER_BACKGROUND, "cta_offer_bg_x2.png");
		addFilename(ThemeElementTypes.FEATURED_DIALOG_PROCEED_BUTTON_BACKGROUND_NORMAL, "cta_dialog_button.9.png");
		addFilename(ThemeElementTypes.FEATURED_DIALOG_PROCEED_BUTTON_BACKGROUND_PRESSED, "cta_dialog_button_down.9.png");

		addFilename(ThemeElementTypes.MESSAGE_DIALOG_BACKGROUND, "cta_dialog_bg.png");
		addFilename(ThemeElementTypes.MESSAGE_DIALOG_CLOSE_BUTTON_BACKGROUND, "cta_close_x2.png");
		addFilename(ThemeElementTypes.MESSAGE_DIALOG_BODY_BACKGROUND, "cta_offer_bg.png");
		addFilename(ThemeElementTypes.MESSAGE_DIALOG_OK_BUTTON_BACKGROUND_NORMAL, "cta_dialog_button.9.png");
		addFilename(ThemeElementTypes.MESSAGE_DIALOG_OK_BUTTON_BACKGROUND_PRESSED, "cta_dialog_button_down.9.png");
		
		addFilename(ThemeElementTypes.PROGRESS_BAR_IMAGE, "spinner_black_76.png");
		addFilename(ThemeElementTypes.OFFERWALL_OFFER_DESCRIPTION_PROCEED_BUTTON_BACKGROUND,"click_here_btn.png");
		addFilename(ThemeElementTypes.OFFERWALL_OFFER_DESCRIPTION_SEPARATOR,"line.png");

		addFilename(ThemeElementTypes.VIDEO_PLAYER_CLOSE_BUTTON_BACKGROUND,"close_button.png");
		addFilename(ThemeElementTypes.VIDEO_PLAYER_PROGRESS_BACKGROUND_WATCHED,"progress_bar_progress.9.png");
		addFilename(ThemeElementTypes.VIDEO_PLAYER_PROGRESS_BACKGROUND_EMPTY,"progress_bar_empty.9.png");
		addFilename(ThemeElementTypes.VIDEO_PLAYER_PROGRESS_BACKGROUND_BUFFERED,"progress_bar_buffer.9.png");
		
		addFilename(ThemeElementTypes.VIDEO_ACTION_DIALOG_OFFER_BACKGROUND,"cta_offer_bg_x2.png");
		addFilename(ThemeElementTypes.VIDEO_ACTION_DIALOG_SCROLLBAR_SELECTED_BACKGROUND,"cta_dot-active@2x.png");
		addFilename(ThemeElementTypes.VIDEO_ACTION_DIALOG_SCROLLBAR_EMPTY_BACKGROUND,"cta_dot-inactive@2x.png");
		addFilename(ThemeElementTypes.VIDEO_ACTION_DIALOG_CLOSE_BUTTON_BACKGROUND,"cta_close_x2.png");
		addFilename(ThemeElementTypes.VIDEO_ACTION_DIALOG_BACKGROUND,"cta_dialog_bg.9.png");
		
	}

	/**
	 * Keyed by ordinal, so a second call for the same element replaces the earlier filename, which
	 * is how the small-screen theme substitutes its assets; it does not evict a drawable already
	 * cached for that element.
	 */
	protected void addFilename(ThemeElementTypes elementType, String filename) {
		backgroundFilenames.put(elementType.ordinal(), filename);
	}
	
	
	/**
	 * Colors are stored as packed ARGB ints in the base class; any element without an entry here
	 * reads back as null from getColor, so callers have to handle a missing color.
	 */
	private void initColors() {
		setColor(ThemeElementTypes.OFFERWALL_TOPBAR_BUTTON_NORMAL_TEXT_COLOR, Color.WHITE);
		setColor(ThemeElementTypes.OFFERWALL_TOPBAR_BUTTON_PUSHED_TEXT_COLOR, Color.WHITE);
		setColor(ThemeElementTypes.OFFERWALL_TOPBAR_TITLE_TEXT_COLOR, Color.WHITE);

		setColor(ThemeElementTypes.OFFERWALL_SORTINGBAR_LABEL_TEXT_COLOR, Color.BLACK);
		setColor(ThemeElementTypes.OFFERWALL_SORTINGBAR_DROPDOWN_TEXT_COLOR, Color.BLACK);

		setColor(ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_BACKGROUND, Color.WHITE);
		setColor(ThemeElementTypes.OFFERWALL_OFFERLIST_BACKGROUND, Color.WHITE);
		setColor(ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_DESCRIPTON_TEXT_COLOR, Color.BLACK);
		setColor(ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_TITLE_TEXT_COLOR, Color.BLACK);
		setColor(ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_REWARD_TEXT_COLOR, Color.BLACK);
		setColor(ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_PRICE_TEXT_COLOR, Color.GRAY);

		setColor(ThemeElementTypes.OFFERWALL_BOTTOMBAR_PRIVACY_TEXT_COLOR, Color.WHITE);
		setColor(ThemeElementTypes.OFFERWALL_BOTTOMBAR_W3i_LOGO_TEXT_COLOR, Color.WHITE);

		setColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_COMPLETE_BACKGROUND_NORMAL, Color.GREEN);
		// Opaque light green, paler than the Color.GREEN used for the normal state.
		setColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_COMPLETE_BACKGROUND_PRESSED, Color.rgb(157, 255, 157));
		setColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_COMPLETE_BACKGROUND_DISABLED,Color.LTGRAY);
		setColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_PENDING_DESCRIPTION_TEXT_COLOR, Color.BLACK);
		setColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_PENDING_CLICKDATE_TEXT_COLOR, Color.GRAY);
		setColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_PENDING_STATUS_TEXT_COLOR, Color.GRAY);
		setColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_PENDING_TITLE_TEXT_COLOR, Color.BLACK);
		setColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_PENDING_REWARD_TEXT_COLOR, Color.rgb(255, 132, 132));
		setColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_UNKNOWN_DESCRIPTION_TEXT_COLOR, Color.LTGRAY);
		setColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_UNKNOWN_CLICKDATE_TEXT_COLOR, Color.LTGRAY);
		setColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_UNKNOWN_STATUS_TEXT_COLOR, Color.LTGRAY);
		setColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_UNKNOWN_TITLE_TEXT_COLOR, Color.LTGRAY);
		setColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_UNKNOWN_REWARD_TEXT_COLOR, Color.LTGRAY);
		setColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_VERIFIED_DESCRIPTION_TEXT_COLOR, Color.BLACK);
		setColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_VERIFIED_CLICKDATE_TEXT_COLOR, Color.GRAY);
		setColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_VERIFIED_STATUS_TEXT_COLOR, Color.GRAY);
		setColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_VERIFIED_TITLE_TEXT_COLOR, Color.BLACK);
		setColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_VERIFIED_REWARD_TEXT_COLOR, Color.GRAY);
		setColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_EXPIRED_DESCRIPTION_TEXT_COLOR, Color.LTGRAY);
		setColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_EXPIRED_CLICKDATE_TEXT_COLOR, Color.LTGRAY);
		setColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_EXPIRED_STATUS_TEXT_COLOR, Color.GRAY);
		setColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_EXPIRED_TITLE_TEXT_COLOR, Color.LTGRAY);
		setColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_EXPIRED_REWARD_TEXT_COLOR, Color.LTGRAY);
		setColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_COMPLETE_BUTTON_TEXT_COLOR, Color.BLACK);
		setColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_UNKNOWN_BACKGROUND, Color.WHITE);
		setColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_PENDING_BACKGROUND, Color.rgb(255, 201, 14));
		setColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_EXPIRED_BACKGROUND, Color.LTGRAY);
		setColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_VERIFIED_BACKGROUND, Color.GREEN);
		setColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_BACKGROUND, Color.WHITE);
		
		// Alpha 255 with hue 180, saturation 0.01 and value 0.94 gives an opaque near-white gray
		// of about (238, 240, 240), barely tinted toward cyan.
		setColor(ThemeElementTypes.OFFERWALL_PULL_TO_LOAD_MORE_INVISIBLE_BACKGROUND, Color.HSVToColor(255, new float[]{180, 0.01f, 0.94f}));
		setColor(ThemeElementTypes.OFFERWALL_PULL_TO_LOAD_MORE_TEXT_COLOR, Color.rgb(203, 203, 204));

		setColor(ThemeElementTypes.FEATURED_BANNER_BACKGROUND, Color.WHITE);
		setColor(ThemeElementTypes.FEATURED_BANNER_OFFER_DESCRIPTION_TEXT_COLOR, Color.BLACK);
		setColor(ThemeElementTypes.FEATURED_BANNER_OFFER_TITLE_TEXT_COLOR, Color.BLACK);
		
		setColor(ThemeElementTypes.FEATURED_DIALOG_TITLE_TEXT_COLOR, Color.WHITE);
		setColor(ThemeElementTypes.FEATURED_DIALOG_PROCEED_BUTTON_TEXT_COLOR, Color.BLACK);
		setColor(ThemeElementTypes.FEATURED_DIALOG_OFFER_NAME_TEXT_COLOR, Color.WHITE);
		setColor(ThemeElementTypes.FEATURED_DIALOG_OFFER_DESCRIPTION_TEXT_COLOR, Color.WHITE);
		
		setColor(ThemeElementTypes.MESSAGE_DIALOG_TITLE_TEXT_COLOR, Color.WHITE);
		setColor(ThemeElementTypes.MESSAGE_DIALOG_BODY_TEXT_COLOR, Color.WHITE);
		setColor(ThemeElementTypes.MESSAGE_DIALOG_OK_BUTTON_TEXT_COLOR, Color.BLACK);

		setColor(ThemeElementTypes.OFFERWALL_OFFER_DESCRIPTION_BACKGROUND,Color.WHITE);
		setColor(ThemeElementTypes.OFFERWALL_OFFER_DESCRIPTION_OFFER_TITLE_TEXT_COLOR,Color.BLACK);
		setColor(ThemeElementTypes.OFFERWALL_OFFER_DESCRIPTION_SHOR_MESSAGE_TEXT_COLOR,Color.BLACK);

		setColor(ThemeElementTypes.VIDEO_PLAYER_PROGRESS_DURATION_TEXT_COLOR,Color.WHITE);
		setColor(ThemeElementTypes.VIDEO_PLAYER_PROGRESS_ELAPSED_TEXT_COLOR,Color.WHITE);
		
		setColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_TITLE_CONGRATULATIONS_TEXT_COLOR,Color.WHITE);
		// argb with alpha 255 is equivalent to rgb; the result is an opaque light bluish gray.
		setColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_TITLE_REWARD_TEXT_COLOR,Color.argb(255, 208, 213, 221));
		// Transparent means no fill is painted, so whatever lies behind the title and the
		// scrollbar shows through.
		setColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_TITLE_BACKGROUND,Color.TRANSPARENT);
		setColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_SCROLLBAR_BACKGROUND,Color.TRANSPARENT);
		setColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_OFFER_NAME_TEXT_COLOR,Color.WHITE);
		setColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_OFFER_DESCRIPTION_TEXT_COLOR,Color.WHITE);
	}

	/**
	 * Filenames are cleared first, then the base clears colors and cached drawables and resets the
	 * flag; afterwards getDrawable returns null for every element until initialize runs again. The
	 * ImageService instance is kept.
	 */
	public void release() {
		backgroundFilenames.clear();
		super.release();
	}
	
}
