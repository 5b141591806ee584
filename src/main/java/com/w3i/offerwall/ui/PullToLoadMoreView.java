package com.w3i.offerwall.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.w3i.offerwall.custom.views.CustomProgressBar;
import com.w3i.offerwall.manager.DensityManager;
import com.w3i.offerwall.theme.ThemeElementTypes;
import com.w3i.offerwall.theme.ThemeManager;

/**
 * A vertically scrolling view group whose subclass lays out the content. Pulling past the bottom
 * of the content by pullToRefreshTreshold and letting go loads more: the load more view's
 * listener is called, as it is on a tap on the load more view.
 */
public abstract class PullToLoadMoreView extends ViewGroup {

	/** True while the progress indicator is shown instead of the content */
	protected boolean progressShown = false;
	protected View progress;
	/** The progress indicator's largest size, in pixels */
	protected int progressMaxSize;
	/** Set when the children must be measured again */
	protected boolean remeasureChildren = true;
	protected boolean remeasureLoadMore = true;
	/** The load more view, the last child while there is more to load */
	protected LoadMoreView loadMore;
	/** The scroll range of the content */
	protected int scrollTop = 0;
	protected int scrollBottom = 0;
	/** Set when the scroll position must be clamped into the range on the next layout */
	protected boolean checkScrollPosition = false;
	/** How far past the bottom the content must be pulled to load more */
	protected int pullToRefreshTreshold = 100;

	private String pullMessage = "Pull to load more";
	private String releaseMessage = "Release to load more";
	private String loadingMessage = "Loading";
	private OnClickListener onLoadMoreListener;
	private boolean loading = false;
	private float lastY;
	private float downY;
	private final int touchSlop;

	/**
	 * The load more view: the visible part with its message, and the arrow container below it
	 * that shows while the content is pulled past its bottom.
	 */
	public class LoadMoreView extends LinearLayout {
		public final TextView visiblePart;
		public final LinearLayout arrowContainer;

		public LoadMoreView(Context context) {
			super(context);
			setOrientation(VERTICAL);
			visiblePart = new TextView(context);
			visiblePart.setGravity(Gravity.CENTER);
			int padding = DensityManager.getDIP(context, 10);
			visiblePart.setPadding(padding, padding, padding, padding);
			visiblePart.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_PULL_TO_LOAD_MORE_TEXT_COLOR));
			ThemeManager.setViewBackground(visiblePart, ThemeElementTypes.OFFERWALL_PULL_TO_LOAD_MORE_VISIBLE_BACKGROUND);
			visiblePart.setText(pullMessage);
			visiblePart.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onPullToRefreshBottom();
				}
			});
			addView(visiblePart, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			arrowContainer = new LinearLayout(context);
			arrowContainer.setGravity(Gravity.CENTER_HORIZONTAL);
			ThemeManager.setViewBackground(arrowContainer, ThemeElementTypes.OFFERWALL_PULL_TO_LOAD_MORE_INVISIBLE_BACKGROUND);
			ImageView arrow = new ImageView(context);
			ThemeManager.setViewBackground(arrow, ThemeElementTypes.OFFERWALL_PULL_TO_LOAD_MORE_ARROW_BACKGROUND);
			int arrowSize = DensityManager.getDIP(context, 24);
			arrowContainer.addView(arrow, new LayoutParams(arrowSize, arrowSize));
			addView(arrowContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public PullToLoadMoreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		progressMaxSize = DensityManager.getDIP(context, 76);
	}

	public PullToLoadMoreView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToLoadMoreView(Context context) {
		this(context, null, 0);
	}

	/**
	 * Sets the messages shown while pulling, once pulled far enough, and while loading.
	 */
	public void setMessages(String pull, String release, String loading) {
		pullMessage = pull;
		releaseMessage = release;
		loadingMessage = loading;
	}

	/**
	 * Adds the load more view after the content; the listener is called to load more.
	 */
	public void addLoadMore(OnClickListener listener) {
		onLoadMoreListener = listener;
		if (loadMore == null) {
			loadMore = new LoadMoreView(getContext());
		}
		if (loadMore.getParent() == null) {
			addView(loadMore);
		}
		resetLoadMode();
		remeasureLoadMore = true;
	}

	/**
	 * Leaves the loading mode: the load more view asks to be pulled again.
	 */
	public void resetLoadMode() {
		loading = false;
		if (loadMore != null) {
			loadMore.visiblePart.setText(pullMessage);
		}
		checkScrollPosition = true;
		requestLayout();
	}

	/**
	 * The content was pulled past its bottom and let go, or the load more view was tapped.
	 */
	public void onPullToRefreshBottom() {
		if (loading || onLoadMoreListener == null) {
			return;
		}
		loading = true;
		if (loadMore != null) {
			loadMore.visiblePart.setText(loadingMessage);
		}
		onLoadMoreListener.onClick(this);
	}

	/**
	 * Shows the progress indicator instead of the content, or hides it.
	 */
	public void showProgress(boolean show) {
		progressShown = show;
		if (show && progress == null) {
			progress = new CustomProgressBar(getContext());
			addView(progress);
		} else if (!show && progress != null) {
			// Hiding it stops its endless rotation, which would keep it drawn after removal.
			progress.setVisibility(GONE);
			removeView(progress);
			progress = null;
			remeasureChildren = true;
		}
		requestLayout();
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = lastY = ev.getY();
				return false;
			case MotionEvent.ACTION_MOVE:
				return Math.abs(ev.getY() - downY) > touchSlop;
			default:
				return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = lastY = ev.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				int y = getScrollY() + (int) (lastY - ev.getY());
				lastY = ev.getY();
				// Past the bottom only while there is more to load.
				int max = (loadMore != null && loadMore.getParent() == this) ? scrollBottom + 2 * pullToRefreshTreshold : scrollBottom;
				scrollTo(getScrollX(), Math.max(scrollTop, Math.min(y, max)));
				if (loadMore != null && !loading) {
					loadMore.visiblePart.setText(getScrollY() - scrollBottom >= pullToRefreshTreshold ? releaseMessage : pullMessage);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (loadMore != null && getScrollY() - scrollBottom >= pullToRefreshTreshold) {
					onPullToRefreshBottom();
				}
				if (getScrollY() > scrollBottom) {
					scrollTo(getScrollX(), scrollBottom);
				}
				return true;
			default:
				return false;
		}
	}

	/**
	 * Drops the children and the listener.
	 */
	public void release() {
		removeAllViews();
		onLoadMoreListener = null;
		loadMore = null;
		progress = null;
	}
}
