/*
 * Builds a dialog from a layout whose title, message, body and button views are found by id, and
 * drives them from code. setContentView binds those views and wires every button it finds to one
 * click handler; any view a layout lacks stays null, and most setters skip it. Each set*Button
 * call stores its listener, shows the button and recomputes the dividers through updateButtons. On
 * a click, onClick picks the listener and which value from the clicked view, calls the listener,
 * then dismisses unless keepShowing says otherwise.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

/**
 * iOS风格的提示对话框：标题、消息和至多三个按钮（左边否定、中间、右边肯定），另有一组竖排的底部按钮
 * (ll_dialog) 供 BottomDialog 使用。点击按钮时先回调监听器（dialog 参数为本对话框，which 为
 * DialogInterface.BUTTON_*），然后关闭对话框。
 */
public class IOSDialog extends Dialog implements View.OnClickListener {

    private View contentView;

    protected TextView titleView;
    protected TextView messageView;
    /** 消息下方放附加内容（输入框、说明文字）的容器 */
    protected LinearLayout bodyLayout;

    protected View defaultButtonLayout;
    protected TextView negativeButton;
    protected TextView neutralButton;
    protected TextView positiveButton;
    private View buttonLine;
    private View negativeDivider;
    private View neutralDivider;

    protected View bottomButtonLayout;
    protected TextView bottomNegativeButton;
    protected TextView bottomPositiveButton;

    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener neutralListener;
    private DialogInterface.OnClickListener positiveListener;

    public IOSDialog(Context context) {
        this(context, R.style.view_ios_dialog);
    }

    public IOSDialog(Context context, int theme) {
        this(context, theme, Gravity.CENTER);
    }

    public IOSDialog(Context context, int theme, int gravity) {
        super(context, theme);
        // Must precede the setContentView below, which goes through this class's override and
        // binds all views.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_ios_dialog);
        Window window = getWindow();
        // Transparent, so only the inflated layout's own background is visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(gravity);
    }

    /**
     * 换用另一套布局；布局里与 view_ios_dialog 同名的控件重新绑定。
     */
    @Override
    public void setContentView(int layoutResID) {
        // Inflating here, instead of passing the id to super, gives a view reference to search for
        // the ids below.
        View view = View.inflate(getContext(), layoutResID, null);
        super.setContentView(view);
        contentView = view;
        titleView = (TextView) view.findViewById(R.id.tv_ios_dialog_title);
        messageView = (TextView) view.findViewById(R.id.tv_ios_dialog_message);
        bodyLayout = (LinearLayout) view.findViewById(R.id.ll_ios_dialog_body);
        defaultButtonLayout = view.findViewById(R.id.ll_ios_dialog_buttons);
        buttonLine = view.findViewById(R.id.v_ios_dialog_button_line);
        negativeButton = bindButton(view, R.id.btn_ios_dialog_negative);
        negativeDivider = view.findViewById(R.id.v_ios_dialog_negative_divider);
        neutralButton = bindButton(view, R.id.btn_ios_dialog_neutral);
        neutralDivider = view.findViewById(R.id.v_ios_dialog_neutral_divider);
        positiveButton = bindButton(view, R.id.btn_ios_dialog_positive);
        bottomButtonLayout = view.findViewById(R.id.ll_dialog);
        bottomNegativeButton = bindButton(view, R.id.btn_ios_dialog_bottom_negative);
        bottomPositiveButton = bindButton(view, R.id.btn_ios_dialog_bottom_positive);
        // Sets the dividers for whatever buttons the new layout shows by default.
        updateButtons();
    }

    private TextView bindButton(View root, int id) {
        TextView button = (TextView) root.findViewById(id);
        if (button != null) {
            // All buttons share this class as click handler; onClick tells them apart by
            // reference.
            button.setOnClickListener(this);
        }
        return button;
    }

    public View getContentView() {
        return contentView;
    }

    @Override
    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
            // Empty or null text hides the title so no blank row is left.
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    public void setMessage(CharSequence message) {
        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }

    public void setMessage(int messageId) {
        setMessage(getContext().getText(messageId));
    }

    public void setMessageText(String message) {
        setMessage(message);
    }

