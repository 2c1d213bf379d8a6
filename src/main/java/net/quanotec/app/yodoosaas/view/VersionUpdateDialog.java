/*
 * Update prompt built on IOSDialog. It adds a scrollable description to the dialog body, hidden
 * until a non-empty description is set. Confirm and cancel map to the positive and negative
 * buttons. setForced(true) makes the dialog non-cancelable, hides the cancel button and reinstalls
 * the confirm button with the given listener. keepShowing then returns true for the confirm
 * button.
 */
package net.quanotec.app.yodoosaas.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

/**
 * 新版本提示：消息、更新说明、更新和取消按钮。强制更新时没有取消，点更新后对话框也不关闭。
 */
public class VersionUpdateDialog extends IOSDialog {

    private TextView descriptionView;
    private ScrollView descriptionScroll;
    private boolean forced;

    public VersionUpdateDialog(Context context) {
        super(context);
        descriptionView = new TextView(context);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        descriptionView.setTextColor(context.getResources().getColor(R.color.view_text_gray));
        descriptionView.setGravity(Gravity.LEFT);
        descriptionView.setLineSpacing(Progress.dp(context, 3), 1f);
        descriptionScroll = new ScrollView(context);
        descriptionScroll.addView(descriptionView);
        // Hidden at first, so a dialog without a description shows no empty gap.
        descriptionScroll.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = Progress.dp(context, 12);
        bodyLayout.addView(descriptionScroll, lp);
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
        // Null or empty text hides the scroll view again.
        descriptionScroll.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
    }

    public void setConfirmButton(int textId, DialogInterface.OnClickListener l) {
        setPositiveButton(textId, l);
    }

    public void setCancelButton(int textId, DialogInterface.OnClickListener l) {
        setNegativeButton(textId, l);
    }

    /**
     * 强制更新：隐藏取消按钮，返回键不能关闭，l 作为更新按钮的监听器。
     */
    public void setForced(boolean forced, DialogInterface.OnClickListener l) {
        // Stored even when false. Passing false changes nothing else, so keepShowing returns false
        // and the buttons stay as they are.
        this.forced = forced;
        if (forced) {
            setCancelable(false);
            negativeButton.setVisibility(View.GONE);
            updateButtons();
            // The confirm button keeps its current text; only its listener is replaced with l.
            setPositiveButton(positiveButton.getText(), l);
        }
    }

    @Override
    protected boolean keepShowing(int which) {
        // True only for the confirm button of a forced dialog.
        return forced && which == DialogInterface.BUTTON_POSITIVE;
    }
}
