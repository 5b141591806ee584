/*
 * Robolectric tests of the non-incented banner, interstitial and featured offer, and of the two
 * web offer walls, run against the StandIn rule. A session is awaited before each test because, as
 * the last test shows, these calls fail and return false while none exists. The tests then check
 * the HTML loaded into web views, the started intents and the result strings StandIn records.
 */
package com.w3i.offerwall;

import static com.w3i.offerwall.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.w3i.offerwall.maap.NonIncentedBanner;
import com.w3i.offerwall.maap.NonIncentedInterstitialActivity;
import com.w3i.offerwall.manager.DialogManager;
import com.w3i.offerwall.manager.SessionManager;
import com.w3i.offerwall.ui.WebOfferwallActivity;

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
public class NonIncentedTest {

	@Rule
	public StandIn standIn = new StandIn();

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private W3iPublisher publisher;

	@Before
	public void createSession() {
		publisher = new W3iPublisher(activity, 3, "Host", "com.example.host", "user");
		publisher.setSDKResultListener(standIn);
		await(SessionManager::hasSession);
	}

	/**
	 * Assumes the content view's first child is a group whose own first child is the WebView, the
	 * order in which WebOfferwallActivity adds them.
	 */
	private static WebView webViewOf(Activity activity) {
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return (WebView) root.getChildAt(0);
	}

	/**
	 * Checks that the next started intent targets NonIncentedInterstitialActivity, then builds
	 * that activity from it.
	 */
	private Activity startedInterstitial() {
		Intent intent = StandIn.nextStarted(activity);
		assertEquals(NonIncentedInterstitialActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(NonIncentedInterstitialActivity.class, intent).setup().get();
	}

	@Test
	public void bannerIsAddedByParentIdAtTheIndexAndDestroyed() {
		LinearLayout parent = new LinearLayout(activity);
		parent.setId(4242);
		parent.addView(new View(activity));
		parent.addView(new View(activity));
		activity.setContentView(parent);
		publisher.setNonIncentedBannerThemeId(5);
		// The parent is found by its id 4242 and the banner is inserted at index 1; the banner
		// arrives asynchronously, so the test waits for it.
		assertTrue(publisher.createNonIncentedBanner(activity, 4242, new LinearLayout.LayoutParams(300, 50), 1));
		await(() -> parent.getChildAt(1) instanceof NonIncentedBanner);
		NonIncentedBanner banner = (NonIncentedBanner) parent.getChildAt(1);
		String html = shadowOf(banner).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("theme5") && html.contains("Puzzle Quest"));
		assertEquals(View.VISIBLE, banner.getVisibility());

		// The banner's WebViewClient must intercept a MaapClick link for this session and start an
		// intent carrying that same URL.
		String link = standIn.server.getBaseUrl() + "MaapClick?SessionId=" + publisher.getSessionId() + "&OfferId=101";
		assertTrue(shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, link));
		assertEquals(link, StandIn.nextStarted(activity).getDataString());
		assertEquals("[LEAVING_APPLICATION 7]", standIn.results.toString());

		publisher.destroyNonIncentedBanner();
		assertEquals(2, parent.getChildCount());
	}

	@Test
	public void interstitialIsShownRightAway() {
		// Called with only an activity, the interstitial starts right away, and its loaded HTML
		// contains "Interstitial".
		assertTrue(publisher.showNonIncentedInterstitial(activity));
		Activity interstitial = startedInterstitial();
		assertTrue(shadowOf(webViewOf(interstitial)).getLastLoadDataWithBaseURL().data.contains("Interstitial"));
	}

	@Test
	public void storedInterstitialIsShownOnce() {
		List<Boolean> downloaded = new ArrayList<Boolean>();
		// With false, nothing starts when the download finishes; the callback gets true, and the
		// interstitial waits for showNonIncentedPendingInterstitial.
		assertTrue(publisher.showNonIncentedInterstitial(activity, downloaded::add, false));
		await(() -> !downloaded.isEmpty());
		assertEquals("[true]", downloaded.toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(publisher.showNonIncentedPendingInterstitial(activity));
		startedInterstitial();
		// The stored interstitial can be shown only once: the second call returns false and
		// reports ACTION_FAILED 6.
		assertFalse(publisher.showNonIncentedPendingInterstitial(activity));
		assertEquals("[ACTION_FAILED 6]", standIn.results.toString());
	}

	@Test
	public void failedDownloadsTellTheListenersAndTheHost() {
		// With the server stopped, both calls still return true and the failures arrive later; the
		// banner callback receives null.
		standIn.server.stop();
		assertTrue(publisher.showNonIncentedInterstitial(activity));
		await(() -> standIn.results.contains("ACTION_FAILED 6"));
		List<View> banners = new ArrayList<View>();
		assertTrue(publisher.createNonIncentedBanner(activity, banners::add));
		await(() -> standIn.results.contains("ACTION_FAILED 7"));
		assertEquals("[null]", banners.toString());
		assertEquals("[ACTION_FAILED 6, ACTION_FAILED 7]", standIn.results.toString());
	}

	@Test
	public void nonIncentedFeaturedOfferIsShownInTheDialog() {
		publisher.showNonIncentedFeaturedOffer(activity);
		await(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(StandIn.texts(dialog.getWindow().getDecorView()).contains("Puzzle Quest"));
		dialog.findViewById(DialogManager.ID_BUTTON).performClick();
		assertTrue(StandIn.nextStarted(activity).getDataString().startsWith(standIn.server.getBaseUrl() + "Redirect?ClickId="));
		assertEquals("[LEAVING_APPLICATION 8]", standIn.results.toString());
	}

	@Test
	public void webOfferWallsLoadTheirUrlWithTheSession() {
		for (String wall : new String[] { "Afpp", "Maap" }) {
			// Afpp is opened through the incented call and Maap through the non-incented one. Each
			// must load the base URL plus the wall name and "?SessionId=" with the publisher's
			// session.
			assertTrue(wall.equals("Afpp") ? publisher.showIncentOfferWall() : publisher.showNonIncentOfferWall());
			Intent intent = StandIn.nextStarted(activity);
			Activity web = Robolectric.buildActivity(WebOfferwallActivity.class, intent).setup().get();
			assertEquals(standIn.server.getBaseUrl() + wall + "?SessionId=" + publisher.getSessionId(), shadowOf(webViewOf(web)).getLastLoadedUrl());
		}
	}

	@Test
	public void withoutASessionTheAdsFailAndStartOne() {
		// Clearing the session makes every call return false at once and report its failure in
		// call order; a new session is then made in the background.
		SessionManager.clearSession();
		List<View> banners = new ArrayList<View>();
		assertFalse(publisher.showIncentOfferWall());
		assertFalse(publisher.showNonIncentOfferWall());
		assertFalse(publisher.createNonIncentedBanner(activity, banners::add));
		assertFalse(publisher.showNonIncentedInterstitial(activity));
		assertEquals("[null]", banners.toString());
		assertEquals("[ACTION_FAILED 2, ACTION_FAILED 5, ACTION_FAILED 7, ACTION_FAILED 6]", standIn.results.toString());
		await(SessionManager::hasSession);
	}
}
