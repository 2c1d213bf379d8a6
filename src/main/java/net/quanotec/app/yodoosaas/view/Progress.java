/*
 * Shows a spinner above one line of text on a dark translucent panel built in code. It also
 * supplies the dp-to-pixel helper that the other dialogs in this package use.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

/**
 * 加载中对话框：转圈和一行提示文字。
 */
public class Progress extends Dialog {

    private TextView messageView;

    public Progress(Context context) {
        super(context, R.style.view_ios_dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window leaves only the rounded panel visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(createContentView(context));
    }

    private View createContentView(Context context) {
        int padding = dp(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // The minimum width keeps the panel from shrinking to the spinner's width when the text is
        // short.
        layout.setMinimumWidth(dp(context, 120));
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // ARGB: alpha 0xcc, about 80%, over black.
        background.setColor(0xcc000000);
        background.setCornerRadius(dp(context, 8));
        layout.setBackgroundDrawable(background);

        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar, new LinearLayout.LayoutParams(dp(context, 36), dp(context, 36)));

        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setGravity(Gravity.CENTER);
        messageView.setText(R.string.view_loading);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(context, 12);
        layout.addView(messageView, lp);
        return layout;
    }

    /**
     * 空消息时显示默认的“加载中…”。
     */
    public void setMessage(CharSequence message) {
        // setMessage(null) or an empty string falls back to the loading text set in
        // createContentView.
        messageView.setText(TextUtils.isEmpty(message) ? getContext().getText(R.string.view_loading) : message);
    }

    public void setMessage(int messageId) {
        setMessage(getContext().getText(messageId));
    }

    /**
     * Scales by screen density and truncates: 20dp at density 1.5 is 30px, while 1dp at 1.5 gives
     * 1.5 and becomes 1.
     */
    static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
