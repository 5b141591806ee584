package com.w3i.offerwall.custom.views;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * A TextView that scrolls a long single line.
 */
public class ScrollingTextView extends TextView {

	public ScrollingTextView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
		setHorizontallyScrolling(true);
	}

	/**
	 * The marquee only runs on a focused view, so this view always counts as focused.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
