/*
 * Robolectric tests of the native offer wall opened by W3iPublisher.showOfferWall: paging,
 * currency choice, offer clicks, the history tab, the support mail and the offline case. openWall
 * builds OfferwallActivity from the intent the publisher started and keeps its controller so that
 * a test can destroy it. The texts and find helpers search the window's whole view tree by visible
 * text.
 */
package com.w3i.offerwall;

import static com.w3i.offerwall.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.w3i.offerwall.communication.ServerRequestManager;
import com.w3i.offerwall.custom.views.CustomProgressBar;
import com.w3i.offerwall.manager.SharedPreferenceManager;
import com.w3i.offerwall.ui.HistoryList;
import com.w3i.offerwall.ui.OfferwallActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OfferwallTest {

	@Rule
	public StandIn standIn = new StandIn();

	private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
	private W3iPublisher publisher;
	private ActivityController<OfferwallActivity> wallController;

	@Before
	public void createPublisher() {
		publisher = new W3iPublisher(host, 3, "Host", "com.example.host", "user");
		publisher.setSDKResultListener(standIn);
	}

	/** Opens the wall as a host app does and waits for its first page */
	private Activity openWall() {
		publisher.showOfferWall();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OfferwallActivity.class.getName(), intent.getComponent().getClassName());
		wallController = Robolectric.buildActivity(OfferwallActivity.class, intent).setup();
		Activity wall = wallController.get();
		// A row ending in " Gold" or " Gems" marks a loaded page in either currency, because the
		// selected currency is remembered between openings.
		await(() -> texts(wall).contains(" Gold\n") || texts(wall).contains(" Gems\n"));
		return wall;
	}

	private static String texts(Activity activity) {
		return StandIn.texts(activity.getWindow().getDecorView());
	}

	private static View find(Activity activity, String text) {
		return StandIn.find(activity.getWindow().getDecorView(), text);
	}

	/** @return the first view of the type under the view, or null */
	private static View find(View view, Class<?> type) {
		// The search is pre-order: the view itself is tested before its children, and the loop's
		// instanceof check ends at once for leaf views.
		if (type.isInstance(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void wallListsTheFirstPageInTheDefaultCurrencyAndLoadsMore() {
		Activity wall = openWall();
		// The first page shows Puzzle Quest with its 50 Gold reward. Chef Story appears only after
		// Load more, which then disappears, and the Gems offer Castle Builder never shows in Gold.
		assertTrue(texts(wall).contains("Puzzle Quest\nInstall and reach level 2\n50 Gold\n"));
		assertNull(find(wall, "Chef Story"));
		find(wall, "Load more").performClick();
		await(() -> find(wall, "Chef Story") != null);
		assertTrue(texts(wall).contains("Puzzle Quest"));
		assertNull(find(wall, "Load more"));
		assertNull(find(wall, "Castle Builder"));
		// The main looper is advanced two seconds past the destroy before the completion result is
		// checked.
		wallController.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertEquals("[ACTION_COMPLETE 1]", standIn.results.toString());
	}

	@Test
	public void otherCurrencyReloadsTheListAndIsRemembered() {
		Activity wall = openWall();
		// The currency spinner is the parent of the view showing "Gold". Selecting position 1
		// reloads the list in Gems and saves that name in shared preferences.
		Spinner currencies = (Spinner) find(wall, "Gold").getParent();
		currencies.setSelection(1);
		await(() -> find(wall, "Castle Builder") != null);
		assertNull(find(wall, "Puzzle Quest"));
		assertEquals("Gems", new SharedPreferenceManager(wall).getSelectedCurrencyName());
		wall.finish();

		Activity again = openWall();
		assertTrue(texts(again).contains("Castle Builder\nInstall and build a tower\n5 Gems\n"));
	}

	@Test
	public void tapOnAnOfferRecordsTheClickAndHistoryFollowsIt() throws Exception {
		Activity wall = openWall();
		((View) find(wall, "Puzzle Quest").getParent().getParent()).performClick();
		Intent redirect = StandIn.nextStarted(wall);
		assertEquals(Intent.ACTION_VIEW, redirect.getAction());
		assertEquals(redirect.getDataString(), standIn.history().getJSONObject(0).getString("RedirectUrl"));

		find(wall, "History").performClick();
		View history = find(wall.getWindow().getDecorView(), HistoryList.class);
		View spinner = find(history, CustomProgressBar.class);
		await(() -> find(wall, "Pending") != null);
		assertTrue(texts(wall).contains("Puzzle Quest"));
		// Once the history has loaded, the progress bar's animation is cleared and the bar leaves
		// the list.
		assertNull(spinner.getAnimation());
		assertNull(find(history, CustomProgressBar.class));

		List<String> converted = new ArrayList<String>();
		// actionTaken reports the conversion. Switching to Offers and back to History reloads the
		// list, and the entry then shows Verified instead of Pending.
		ServerRequestManager.getInstance().actionTaken(standIn.server.getBaseUrl() + "ActionTaken?OfferId=101", wall, converted::add);
		await(() -> !converted.isEmpty());
		find(wall, "Offers").performClick();
		find(wall, "History").performClick();
		await(() -> find(wall, "Verified") != null);
		assertNull(find(wall, "Pending"));
	}

	@Test
	public void supportButtonSendsMailToSupport() {
		Activity wall = openWall();
		find(wall, "Support").performClick();
		Intent chooser = StandIn.nextStarted(wall);
		// Support opens a chooser wrapping an ACTION_SEND mail whose first recipient is the
		// support address.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void offlineWallFails() {
		shadowOf(host.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		publisher.showOfferWall();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<OfferwallActivity> wall = Robolectric.buildActivity(OfferwallActivity.class, intent).setup();
		// With no network, the wall finishes itself during setup; once it is destroyed and two
		// seconds have passed, it reports ACTION_FAILED 1.
		assertTrue(wall.get().isFinishing());
		wall.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertEquals("[ACTION_FAILED 1]", standIn.results.toString());
	}
}
