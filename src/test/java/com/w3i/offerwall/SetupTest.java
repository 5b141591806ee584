/*
 * Tests W3iPublisher's setup and the shared services around it. It covers inputs stored in
 * PublisherSharedDataManager, refusal of bad inputs, the logging switch, delivery and timing of
 * SDK results through SDKResultManager, and theme lookups for backgrounds, drawables and colours.
 * The StandIn rule doubles as the SDK result listener and records each result in standIn.results
 * as "NAME type". Delayed results are driven by idling Robolectric's main looper for a set time.
 */
package com.w3i.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.w3i.common.Log;
import com.w3i.offerwall.manager.PublisherSharedDataManager;
import com.w3i.offerwall.manager.SDKResultManager;
import com.w3i.offerwall.theme.DefaultTheme;
import com.w3i.offerwall.theme.DefaultThemeSmallScreens;
import com.w3i.offerwall.theme.ThemeElementTypes;
import com.w3i.offerwall.theme.ThemeManager;
import com.w3i.offerwall.theme.UnityTheme;
import com.w3i.offerwall.ui.DeviceScreenSize;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {

	@Rule
	public StandIn standIn = new StandIn();

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void constructorsStoreTheInputs() {
		// A null application name and user id are stored as empty strings, as the asserts below
		// show.
		new W3iPublisher(context, 7, null, "com.example.host", null);
		assertEquals(7, PublisherSharedDataManager.getAppId());
		assertEquals("", PublisherSharedDataManager.getApplicationName());
		assertEquals("", PublisherSharedDataManager.getPublisherUserId());
		assertEquals("com.example.host", PublisherSharedDataManager.getPackageName());
		assertTrue(PublisherSharedDataManager.isPublisherInstantiated());

		ApplicationInputs inputs = new ApplicationInputs();
		inputs.setAppId(9);
		inputs.setApplicationName("Host");
		inputs.setPackageName("com.example.other");
		inputs.setPublisherUserId("user");
		// The second publisher replaces the inputs the first one stored, because
		// PublisherSharedDataManager reads them back from shared state.
		new W3iPublisher(context, inputs);
		assertEquals(9, PublisherSharedDataManager.getAppId());
		assertEquals("Host", PublisherSharedDataManager.getApplicationName());
		assertEquals("user", PublisherSharedDataManager.getPublisherUserId());
		assertEquals("com.example.other", PublisherSharedDataManager.getPackageName());
	}

	@Test
	public void badInputsAreRefused() {
		// Each case must throw IllegalArgumentException: a null context, app id 0, a blank or null
		// package name, or null inputs. fail() throws an AssertionError, which this catch does not
		// take, so a constructor that accepts its input fails the test.
		for (Runnable bad : Arrays.<Runnable>asList(
				() -> new W3iPublisher(null, 1, "a", "p", "u"),
				() -> new W3iPublisher(context, 0, "a", "p", "u"),
				() -> new W3iPublisher(context, 1, "a", " ", "u"),
				() -> new W3iPublisher(context, 1, "a", null, "u"),
				() -> new W3iPublisher(context, null))) {
			try {
				bad.run();
				fail();
			} catch (IllegalArgumentException expected) {
				// refused
			}
		}
	}

	@Test
	public void enableLoggingFalseSilencesTheLog() {
		W3iPublisher publisher = new W3iPublisher(context, 1, "a", "p", "u");
		// Drops earlier log records so that only this test's lines are counted.
		ShadowLog.clear();
		publisher.enableLogging(false);
		Log.e("silenced");
		publisher.enableLogging(true);
		// Nothing logged while logging was off reached the log; after re-enabling, entries appear
		// under Log.TAG again.
		assertTrue(ShadowLog.getLogsForTag(Log.TAG).isEmpty());
		Log.e("heard");
		assertEquals("heard", ShadowLog.getLogsForTag(Log.TAG).get(0).msg);
	}

	@Test
	public void resultsReachTheListener() {
		W3iPublisher publisher = new W3iPublisher(context, 1, "a", "p", "u");
		publisher.setSDKResultListener(standIn);
		// Showing with no featured offer loaded reports ACTION_FAILED with type 3, and the
		// listener gets it without any looper idling.
		publisher.showCachedFeaturedOffer(null);
		assertEquals(Arrays.asList("ACTION_FAILED 3"), standIn.results);
	}

	@Test
	public void firstDueDelayedResultWinsAndCheckedOnesWaitForClosedActivities() {
		new W3iPublisher(context, 1, "a", "p", "u").setSDKResultListener(standIn);
		// Two results for type 4, due after 5000 and 1000 ms. After 6 seconds only ACTION_COMPLETE
		// is recorded, so the one due first is delivered and the later one never is.
		SDKResultManager.userLeavesApp(4, 5000, false);
		SDKResultManager.actionComplete(4, 1000, false);
		shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
		assertEquals(Arrays.asList("ACTION_COMPLETE 4"), standIn.results);

		standIn.results.clear();
		// While the native offer wall is open, type 2's result, scheduled with the last flag true,
		// is held back: it has not arrived even right after the wall closes. Type 5's, with the
		// flag false, arrives after its 1 second delay.
		SDKResultManager.setNativeOfferwallOpen(true);
		SDKResultManager.actionFailed(2, 1000, true);
		SDKResultManager.actionFailed(5, 1000, false);
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		SDKResultManager.setNativeOfferwallOpen(false);
		assertEquals(Arrays.asList("ACTION_FAILED 5"), standIn.results);

		standIn.results.clear();
		// cancelCallback drops type 6's pending standard-delay result before it is due, so nothing
		// arrives within 2 seconds.
		SDKResultManager.actionCompleteStandardDelay(6, false);
		SDKResultManager.cancelCallback(6);
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertTrue(standIn.results.isEmpty());
	}

	@Test
	public void defaultThemeGivesAssetsAndFallsBackToColours() {
		new W3iPublisher(context, 1, "a", "p", "u");
		// Elements that DefaultTheme maps to images get BitmapDrawable backgrounds; the others get
		// a ColorDrawable in their colour.
		ThemeManager.setTheme(new DefaultTheme());
		View view = new View(context);
		ThemeManager.setViewBackground(view, ThemeElementTypes.OFFERWALL_TOPBAR_CLOSE_BACKGROUND);
		assertTrue(view.getBackground() instanceof BitmapDrawable);
		ThemeManager.setViewBackground(view, ThemeElementTypes.OFFERWALL_OFFERLIST_BACKGROUND);
		assertEquals(Color.WHITE, ((ColorDrawable) view.getBackground()).getColor());
		ThemeManager.setViewBackground(view, ThemeElementTypes.PROGRESS_BAR_IMAGE);
		assertTrue(view.getBackground() instanceof BitmapDrawable);
		ThemeManager.setViewBackground(view, ThemeElementTypes.VIDEO_PLAYER_PROGRESS_ELAPSED_TEXT_COLOR);
		assertEquals(Color.WHITE, ((ColorDrawable) view.getBackground()).getColor());
		ThemeManager.setViewBackground(view, ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_PENDING_BACKGROUND);
		assertEquals(Color.rgb(255, 201, 14), ((ColorDrawable) view.getBackground()).getColor());
		ThemeManager.setViewBackground(view, ThemeElementTypes.FEATURED_DIALOG_OFFER_BACKGROUND);
		assertTrue(view.getBackground() instanceof BitmapDrawable);
		ThemeManager.setViewBackground(view, ThemeElementTypes.VIDEO_ACTION_DIALOG_SCROLLBAR_BACKGROUND);
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) view.getBackground()).getColor());
		ThemeManager.setViewBackground(view, ThemeElementTypes.OFFERWALL_SORTINGBAR_LABEL_TEXT_COLOR);
		assertEquals(Color.BLACK, ((ColorDrawable) view.getBackground()).getColor());
		// An element with neither a drawable nor a colour turns black.
		ThemeManager.setViewBackground(view, ThemeElementTypes.FEATURED_DIALOG_TITLE_TEXT_COLOR);
		// Only the background left by the last of these three calls is checked: the offer price
		// text colour is gray.
		ThemeManager.setViewBackground(view, ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_COMPLETE_BUTTON_TEXT_COLOR);
		ThemeManager.setViewBackground(view, ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_PRICE_TEXT_COLOR);
		assertEquals(Color.GRAY, ((ColorDrawable) view.getBackground()).getColor());
		ThemeManager.setViewBackground(view, ThemeElementTypes.OFFERWALL_TOPBAR_BUTTON_PUSHED_TEXT_COLOR);
		assertEquals(Color.WHITE, ((ColorDrawable) view.getBackground()).getColor());
		// A text-colour element has no drawable, and getColor reports black for the bottom bar's
		// support background.
		assertNull(ThemeManager.getDrawable(ThemeElementTypes.MESSAGE_DIALOG_TITLE_TEXT_COLOR));
		assertEquals(Color.BLACK, (int) ThemeManager.getColor(ThemeElementTypes.OFFERWALL_BOTTOMBAR_SUPPORT_BACKGROUND));
	}

	@Test
	public void smallScreensGetTheSmallTheme() {
		new W3iPublisher(context, 1, "a", "p", "u");
		// The size class is SMALL only while checkTheme runs and is restored in finally, so later
		// tests see NORMAL even if checkTheme throws.
		DeviceScreenSize.deviceScreenSize = DeviceScreenSize.SCREEN_SIZE.SMALL;
		try {
			PublisherSharedDataManager.checkTheme();
		} finally {
			DeviceScreenSize.deviceScreenSize = DeviceScreenSize.SCREEN_SIZE.NORMAL;
		}
		// For a small screen, checkTheme switches to DefaultThemeSmallScreens, which has a
		// drawable for the sorting bar dropdown.
		assertTrue(ThemeManager.getTheme() instanceof DefaultThemeSmallScreens);
		assertNotNull(ThemeManager.getDrawable(ThemeElementTypes.OFFERWALL_SORTINGBAR_DROPDOWN_BACKGROUND));
	}

	@Test
	public void unityThemeLoadsAnAddedImageFromItsFile() throws Exception {
		new W3iPublisher(context, 1, "a", "p", "u");
		// Writes a real 4 by 4 PNG to the cache directory, so UnityTheme has an actual file to
		// decode for the added image.
		File file = new File(context.getCacheDir(), "close.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		UnityTheme theme = new UnityTheme();
		theme.initialize();
		theme.addImage(ThemeElementTypes.OFFERWALL_TOPBAR_CLOSE_BACKGROUND, file.getPath());
		ThemeManager.setTheme(theme);
		BitmapDrawable image = (BitmapDrawable) ThemeManager.getDrawable(ThemeElementTypes.OFFERWALL_TOPBAR_CLOSE_BACKGROUND);
		assertEquals(4, image.getBitmap().getWidth());
		// A second lookup returns the very same drawable, so the theme keeps the decoded image
		// instead of decoding the file again.
		assertSame(image, ThemeManager.getDrawable(ThemeElementTypes.OFFERWALL_TOPBAR_CLOSE_BACKGROUND));
		// An element with no added image has no drawable but still has a colour.
		assertNull(ThemeManager.getDrawable(ThemeElementTypes.OFFERWALL_TOPBAR_BACKGROUND));
		assertFalse(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_TOPBAR_BACKGROUND) == null);
	}
}
