/*
 * Scroll view that reports its vertical scroll offset to one optional listener each time the
 * framework calls computeScroll during scrolling or drawing.
 */
package net.quanotec.app.yodoosaas.sign.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

	/**
	 * A single listener; setting a new one replaces the old, and null turns reporting off.
	 */
	private OnScrollListener listener;

	public MyScrollView(Context context) {
		this(context, null);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.listener = listener;
	}

	@Override
	public void computeScroll() {
		// The parent runs first so any running scroll animation has already moved the view before
		// getScrollY is read.
		super.computeScroll();
		// computeScroll runs on draw passes too, so the same offset may be reported more than
		// once.
		if (listener != null) {
			listener.onScrolled(getScrollY());
		}
	}

	public interface OnScrollListener {

		void onScrolled(int scrollY);
	}

}
