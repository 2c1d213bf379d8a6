/*
 * Shows this popup on top of a second, full-screen translucent popup, and dismisses that backdrop
 * whenever this popup closes. Each show variant first places the backdrop at the centre of the
 * anchor's window and then shows the popup itself, so the popup sits above it. The constructor
 * registers the instance as its own dismiss listener. The caller's listener is kept apart and
 * called from onDismiss after the backdrop is gone.
 */
package net.quanotec.app.yodoosaas.view;

import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.yodoo.fkb.brcc.android.R;

public class BasePopup extends PopupWindow implements PopupWindow.OnDismissListener {

    private PopupWindow backdropPopup;
    private PopupWindow.OnDismissListener userDismissListener;

    public BasePopup(Context context) {
        super(context);
        backdropPopup = new PopupWindow(context);
        View mDummyView = new View(context);
        // ARGB colour: black with alpha 0x55 out of 0xFF, which dims what lies beneath the popup.
        mDummyView.setBackgroundColor(0x55000000);
        backdropPopup.setContentView(mDummyView);
        backdropPopup.setAnimationStyle(R.style.anim_popup_bg);
        backdropPopup.setWidth(LayoutParams.MATCH_PARENT);
        backdropPopup.setHeight(LayoutParams.MATCH_PARENT);
        // A PaintDrawable of colour 0 gives the backdrop a transparent background of its own, so
        // only the dummy view's tint shows.
        backdropPopup.setBackgroundDrawable(new PaintDrawable(0));
        backdropPopup.setOutsideTouchable(true);
        backdropPopup.setFocusable(true);
        // Registers through super because the override below only stores the caller's listener and
        // never hands it to the platform.
        super.setOnDismissListener(this);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // The backdrop is shown before the popup so the popup is stacked on top of it.
        backdropPopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        backdropPopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x,
                               int y) {
        backdropPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        backdropPopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        // Stored rather than registered, so onDismiss can hide the backdrop first and then call
        // this listener.
        userDismissListener = listener;
    }

    @Override
    public void onDismiss() {
        if (backdropPopup != null)
            backdropPopup.dismiss();
        if (userDismissListener != null)
            userDismissListener.onDismiss();
    }

}
