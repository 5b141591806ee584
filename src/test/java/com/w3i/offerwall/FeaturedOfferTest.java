/*
 * Robolectric tests of the featured offer in its dialog, interstitial, cached and banner forms,
 * and of the offer description screen, run against the StandIn rule. Each test makes a
 * W3iPublisher call and waits for the dialog or view that call shows. It then presses the controls
 * and checks the started intent, the click recorded in StandIn's history and the result strings
 * StandIn collects.
 */
package com.w3i.offerwall;

import static com.w3i.offerwall.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.w3i.offerwall.business.OfferFull;
import com.w3i.offerwall.custom.views.Banner;
import com.w3i.offerwall.manager.ActivityManager;
import com.w3i.offerwall.manager.DialogManager;
import com.w3i.offerwall.ui.OfferDescriptionActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeaturedOfferTest {

	@Rule
	public StandIn standIn = new StandIn();

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private W3iPublisher publisher;

	@Before
	public void createPublisher() {
		publisher = new W3iPublisher(activity, 3, "Host", "com.example.host", "user");
	}

	/**
	 * Dialogs appear asynchronously, so this polls until Robolectric has seen one and returns the
	 * latest.
	 */
	private Dialog shownDialog() {
		await(() -> ShadowDialog.getLatestDialog() != null);
		return ShadowDialog.getLatestDialog();
	}

	/** The offer's redirect URL opens, and the stand-in's history holds the click as pending */
	private void assertClickOpened(Activity from, long offerId) throws Exception {
		// The intent is read from the activity that handled the click. The first history entry
		// must carry the offer's id and status 2.
		Intent intent = StandIn.nextStarted(from);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getDataString().startsWith(standIn.server.getBaseUrl() + "Redirect?ClickId="));
		JSONObject click = standIn.history().getJSONObject(0);
		assertEquals(offerId, click.getLong("Id"));
		assertEquals(2, click.getInt("Status"));
	}

	@Test
	public void dialogShowsTheOfferAndProceedOpensItsRedirect() throws Exception {
		publisher.setSDKResultListener(standIn);
		publisher.showFeaturedOffer(activity);
		Dialog dialog = shownDialog();
		String texts = StandIn.texts(dialog.getWindow().getDecorView());
		assertTrue(texts, texts.contains("Puzzle Quest\nInstall and reach level 2"));
		// The icon is the first child of the row that holds the name, two parents up from the
		// name's text view; the click waits until its bitmap has loaded.
		ImageView icon = (ImageView) ((LinearLayout) StandIn.find(dialog.getWindow().getDecorView(), "Puzzle Quest").getParent().getParent()).getChildAt(0);
		await(() -> icon.getDrawable() instanceof BitmapDrawable);
		dialog.findViewById(DialogManager.ID_BUTTON).performClick();
		assertClickOpened(activity, 101);
		assertEquals("[LEAVING_APPLICATION 3]", standIn.results.toString());
	}

	@Test
	public void interstitialShowsTheOfferFullScreen() {
		publisher.setSDKResultListener(standIn);
		publisher.showFeaturedOfferInterstitial(activity);
		Dialog dialog = shownDialog();
		assertTrue(StandIn.texts(dialog.getWindow().getDecorView()).contains("Puzzle Quest"));
		// The main looper is idled so that work posted after the close runs before the result is
		// checked.
		dialog.findViewById(DialogManager.ID_CLOSE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[ACTION_COMPLETE 12]", standIn.results.toString());
	}

	@Test
	public void cachedOfferIsShownLaterAndBackCompletesIt() {
		List<Boolean> cached = new ArrayList<Boolean>();
		// Caching fetches the offer without showing anything. The later show is synchronous, so
		// the dialog is read with no await.
		publisher.getAndCacheFeaturedOffer(activity, cached::add);
		await(() -> !cached.isEmpty());
		assertNull(ShadowDialog.getLatestDialog());
		publisher.setSDKResultListener(standIn);
		publisher.showCachedFeaturedOffer(activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(StandIn.texts(dialog.getWindow().getDecorView()).contains("Puzzle Quest"));
		// Back dismisses the cached offer and reports its completion.
		dialog.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[ACTION_COMPLETE 3]", standIn.results.toString());
	}

	@Test
	public void bannerIsAddedAtTheIndexShowsTheOfferAndIsDismissed() throws Exception {
		publisher.setSDKResultListener(standIn);
		LinearLayout parent = new LinearLayout(activity);
		parent.addView(new View(activity));
		parent.addView(new View(activity));
		activity.setContentView(parent);
		// Index 1 places the banner between the two existing views, with the given 200 by 60
		// layout params.
		publisher.showFeaturedOfferBanner(parent, new LinearLayout.LayoutParams(200, 60), 1);
		Banner banner = (Banner) parent.getChildAt(1);
		await(() -> StandIn.find(banner, "Puzzle Quest") != null);
		assertEquals(60, banner.getLayoutParams().height);
		publisher.setFeaturedOfferBannerVisibility(View.GONE);
		assertEquals(View.GONE, banner.getVisibility());
		// performClick still opens the offer after the banner has been hidden.
		banner.performClick();
		assertClickOpened(activity, 101);
		assertEquals("[LEAVING_APPLICATION 4]", standIn.results.toString());
		// Dismissing removes the banner and leaves the two original views.
		publisher.dismissFeaturedOfferBanner();
		assertEquals(2, parent.getChildCount());
	}

	@Test
	public void bannerIgnoresEarlyTapsAndLeavesWhenItsOfferFails() {
		publisher.setSDKResultListener(standIn);
		LinearLayout parent = new LinearLayout(activity);
		activity.setContentView(parent);
		standIn.server.stop();
		// With the server stopped, null params and index -1, the banner becomes the parent's only
		// child. It is clicked before any offer has loaded; the failed load then reports
		// ACTION_FAILED 4 and removes it.
		publisher.showFeaturedOfferBanner(parent, null, -1);
		parent.getChildAt(0).performClick();
		await(() -> standIn.results.contains("ACTION_FAILED 4"));
		assertEquals(0, parent.getChildCount());
	}

	@Test
	public void descriptionProceedRecordsTheClick() throws Exception {
		OfferFull offer = new OfferFull(new JSONObject("{\"Id\":102,\"DisplayName\":\"Star Trader\",\"HasFullConversionActionMessage\":true,"
				+ "\"FullConversionActionMessage\":\"Create a free account.\"}"));
		new ActivityManager().startOfferDescriptionActivity(activity, offer, 4);
		Intent intent = StandIn.nextStarted(activity);
		// The description screen is built from the intent that the ActivityManager call started,
		// so it shows the offer's full conversion action message.
		Activity description = Robolectric.buildActivity(OfferDescriptionActivity.class, intent).setup().get();
		View content = description.findViewById(android.R.id.content);
		assertTrue(StandIn.texts(content).contains("Create a free account."));
		StandIn.find(content, "Proceed").performClick();
		assertClickOpened(description, 102);
		// Proceed records the click from the description screen and finishes that screen.
		assertTrue(description.isFinishing());
	}

	@Test
	public void offlineFeaturedOfferFails() {
		publisher.setSDKResultListener(standIn);
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// Offline, both calls fail synchronously, in call order, each with its own result.
		publisher.showFeaturedOffer(activity);
		publisher.showFeaturedOfferInterstitial(activity);
		assertEquals("[ACTION_FAILED 3, ACTION_FAILED 12]", standIn.results.toString());
	}
}
