/*
 * Bottom-sheet dialog with three stacked text rows: submit, save as draft, and a cancel row set
 * apart by a gap. Each row carries its SubmitType as a view tag, with null for cancel. The shared
 * onClick dismisses the dialog and then reports the tag to the listener, skipping the call for
 * cancel.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

/**
 * 工作报告的提交方式：提交或存为草稿，另有取消；点一项后关闭并回调监听器。
 */
public class ReportSumitMenu extends Dialog implements View.OnClickListener {

    public enum SubmitType {
        SUBMIT, SAVE
    }

    private OnReportSubmitListener listener;

    public ReportSumitMenu(Context context) {
        super(context, R.style.view_bottom_sheet);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(context.getResources().getColor(R.color.view_page_bg));
        // The top margin of 1 on the second row lets the layout background show through as a thin
        // divider. The cancel row gets a wider gap from Progress.dp(context, 8).
        addItem(layout, SubmitType.SUBMIT, R.string.view_menu_submit, 0);
        addItem(layout, SubmitType.SAVE, R.string.view_menu_save_draft, 1);
        addItem(layout, null, R.string.view_btn_cancel, Progress.dp(context, 8));
        setContentView(layout);
        Window window = getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        // Full width and anchored at the bottom, so the dialog sits along the screen's lower edge.
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.gravity = Gravity.BOTTOM;
        window.setAttributes(attr);
    }

    private void addItem(LinearLayout layout, SubmitType type, int textId, int topMargin) {
        Context context = layout.getContext();
        TextView itemView = new TextView(context);
        itemView.setText(textId);
        itemView.setTag(type);
        itemView.setGravity(Gravity.CENTER);
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        // A null type marks the cancel row, which is drawn in the dark text colour instead of
        // blue.
        itemView.setTextColor(context.getResources().getColor(type == null ? R.color.view_text_dark : R.color.view_button_blue));
        itemView.setBackgroundColor(context.getResources().getColor(R.color.view_dialog_bg));
        itemView.setOnClickListener(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Progress.dp(context, 50));
        lp.topMargin = topMargin;
        layout.addView(itemView, lp);
    }

    public void setOnReportSubmitListener(OnReportSubmitListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, for every row including cancel.
        dismiss();
        SubmitType type = (SubmitType) v.getTag();
        // Cancel's null tag stops here. Without a listener, a click also only closes the menu.
        if (type != null && listener != null) {
            listener.onReportSubmit(v, type);
        }
    }

    public interface OnReportSubmitListener {
        void onReportSubmit(View v, SubmitType type);
    }
}
