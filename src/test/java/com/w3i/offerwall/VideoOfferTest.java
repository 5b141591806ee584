package com.w3i.offerwall;

import static com.w3i.offerwall.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.w3i.offerwall.ui.ComplexVideoOfferActivity;
import com.w3i.offerwall.ui.OfferwallActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoOfferTest {

	@Rule
	public StandIn standIn = new StandIn();

	private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
	private ActivityController<ComplexVideoOfferActivity> controller;
	private Activity activity;
	private VideoView videoView;
	private ShadowVideoView video;

	/** Taps the video offer 103 on the native offer wall, and waits until its video plays */
	@Before
	public void startVideoOffer() {
		new W3iPublisher(host, 3, "Host", "com.example.host", "user").showOfferWall();
		Activity wall = Robolectric.buildActivity(OfferwallActivity.class, StandIn.nextStarted(host)).setup().get();
		await(() -> StandIn.find(wall.getWindow().getDecorView(), "Trailer: Sky Racers") != null);
		((View) StandIn.find(wall.getWindow().getDecorView(), "Trailer: Sky Racers").getParent().getParent()).performClick();
		String base = standIn.server.getBaseUrl();
		Intent intent = StandIn.nextStarted(wall);
		controller = Robolectric.buildActivity(ComplexVideoOfferActivity.class, intent).setup();
		activity = controller.get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		videoView = (VideoView) layout.getChildAt(0);
		video = shadowOf(videoView);
		await(() -> (base + "VideoFile?OfferId=103").equals(video.getVideoURIString()));
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	private Dialog completeVideo() {
		video.getOnCompletionListener().onCompletion(null);
		await(() -> ShadowDialog.getLatestDialog() != null && StandIn.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("You earned"));
		return ShadowDialog.getLatestDialog();
	}

	private static void tap(Dialog dialog, String name) {
		((View) StandIn.find(dialog.getWindow().getDecorView(), name).getParent()).performClick();
	}

	@Test
	public void completedVideoConvertsTheOfferAndShowsTheCtaOffers() {
		String texts = StandIn.texts(completeVideo().getWindow().getDecorView());
		assertTrue(texts, texts.contains("You earned 30 Gold"));
		await(() -> StandIn.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Replay"));
		texts = StandIn.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(texts, texts.contains("Puzzle Quest") && texts.contains("Star Trader") && texts.contains("Word Garden") && texts.contains("Replay the video"));
		assertEquals(1, standIn.requests("ActionTaken"));
		assertEquals(1, standIn.history().length());
	}

	@Test
	public void ctaOfferTapOpensItsRedirect() throws Exception {
		Dialog dialog = completeVideo();
		await(() -> StandIn.find(dialog.getWindow().getDecorView(), "Replay") != null);
		tap(dialog, "Puzzle Quest");
		Intent redirect = StandIn.nextStarted(activity);
		assertEquals(Intent.ACTION_VIEW, redirect.getAction());
		assertEquals(redirect.getDataString(), standIn.history().getJSONObject(1).getString("RedirectUrl"));
	}

	@Test
	public void replayRestartsTheVideo() {
		Dialog dialog = completeVideo();
		await(() -> StandIn.find(dialog.getWindow().getDecorView(), "Replay") != null);
		videoView.seekTo(5000);
		tap(dialog, "Replay");
		assertFalse(dialog.isShowing());
		assertEquals(0, videoView.getCurrentPosition());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void closingBeforeTheCtaOffersArriveLeavesQuietly() {
		video.getOnCompletionListener().onCompletion(null);
		controller.pause().stop().destroy();
		await(() -> standIn.requests("GetCTAOffers") == 1);
		StandIn.settle();
		assertEquals(1, standIn.requests("ActionTaken"));
	}

	@Test
	public void mediaErrorFinishesTheActivity() {
		video.getOnErrorListener().onError(null, 1, 0);
		assertTrue(activity.isFinishing());
	}
}
