/*
 * Shows a full-width dialog at the bottom of the window and scrolls the activity's content view up
 * so a recorded anchor view stays above it. recordAnchor, called by showAtView or by the caller
 * before show, saves the content view, its scroll offset and the anchor's bottom edge on screen.
 * show adds a pre-draw listener that passes the decor view's measured height to adjustScroll. On
 * dismiss, the saved offset is restored before any caller listener runs.
 */
package net.quanotec.app.yodoosaas.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.base.QuanotecBaseActivity;

public class KeyboardAvoidDialog extends Dialog {

	private QuanotecBaseActivity activity;

	private View scrollView;
	private int savedScrollY;
	private int anchorBottom;

	@SuppressLint("InflateParams")
	public KeyboardAvoidDialog(QuanotecBaseActivity activity) {
		super(activity, R.style.amount_dialog);
		this.activity = activity;
		// The internal listener is set through super because the override below only stores the
		// caller's listener, which the internal one then forwards to.
		super.setOnDismissListener(dismissListener);
	}

	public QuanotecBaseActivity getActivity() {
		return activity;
	}

	public void showAtView(View view) {
		recordAnchor(view);
		show();
	}

	public void recordAnchor(View view) {
		scrollView = view.getRootView().findViewById(android.R.id.content);
		savedScrollY = scrollView.getScrollY();
		int location[] = new int[2];
		view.getLocationOnScreen(location);
		// Screen coordinates: an anchor at y=1500 that is 120 high gives 1620.
		anchorBottom = location[1] + view.getMeasuredHeight();
	}

	@Override
	public void show() {
		final Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params);
		super.show();
		final View decorView = window.getDecorView();
		if (decorView != null) {
			decorView.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {
						private boolean drawn = false;

						@Override
						public boolean onPreDraw() {
							// The flag limits the adjustment to the first pass, and because it is
							// set before the return, every pass returns true and lets drawing go
							// on.
							if (!drawn) {
								drawn = true;
								adjustScroll(KeyboardAvoidDialog.this,
										decorView.getMeasuredHeight());
							}
							return drawn;
						}
					});
		}
	}

	private void adjustScroll(Dialog dialog, int decorViewHeight) {
		// nothing to scroll without a recorded content view
		if (scrollView == null) {
			return;
		}
		// Screen height left above the dialog: a 1920 screen and a 600-high decor view give 1320,
		// so an anchorBottom of 1620 scrolls by 300.
		int visibleHeight = activity.screenHeight - decorViewHeight;
		if (visibleHeight < anchorBottom) {
			int deltaScroll = anchorBottom - visibleHeight;
			scrollView.scrollBy(0, deltaScroll);
			scrollView.invalidate();
		}
	}

	@Override
	public void setOnDismissListener(OnDismissListener listener) {
		this.userDismissListener = listener;
	}

	private OnDismissListener userDismissListener;

	private OnDismissListener dismissListener = new OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			if (scrollView != null) {
				// Scrolling to the saved absolute offset undoes adjustScroll's scrollBy.
				scrollView.scrollTo(0, savedScrollY);
				scrollView.invalidate();
			}
			if (userDismissListener != null) {
				userDismissListener.onDismiss(dialog);
			}
		}
	};
}
