// Stand-in for the SwipeBackLayout library's me.imid.swipebacklayout.lib.SwipeBackLayout, under
// the names the app calls: a layout put around an activity's content (attachToActivity) that lets
// a drag from the tracked edge move the content aside; released past a third of the width, the
// activity finishes. Listeners (SwipeListener) hear the edge touch, the drag and passing the third;
// addSwipeListener adds one.
package me.imid.swipebacklayout.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeBackLayout extends FrameLayout {

	/**
	 * Only the left edge exists here; the library also has right, bottom and all-edge flags, and a
	 * drag from those edges never starts in this stub.
	 */
	public static final int EDGE_LEFT = 1;

	public static final int STATE_IDLE = 0;
	public static final int STATE_DRAGGING = 1;
	public static final int STATE_SETTLING = 2;

	private static final float SCROLL_THRESHOLD = 0.3f;
	private static final int EDGE_SIZE_DP = 20;
	private static final int SCRIM_COLOR = 0x99000000;

	/**
	 * Hears a swipe: onScrollStateChange(state, scrollPercent) as it moves, onEdgeTouch(edgeFlag)
	 * at the edge touch, onScrollOverThreshold() once it passes the threshold.
	 */
	public interface SwipeListener {
		void onScrollStateChange(int state, float scrollPercent);

		void onEdgeTouch(int edgeFlag);

		void onScrollOverThreshold();
	}

	private final List<SwipeListener> listeners = new ArrayList<SwipeListener>();
	private final int edgeSize;
	private final int touchSlop;
	private Activity activity;
	private View content;
	private boolean enabled = true;
	private int trackingEdges = EDGE_LEFT;
	private boolean tracking;
	private boolean dragging;
	private boolean overThreshold;
	private float downX;
	private float downY;
	private float scrollPercent;

	public SwipeBackLayout(Context context) {
		this(context, null);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		edgeSize = (int) (EDGE_SIZE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Whether a drag may take the activity away. */
	public void setEnableGesture(boolean enable) {
		enabled = enable;
	}

	/** The edges a drag may start from (EDGE_LEFT). */
	public void setEdgeTrackingEnabled(int edgeFlags) {
		trackingEdges = edgeFlags;
	}

	/** Adds a swipe listener. */
	public void addSwipeListener(SwipeListener listener) {
		listeners.add(listener);
	}

	/** Puts this layout around the activity's content, in its window. */
	public void attachToActivity(Activity activity) {
		this.activity = activity;
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		int background = a.getResourceId(0, 0);
		a.recycle();

		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View decorChild = decor.getChildAt(0);
		if (background != 0) {
			decorChild.setBackgroundResource(background);
		}
		decor.removeView(decorChild);
		addView(decorChild);
		content = decorChild;
		decor.addView(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!enabled || content == null || (trackingEdges & EDGE_LEFT) == 0) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				tracking = downX <= edgeSize;
				dragging = false;
				if (tracking) {
					for (SwipeListener listener : new ArrayList<SwipeListener>(listeners)) {
						listener.onEdgeTouch(EDGE_LEFT);
					}
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				return startsDrag(event);
			default:
				tracking = false;
				return false;
		}
	}

	/** Whether a move from the edge has gone far enough, and sideways enough, to be a swipe. */
	private boolean startsDrag(MotionEvent event) {
		if (tracking && !dragging) {
			float dx = event.getX() - downX;
			float dy = event.getY() - downY;
			if (dx > touchSlop && dx > Math.abs(dy)) {
				dragging = true;
				overThreshold = false;
			}
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!tracking) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (startsDrag(event)) {
					moveTo(Math.max(0f, event.getX() - downX));
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					// Only the release position decides here; the library's drag helper also
					// finishes the activity on a fast fling to the side, even below the threshold.
					settle(event.getActionMasked() == MotionEvent.ACTION_UP && scrollPercent >= SCROLL_THRESHOLD);
				}
				dragging = false;
				tracking = false;
				return true;
			default:
				// A touch at the edge that nothing inside took stays here, so it can become a swipe.
				return true;
		}
	}

	private void moveTo(float left) {
		int width = getWidth();
		content.setTranslationX(left);
		scrollPercent = width == 0 ? 0f : Math.min(1f, left / width);
		for (SwipeListener listener : new ArrayList<SwipeListener>(listeners)) {
			listener.onScrollStateChange(STATE_DRAGGING, scrollPercent);
		}
		if (!overThreshold && scrollPercent >= SCROLL_THRESHOLD) {
			overThreshold = true;
			for (SwipeListener listener : new ArrayList<SwipeListener>(listeners)) {
				listener.onScrollOverThreshold();
			}
		}
		invalidate();
	}

	/** Slides the content out and finishes the activity, or slides it back. */
	private void settle(final boolean finish) {
		for (SwipeListener listener : new ArrayList<SwipeListener>(listeners)) {
			listener.onScrollStateChange(STATE_SETTLING, scrollPercent);
		}
		content.animate().translationX(finish ? getWidth() : 0f).setDuration(200)
				.setUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(android.animation.ValueAnimator animation) {
						invalidate();
					}
				})
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						scrollPercent = finish ? 1f : 0f;
						for (SwipeListener listener : new ArrayList<SwipeListener>(listeners)) {
							listener.onScrollStateChange(STATE_IDLE, scrollPercent);
						}
						if (finish && activity != null && !activity.isFinishing()) {
							activity.finish();
							activity.overridePendingTransition(0, 0);
						}
					}
				});
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// Only a fading scrim is drawn over the uncovered strip; the library also draws an edge
		// shadow beside the content.
		boolean result = super.drawChild(canvas, child, drawingTime);
		if (child == content && content.getTranslationX() > 0) {
			float percent = Math.min(1f, content.getTranslationX() / Math.max(1, getWidth()));
			int alpha = (int) (((SCRIM_COLOR >>> 24) & 0xff) * (1f - percent));
			canvas.save();
			canvas.clipRect(0, 0, content.getTranslationX(), getHeight());
			canvas.drawColor((alpha << 24) | (SCRIM_COLOR & 0xffffff));
			canvas.restore();
		}
		return result;
	}
}
