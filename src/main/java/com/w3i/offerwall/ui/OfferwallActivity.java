/*
 * Runs the native offer wall screen, with its layout built in code. onCreate checks the network
 * and the session, then fills the currency dropdown. Choosing a currency clears the shared
 * ItemManager and asks ServerRequestManager for pages of qualified offers sized to what fits the
 * screen, which OfferList appends. A switch button toggles between the offer list and a history
 * view that loads its own pages. A failure to show the wall goes through fail, which sets a flag
 * so onDestroy does not also report completion; taps locked by an offer click are unlocked in
 * onResume.
 */
package com.w3i.offerwall.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.w3i.advertiser.NetworkConnectionManager;
import com.w3i.common.Log;
import com.w3i.common.OnTaskCompletedListener;
import com.w3i.offerwall.business.OfferFull;
import com.w3i.offerwall.business.PublisherCurrency;
import com.w3i.offerwall.communication.ServerRequestManager;
import com.w3i.offerwall.enums.W3iSDKResult;
import com.w3i.offerwall.listeners.ProcessCompleteListener;
import com.w3i.offerwall.listeners.W3iSessionListener;
import com.w3i.offerwall.manager.ActivityManager;
import com.w3i.offerwall.manager.DensityManager;
import com.w3i.offerwall.manager.DialogManager;
import com.w3i.offerwall.manager.HistoryManager;
import com.w3i.offerwall.manager.ItemManager;
import com.w3i.offerwall.manager.OfferClickManager;
import com.w3i.offerwall.manager.OfferDownloadParams;
import com.w3i.offerwall.manager.PublisherSharedDataManager;
import com.w3i.offerwall.manager.SDKResultManager;
import com.w3i.offerwall.manager.SelectedCurrencyManager;
import com.w3i.offerwall.manager.SessionManager;
import com.w3i.offerwall.manager.SharedPreferenceManager;
import com.w3i.offerwall.theme.ThemeElementTypes;
import com.w3i.offerwall.theme.ThemeManager;
import com.w3i.offerwall.util.SupportMailData;

import java.util.ArrayList;
import java.util.List;

/**
 * The native offer wall: a top bar (title, offers/history switch, close), a sorting bar with the
 * currency dropdown, the offer list or the history, and a bottom bar with the support button.
 */
public class OfferwallActivity extends Activity {

	/**
	 * Holds the offers loaded so far for the selected currency; each offer request appends to it
	 * and OfferList reads it.
	 */
	private final ItemManager<OfferFull> offers = new ItemManager<OfferFull>();
	private OfferList offerList;
	private HistoryList historyList;
	private Spinner currencies;
	private Button switchButton;
	/**
	 * Whether the history replaces the offer list; the switch button flips it.
	 */
	private boolean historyShown = false;
	/** Set when the wall could not be shown */
	private boolean failed = false;

