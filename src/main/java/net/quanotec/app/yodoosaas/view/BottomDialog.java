/*
 * Bottom-anchored, full-width variant of IOSDialog with its own layout. It shows the bottom pair
 * of buttons and hides the default button row. The standard negative and positive setters are
 * routed to the bottom-button setters, so callers that use the general API configure the buttons
 * that are actually visible.
 */
package net.quanotec.app.yodoosaas.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.yodoo.fkb.brcc.android.R;

/**
 * 底部弹出对话框
 */
public class BottomDialog extends IOSDialog {

    public BottomDialog(Context context) {
        super(context, R.style.bottom_menu, Gravity.BOTTOM);
        setContentView(R.layout.view_bottom_dialog);
        getContentView().findViewById(R.id.ll_dialog).setVisibility(View.VISIBLE);
        bottomNegativeButton.setVisibility(View.VISIBLE);
        bottomPositiveButton.setVisibility(View.VISIBLE);
        defaultButtonLayout.setVisibility(View.GONE);
        Window window = getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        // The width is stretched to the screen after the content is set; the gravity comes from
        // the constructor argument passed to IOSDialog.
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attr);
    }


    @Override
    public IOSDialog setNegativeButton(CharSequence title, DialogInterface.OnClickListener l) {
        return super.setBottomNegativeButton(title, l);
    }

    @Override
    public IOSDialog setPositiveButton(CharSequence ok, DialogInterface.OnClickListener l) {
        return super.setBottomPositiveButton(ok, l);
    }
}