    public IOSDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener l) {
        positiveListener = l;
        showButton(positiveButton, text);
        return this;
    }

    public IOSDialog setPositiveButton(int textId, DialogInterface.OnClickListener l) {
        return setPositiveButton(getContext().getText(textId), l);
    }

    public IOSDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener l) {
        negativeListener = l;
        showButton(negativeButton, text);
        return this;
    }

    public IOSDialog setNegativeButton(int textId, DialogInterface.OnClickListener l) {
        return setNegativeButton(getContext().getText(textId), l);
    }

    public IOSDialog setNeutralButton(CharSequence text, DialogInterface.OnClickListener l) {
        neutralListener = l;
        showButton(neutralButton, text);
        return this;
    }

    public IOSDialog setNeutralButton(int textId, DialogInterface.OnClickListener l) {
        return setNeutralButton(getContext().getText(textId), l);
    }

    /** 左边的按钮，回调时 which 为 BUTTON_NEGATIVE */
    public IOSDialog setLeftButton(int textId, DialogInterface.OnClickListener l) {
        return setNegativeButton(textId, l);
    }

    /** 右边的按钮，回调时 which 为 BUTTON_POSITIVE */
    public IOSDialog setRightButton(int textId, DialogInterface.OnClickListener l) {
        return setPositiveButton(textId, l);
    }

    public void setRightButtonTextColor(int colorId) {
        // colorId is a colour resource id, resolved here, not an ARGB value.
        positiveButton.setTextColor(getContext().getResources().getColor(colorId));
    }

    /**
     * 依次占用右、左、中间的按钮位置。
     */
    public IOSDialog addButton(int textId, DialogInterface.OnClickListener l) {
        // A button counts as taken once it is visible, and nothing here hides one again. Calls
        // therefore fill the right, then the left position, and from the third call on each one
        // replaces the middle button's text and listener.
        if (positiveButton.getVisibility() != View.VISIBLE) {
            return setPositiveButton(textId, l);
        } else if (negativeButton.getVisibility() != View.VISIBLE) {
            return setNegativeButton(textId, l);
        }
        return setNeutralButton(textId, l);
    }

    public IOSDialog setBottomPositiveButton(CharSequence text, DialogInterface.OnClickListener l) {
        // Shares positiveListener with the top positive button, so setting either one replaces the
        // other's listener.
        positiveListener = l;
        showButton(bottomPositiveButton, text);
        return this;
    }

    public IOSDialog setBottomNegativeButton(CharSequence text, DialogInterface.OnClickListener l) {
        negativeListener = l;
        showButton(bottomNegativeButton, text);
        return this;
    }

    private void showButton(TextView button, CharSequence text) {
        if (button != null) {
            button.setText(text);
            button.setVisibility(View.VISIBLE);
        }
        // Runs even when the button is missing from the layout, so the dividers always match the
        // buttons currently shown.
        updateButtons();
    }

    protected void updateButtons() {
        boolean negative = isShown(negativeButton);
        boolean neutral = isShown(neutralButton);
        boolean positive = isShown(positiveButton);
        if (negativeDivider != null) {
            // The left divider shows only when another button is to its right, and the middle
            // divider only between the middle and right buttons. Example: with left and right
            // shown, the left divider is visible and the middle divider gone.
            negativeDivider.setVisibility(negative && (neutral || positive) ? View.VISIBLE : View.GONE);
        }
        if (neutralDivider != null) {
            neutralDivider.setVisibility(neutral && positive ? View.VISIBLE : View.GONE);
        }
        if (buttonLine != null) {
            // The line above the button row disappears when no button is shown.
            buttonLine.setVisibility(negative || neutral || positive ? View.VISIBLE : View.GONE);
        }
    }

    private static boolean isShown(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * 按钮点击后是否保持对话框显示，子类可改变。
     */
    protected boolean keepShowing(int which) {
        // Receives the same which value as the listener; a subclass returning true for
        // BUTTON_POSITIVE, for example, keeps the dialog open after that button.
        return false;
    }

    @Override
    public void onClick(View v) {
        int which;
        DialogInterface.OnClickListener listener;
        // The bottom buttons map to the same which values and listeners as the top positive and
        // negative buttons.
        if (v == positiveButton || v == bottomPositiveButton) {
            which = DialogInterface.BUTTON_POSITIVE;
            listener = positiveListener;
        } else if (v == negativeButton || v == bottomNegativeButton) {
            which = DialogInterface.BUTTON_NEGATIVE;
            listener = negativeListener;
        } else {
            // Any other bound view, that is the neutral button, reports BUTTON_NEUTRAL.
            which = DialogInterface.BUTTON_NEUTRAL;
            listener = neutralListener;
        }
        if (listener != null) {
            // The listener runs while the dialog is still showing, before dismiss.
            listener.onClick(this, which);
        }
        if (!keepShowing(which)) {
            dismiss();
        }
    }
}
