/*
 * Keeps the owning activity for subclasses and gives them showAtView, which widens the window to
 * the screen width and pins it to the bottom edge each time before showing it.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.base.QuanotecBaseActivity;

/**
 * 由页面上某个控件（锚点）打开、贴在屏幕底部的对话框。
 */
public class BaseAnchorDialog extends Dialog {

    private QuanotecBaseActivity activity;

    public BaseAnchorDialog(QuanotecBaseActivity activity) {
        super(activity, R.style.view_bottom_sheet);
        this.activity = activity;
    }

    public QuanotecBaseActivity getActivity() {
        return activity;
    }

    /**
     * 为锚点 anchor 打开对话框。
     */
    public void showAtView(View anchor) {
        Window window = getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.gravity = Gravity.BOTTOM;
        // The attributes are written back before show, so the dialog opens already full width at
        // the bottom.
        window.setAttributes(attr);
        show();
    }
}
