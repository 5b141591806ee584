/*
 * A black RelativeLayout with a full-size VideoView, a close button at the top right, and a bottom
 * row holding the elapsed time, a progress bar and the duration. start posts a runnable to the
 * main-thread handler. The runnable refreshes the texts and bar widths and posts itself again
 * every 500 ms for as long as the video plays. The completion and error callbacks, and release,
 * remove that runnable so no refresh runs after the end.
 */
package com.w3i.offerwall.custom.views;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.w3i.offerwall.manager.DensityManager;
import com.w3i.offerwall.manager.DialogManager;
import com.w3i.offerwall.theme.ThemeElementTypes;
import com.w3i.offerwall.theme.ThemeManager;
import com.w3i.offerwall.ui.DeviceScreenSize;

/**
 * A video player: the video fills the layout, with a close button, and a progress bar (watched,
 * buffered and empty parts) between the elapsed time and the duration.
 */
public class CustomVideoViewLayout extends RelativeLayout {

	/**
	 * Hears that the video ended.
	 */
	public interface OnVideoCompleted {
		/**
		 * @param mediaError true when the player reported an error
		 */
		public void videoCompleted(MediaPlayer mp, boolean mediaError);
	}

	/**
	 * 500 ms gives two refreshes of the texts and bars per second.
	 */
	private static final long PROGRESS_INTERVAL = 500;

	private final VideoView videoView;
	private final ImageButton close;
	private final View watched;
	private final View buffered;
	private final FrameLayout progressBar;
	private final TextView elapsed;
	private final TextView duration;
	/**
	 * The handler uses the main looper, so each progress refresh runs on the thread that may
	 * change the views.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			// Once playback has stopped, the loop ends until start posts it again.
			if (videoView.isPlaying()) {
				handler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	public CustomVideoViewLayout(Context context, DeviceScreenSize screenSize) {
		super(context);
		setBackgroundColor(Color.BLACK);
		videoView = new VideoView(context);
		LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		videoParams.addRule(CENTER_IN_PARENT);
		addView(videoView, videoParams);

		// 32 dip is the side of the square close button.
		int size = DensityManager.getDIP(context, 32);
		close = DialogManager.closeButton(context, ThemeElementTypes.VIDEO_PLAYER_CLOSE_BUTTON_BACKGROUND);
		LayoutParams closeParams = new LayoutParams(size, size);
		closeParams.addRule(ALIGN_PARENT_TOP);
		closeParams.addRule(ALIGN_PARENT_RIGHT);
		addView(close, closeParams);

		LinearLayout bottom = new LinearLayout(context);
		bottom.setGravity(Gravity.CENTER_VERTICAL);
		int padding = DensityManager.getDIP(context, 5);
		bottom.setPadding(padding, padding, padding, padding);
		elapsed = time(context, ThemeElementTypes.VIDEO_PLAYER_PROGRESS_ELAPSED_TEXT_COLOR);
		duration = time(context, ThemeElementTypes.VIDEO_PLAYER_PROGRESS_DURATION_TEXT_COLOR);
		progressBar = new FrameLayout(context);
		ThemeManager.setViewBackground(progressBar, ThemeElementTypes.VIDEO_PLAYER_PROGRESS_BACKGROUND_EMPTY);
		buffered = new View(context);
		ThemeManager.setViewBackground(buffered, ThemeElementTypes.VIDEO_PLAYER_PROGRESS_BACKGROUND_BUFFERED);
		watched = new View(context);
		ThemeManager.setViewBackground(watched, ThemeElementTypes.VIDEO_PLAYER_PROGRESS_BACKGROUND_WATCHED);
		// Both fills start at width 0 and lie on top of each other in the FrameLayout; watched is
		// added second, so it is drawn above buffered.
		progressBar.addView(buffered, new FrameLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
		progressBar.addView(watched, new FrameLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
		// Zero width with weight 1 makes the bar take all the space the two time texts leave, at a
		// height of 8 dip.
		LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(0, DensityManager.getDIP(context, 8), 1);
		barParams.setMargins(padding, 0, padding, 0);
		bottom.addView(elapsed);
		bottom.addView(progressBar, barParams);
		bottom.addView(duration);
		LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bottomParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(bottom, bottomParams);
	}

	private static TextView time(Context context, ThemeElementTypes color) {
		TextView view = new TextView(context);
		view.setTextColor(ThemeManager.getColor(color));
		view.setText(format(0));
		return view;
	}

	private static String format(int millis) {
		// Negative positions are shown as 0. For example, 125000 ms is 125 s, which shows as
		// "2:05". Minutes never roll into hours, so 3600000 ms shows as "60:00".
		int seconds = Math.max(millis, 0) / 1000;
		return (seconds / 60) + ":" + String.format("%02d", seconds % 60);
	}

	private void updateProgress() {
		int total = videoView.getDuration();
		int position = videoView.getCurrentPosition();
		int width = progressBar.getWidth();
		elapsed.setText(format(position));
		duration.setText(format(total));
		// A duration of 0 or less (not yet known) updates only the texts and leaves both bars as
		// they were, which also avoids dividing by zero.
		if (total > 0) {
			// The product is taken as a long because width times milliseconds can pass the int
			// range. For example, with width 300, position 30000 and total 120000, the watched
			// fill is 300*30000/120000 = 75 px.
			watched.getLayoutParams().width = (int) ((long) width * position / total);
			// The buffer percentage scales the same width; 40 percent of 300 px gives a 120 px
			// buffered fill.
			buffered.getLayoutParams().width = width * videoView.getBufferPercentage() / 100;
			watched.requestLayout();
			buffered.requestLayout();
		}
	}

	/**
	 * The listener hears the end of the video, or an error of the player.
	 */
	public void setOnCompletionListener(final OnVideoCompleted listener) {
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				handler.removeCallbacks(progressUpdater);
				// A last refresh after removing the loop leaves the bar and times at the final
				// position.
				updateProgress();
				listener.videoCompleted(mp, false);
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				handler.removeCallbacks(progressUpdater);
				listener.videoCompleted(mp, true);
				// Returning true marks the error as handled, so the player does not also call the
				// completion listener and the listener hears only the error call.
				return true;
			}
		});
	}

	public void setOnCloseListener(View.OnClickListener listener) {
		close.setOnClickListener(listener);
	}

	public void setVideoSource(String url) {
		videoView.setVideoURI(Uri.parse(url));
	}

	public void start() {
		videoView.start();
		// Removing before posting keeps repeated start calls from running two refresh loops at
		// once.
		handler.removeCallbacks(progressUpdater);
		handler.post(progressUpdater);
	}

	/**
	 * Plays the video again from its start.
	 */
	public void replay() {
		// Seeking to the start before start() makes the first refresh already show 0:00.
		videoView.seekTo(0);
		start();
	}

	public void release() {
		// The loop is removed before playback stops, so no refresh reads a stopped player.
		handler.removeCallbacks(progressUpdater);
		videoView.stopPlayback();
	}
}