	/** Starts the video of a video offer */
	private final View.OnClickListener onVideoOfferClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Shares the lock with OfferList's own tap listener, so only one launch starts until
			// onResume unlocks it.
			if (!OfferClickManager.isClickEnabled()) {
				return;
			}
			OfferClickManager.disableClick();
			OfferFull offer = (OfferFull) v.getTag();
			// The reward currency is whichever one the dropdown has selected at the moment of the
			// tap.
			new ActivityManager().startComplexVideoOfferActivity(OfferwallActivity.this, offer.getVideoUrl(), offer.getActionUrl(),
					SelectedCurrencyManager.getInstance().getSelectedCurrency().getId(), offer.getId(), W3iSDKResult.TYPE_INCENTED_NATIVE_OFFERWALL);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before buildLayout, which reads the stored screen size class to choose grid or
		// list.
		DensityManager.getDeviceScreenSize(this);
		PublisherSharedDataManager.checkTheme();
		// Flagged before the network check, so even a start that fails is paired with the reset in
		// onDestroy.
		SDKResultManager.setNativeOfferwallOpen(true);
		// Without a connection no view is built and the wall closes at once, reported as failed.
		if (!NetworkConnectionManager.getInstance(this).isConnected()) {
			fail();
			return;
		}
		setContentView(buildLayout());
		// An existing session skips the server round trip; otherwise the dropdown is filled only
		// once the new session exists.
		if (SessionManager.hasSession()) {
			showCurrencies();
		} else {
			SessionManager.createSession(new W3iSessionListener() {
				@Override
				public void createSessionCompleted(boolean hasSession, boolean offerwallEnabled, long sessionId) {
					if (hasSession) {
						showCurrencies();
					} else {
						fail();
					}
				}
			});
		}
	}

	/**
	 * Reports that the wall could not be shown and closes it; it then reports nothing more.
	 */
	private void fail() {
		// Set before finish so onDestroy skips the completion report.
		failed = true;
		SDKResultManager.actionFailed(W3iSDKResult.TYPE_INCENTED_NATIVE_OFFERWALL);
		finish();
	}

	private View buildLayout() {
		int padding = DensityManager.getDIP(this, 5);
		int buttonSize = DensityManager.getDIP(this, 32);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout topBar = bar(ThemeElementTypes.OFFERWALL_TOPBAR_BACKGROUND, padding);
		TextView title = new TextView(this);
		title.setText("Offer Wall");
		title.setTextSize(18);
		title.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_TOPBAR_TITLE_TEXT_COLOR));
		topBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		switchButton = new Button(this);
		switchButton.setText("History");
		switchButton.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_TOPBAR_BUTTON_NORMAL_TEXT_COLOR));
		switchButton.setBackgroundDrawable(DialogManager.buttonBackground(ThemeElementTypes.OFFERWALL_TOPBAR_BUTTON_NORMAL_BACKGROUND,
				ThemeElementTypes.OFFERWALL_TOPBAR_BUTTON_PUSHED_BACKGROUND));
		switchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHistory(!historyShown);
			}
		});
		topBar.addView(switchButton);
		ImageButton close = DialogManager.closeButton(this, ThemeElementTypes.OFFERWALL_TOPBAR_CLOSE_BACKGROUND);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
		closeParams.setMargins(padding, 0, 0, 0);
		topBar.addView(close, closeParams);
		root.addView(topBar);

		LinearLayout sortingBar = bar(ThemeElementTypes.OFFERWALL_SORTINGBAR_BACKGROUND, padding);
		TextView label = new TextView(this);
		label.setText("Currency: ");
		label.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_SORTINGBAR_LABEL_TEXT_COLOR));
		sortingBar.addView(label);
		currencies = new Spinner(this);
		ThemeManager.setViewBackground(currencies, ThemeElementTypes.OFFERWALL_SORTINGBAR_DROPDOWN_BACKGROUND);
		sortingBar.addView(currencies, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(sortingBar);

		FrameLayout content = new FrameLayout(this);
		offerList = new OfferList(this, offers);
		DeviceScreenSize.SCREEN_SIZE size = DeviceScreenSize.deviceScreenSize;
		// Large and extra large screens show two offers per row; smaller ones show one.
		offerList.showInGrid(size == DeviceScreenSize.SCREEN_SIZE.LARGE || size == DeviceScreenSize.SCREEN_SIZE.XLARGE);
		content.addView(offerList);
		historyList = new HistoryList(this);
		ThemeManager.setViewBackground(historyList, ThemeElementTypes.OFFERWALL_HISTORYLIST_BACKGROUND);
		// Hidden until the switch button asks for the history.
		historyList.setVisibility(View.GONE);
		historyList.setOnLoadMore(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadHistoryPage();
			}
		});
		content.addView(historyList);
		root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bottomBar = bar(ThemeElementTypes.OFFERWALL_BOTTOMBAR_BACKGROUND, padding);
		bottomBar.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		Button support = new Button(this);
		support.setText("Support");
		ThemeManager.setViewBackground(support, ThemeElementTypes.OFFERWALL_BOTTOMBAR_SUPPORT_BACKGROUND);
		support.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SupportMailData().sendEmail(OfferwallActivity.this);
			}
		});
		bottomBar.addView(support);
		root.addView(bottomBar);
		return root;
	}

	private LinearLayout bar(ThemeElementTypes background, int padding) {
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setPadding(padding, padding, padding, padding);
		ThemeManager.setViewBackground(bar, background);
		return bar;
	}

	/**
	 * Fills the dropdown with the session's currencies, selects the stored choice (else the
	 * default) and loads the offers in it.
	 */
	private void showCurrencies() {
		final SelectedCurrencyManager manager = SelectedCurrencyManager.getInstance();
		final SharedPreferenceManager preferences = new SharedPreferenceManager(this);
		List<String> names = new ArrayList<String>();
		// The default is kept unless a stored name matches; if several currencies share that name,
		// the last one in the list wins.
		int selected = manager.getDefaultCurrencyIndex();
		List<PublisherCurrency> list = manager.getCurrencies();
		for (int i = 0; i < list.size(); i++) {
			names.add(list.get(i).getDisplayName());
			if (preferences.hasSelectedCurrencyName() && list.get(i).getDisplayName().equals(preferences.getSelectedCurrencyName())) {
				selected = i;
			}
		}
		// With no currencies there are no offers to ask for, so the wall fails.
		if (names.isEmpty()) {
			fail();
			return;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		currencies.setAdapter(adapter);
		// The manager's index is set before the listener is attached, so it already matches the
		// shown selection.
		manager.setSelectedCurrencyIndex(selected);
		// Passing false sets the selection without animating it.
		currencies.setSelection(selected, false);
		currencies.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Reloads only on a real change; a callback for the currency already selected,
				// such as one the spinner may send when first laid out, leaves the offers as they
				// are.
				if (position != manager.getSelectedCurrencyIndex()) {
					manager.setSelectedCurrencyIndex(position);
					// Stored by display name, which showCurrencies matches against on the next
					// start.
					preferences.storeSelectedCurrencyName(manager.getSelectedCurrency().getDisplayName());
					reloadOffers();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		reloadOffers();
	}

	/**
	 * Both the manager and the list are emptied, so the next request starts from the first offer
	 * and countOffers starts from 0.
	 */
	private void reloadOffers() {
		offers.clear();
		offerList.clear();
		loadOffersPage();
	}

	/**
	 * Asks for the next page of offers in the selected currency and adds it to the list.
	 */
	private void loadOffersPage() {
		// The number of offers before this page; if a page of 12 already shows, the list later
		// scrolls to offer 12, the first new one.
		final int first = offers.getItems().size();
		// Removed before the request so the button cannot be tapped again while this page loads.
		offerList.removeLoadMore();
		offerList.showProgress();
		// The page size is what fits the screen height, for example 6 offers in list mode or 12 in
		// a grid.
		int perPage = offerList.getOffersPerScreen(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
		String currencyId = SelectedCurrencyManager.getInstance().getSelectedCurrency().getId();
		ServerRequestManager.getInstance().getQualifiedOffers(this, new OfferDownloadParams(currencyId, perPage, offers), new ProcessCompleteListener() {
			@Override
			public void onProcessComplete(boolean success) {
				offerList.hideProgress();
				// A failed page is reported, but the wall stays open with no load more button, and
				// onDestroy still reports completion since failed is not set.
				if (!success) {
					SDKResultManager.actionFailed(W3iSDKResult.TYPE_INCENTED_NATIVE_OFFERWALL);
					return;
				}
				offerList.loadOffersFromOfferManager(onVideoOfferClicked);
				// The button comes back only when the manager reports more pages.
				if (offers.hasMore()) {
					offerList.addLoadMore(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadOffersPage();
						}
					});
				}
				// The first page stays at the top; later pages scroll to where they begin.
				if (first > 0) {
					offerList.scrollToOffer(first);
				}
			}
		});
	}

	private void showHistory(boolean show) {
		historyShown = show;
		SDKResultManager.setHistoryOpen(show);
		switchButton.setText(show ? "Offers" : "History");
		offerList.setVisibility(show ? View.GONE : View.VISIBLE);
		historyList.setVisibility(show ? View.VISIBLE : View.GONE);
		if (show) {
			// Each time the history is shown it starts again from its first page, with the
			// progress indicator up until the page arrives.
			HistoryManager.getInstance().clear();
			historyList.showProgress(true);
			loadHistoryPage();
		}
	}

	/**
	 * Asks for the next page of the history and shows the whole history.
	 */
	private void loadHistoryPage() {
		ServerRequestManager.getInstance().getHistory(this, new OnTaskCompletedListener() {
			@Override
			public void onTaskCompleted(String response) {
				historyList.showProgress(false);
				// A null response is taken as failure and passed on to the history view through
				// loadMoreFailed.
				if (response == null) {
					Log.e("OfferwallActivity: the history could not be loaded");
					historyList.loadMoreFailed();
					return;
				}
				// The history manager holds every page loaded since showHistory cleared it, and
				// the view is given all of them.
				historyList.loadHistory(HistoryManager.getInstance());
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from a description or video screen unlocks the offer taps that were locked to
		// start it.
		OfferClickManager.enableClick();
	}

	@Override
	protected void onDestroy() {
		SDKResultManager.setNativeOfferwallOpen(false);
		SDKResultManager.setHistoryOpen(false);
		// offerList is null when the network check failed before the layout was built, and then
		// neither list exists.
		if (offerList != null) {
			offerList.release();
			historyList.release();
		}
		// Completion is reported only when the wall did not fail, since fail has already reported
		// the failure.
		if (!failed) {
			SDKResultManager.actionCompleteStandardDelay(W3iSDKResult.TYPE_INCENTED_NATIVE_OFFERWALL, true);
		}
		super.onDestroy();
	}
}
