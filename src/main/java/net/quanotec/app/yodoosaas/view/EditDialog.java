/*
 * Adds one bordered text field under IOSDialog's message and asks for the soft keyboard when the
 * dialog opens. The text is read back with getText, typically inside a button listener, which runs
 * before IOSDialog dismisses.
 */
package net.quanotec.app.yodoosaas.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.yodoo.fkb.brcc.android.R;

/**
 * 带一个输入框的 IOSDialog；确定按钮的监听器里用 getText()/getInputText() 取输入的内容。
 */
public class EditDialog extends IOSDialog {

    private EditText inputEdit;

    public EditDialog(Context context) {
        super(context);
        inputEdit = new EditText(context);
        inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        inputEdit.setTextColor(context.getResources().getColor(R.color.view_text_dark));
        int padding = Progress.dp(context, 8);
        inputEdit.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(context.getResources().getColor(R.color.view_dialog_bg));
        background.setStroke(Progress.dp(context, 1), context.getResources().getColor(R.color.view_line));
        background.setCornerRadius(Progress.dp(context, 4));
        inputEdit.setBackgroundDrawable(background);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = Progress.dp(context, 16);
        // bodyLayout comes from IOSDialog's layout, so the field sits below the message with a
        // 16dp gap.
        bodyLayout.addView(inputEdit, lp);
        // STATE_VISIBLE requests the keyboard as soon as the window gets focus, so typing can
        // start without tapping the field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * 设置输入框的内容，光标放到末尾。
     */
    public void setText(String text) {
        inputEdit.setText(text);
        // Puts the cursor after the last character: for "abc" the selection index is 3.
        inputEdit.setSelection(inputEdit.getText().length());
    }

    public String getText() {
        return inputEdit.getText().toString();
    }

    public String getInputText() {
        return getText();
    }

    public void setHint(String hint) {
        inputEdit.setHint(hint);
    }
}
