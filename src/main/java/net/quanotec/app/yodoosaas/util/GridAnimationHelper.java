/*
 * Runs a grid's open and close item animations, optionally paired with a rotating companion view.
 * One shared instance holds the animations, built once from the first activity's screen height and
 * resources. Each getInstance call only rebinds the grid and the companion view, so later
 * activities reuse that first height. open lets the items rise from below. close drops them in
 * random order and, when a companion view is bound, then rotates that view closed; only after that
 * does it report the end to the caller's listener.
 */
package net.quanotec.app.yodoosaas.util;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.base.QuanotecBaseActivity;

public class GridAnimationHelper implements AnimationListener {

	private static GridAnimationHelper instance;
	private LayoutAnimationController openLayoutController, closeLayoutController;
	private Animation openAnimation, closeAnimation;
	private AnimationListener listener;
	private View view;
	private GridView gridView;
	/**
	 * True from the start of close until its last animation ends or open runs. While it is true,
	 * further close calls are ignored.
	 */
	private boolean animating;

	private GridAnimationHelper(QuanotecBaseActivity activity) {
		int animTime = activity.getResources().getInteger(R.integer.config_AnimTime);
		// Each item slides from one screen height below its place up to its place (y goes from
		// screenHeight to 0) over 80 ms, after waiting animTime.
		TranslateAnimation openTransAnimation = new TranslateAnimation(0, 0, activity.screenHeight, 0);
		openTransAnimation.setDuration(80);
		openTransAnimation.setFillAfter(true);
		openTransAnimation.setInterpolator(new OvershootInterpolator(1.0f));
		openTransAnimation.setStartOffset(animTime);
		openLayoutController = new LayoutAnimationController(openTransAnimation);
		// The delay is a fraction of the item duration: 0.1 × 80 ms gives an 8 ms stagger between
		// items.
		openLayoutController.setDelay(0.1F);

		// This mirrors the open slide: each item falls from its place to one screen height below
		// and, with fill-after, stays there.
		TranslateAnimation closeTransAnimation = new TranslateAnimation(0, 0, 0, activity.screenHeight);
		closeTransAnimation.setDuration(80);
		closeTransAnimation.setFillAfter(true);
		closeTransAnimation.setInterpolator(new AccelerateInterpolator());
		closeLayoutController = new LayoutAnimationController(closeTransAnimation);
		closeLayoutController.setOrder(LayoutAnimationController.ORDER_RANDOM);
		closeLayoutController.setDelay(0.1F);

		if (openAnimation == null) {
			openAnimation = AnimationUtils.loadAnimation(activity, R.anim.rotate_open);
			// The companion view waits the same animTime as the grid items, so both start
			// together.
			openAnimation.setStartOffset(animTime);
		}

		if (closeAnimation == null) {
			closeAnimation = AnimationUtils.loadAnimation(activity, R.anim.rotate_close);
		}
	}

	/**
	 * With no companion view, close reports the end as soon as the grid's layout animation ends.
	 */
	public static synchronized GridAnimationHelper getInstance(QuanotecBaseActivity activity, GridView gridView) {
		return getInstance(activity, gridView, null);
	}

	public static synchronized GridAnimationHelper getInstance(QuanotecBaseActivity activity, GridView gridView,
			View animView) {
		if (instance == null) {
			synchronized (GridAnimationHelper.class) {
				if (instance == null) {
					instance = new GridAnimationHelper(activity);
				}
			}
		}

		// Every call rebinds, replacing the grid and view from earlier calls, even with null.
		return instance.bind(gridView, animView);
	}

	public void open() {
		// Clearing the flag here lets a close that was cut short by open be started again.
		animating = false;
		if (view != null) {
			view.startAnimation(openAnimation);
		}
		// 断开关闭时的监听器
		gridView.setLayoutAnimationListener(null);
		// open and close both need a non-null grid bound through getInstance.
		gridView.setLayoutAnimation(openLayoutController);
		gridView.startLayoutAnimation();
	}

	public void close(AnimationListener listener) {
		if (!animating) {
			animating = true;
			this.listener = listener;
			// The helper listens on the grid itself so it can chain the companion-view rotation
			// after the items are gone.
			gridView.setLayoutAnimationListener(this);
			gridView.setLayoutAnimation(closeLayoutController);
			gridView.startLayoutAnimation();
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (listener != null) {
			listener.onAnimationStart(animation);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The first end comes from the grid's layout animation. With a companion view bound, this
		// starts the rotate-close and listens to it. When that rotation ends, this check fails and
		// the else branch finishes.
		if (view != null && animation != closeAnimation) {
			view.clearAnimation();
			view.startAnimation(closeAnimation);
			closeAnimation.setAnimationListener(this);
		} else {
			// Without a companion view, this branch runs directly on the grid's end, so the
			// caller's onAnimationEnd is called once either way.
			animating = false;
			if (listener != null) {
				listener.onAnimationEnd(animation);
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		if (listener != null) {
			listener.onAnimationRepeat(animation);
		}
	}

	private GridAnimationHelper bind(GridView gridView, View animView) {
		this.gridView = gridView;
		this.view = animView;
		// Returns the same object as this.
		return instance;
	}
}
