/*
 * Full-width dialog at the bottom of the screen with two choice buttons and a cancel button. The
 * constructor inflates the layout and attaches one shared click handler to all three buttons. The
 * handler reports 1 or 2 to the listener along with the anchor view stored by showFrom, and
 * dismisses the dialog on every click, cancel included. Button texts can be set one by one or from
 * a two-item string array. setOnMenuItemClickListener adapts the second listener interface onto
 * the same path.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.yodoo.fkb.brcc.android.R;

public class BottomMenu extends Dialog {

    private Button firstButton;
    private Button secondButton;

    /**
     * Handed back to the listener unchanged. It is null until showFrom or show(View) runs, and it
     * keeps the value from the previous showing otherwise.
     */
    private View anchorView;
    private ItemClickListener itemClickListener;

    public BottomMenu(Context context) {
        super(context, R.style.bottom_menu);
        setupContent(context);
    }

    private void setupContent(Context context) {
        setContentView(createContentView(context));
    }

    private View createContentView(Context context) {
        View rootView = View.inflate(context, R.layout.view_bottom_menu, null);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button matches no case, so it only reaches the dismiss below.
                switch (v.getId()) {
                    case R.id.btn_first:
                        if (itemClickListener != null) itemClickListener.onItemClick(anchorView, 1);
                        break;
                    case R.id.btn_second:
                        if (itemClickListener != null) itemClickListener.onItemClick(anchorView, 2);
                        break;
                }
                // Runs after the listener, so the listener sees the dialog while it is still
                // showing.
                dismiss();
            }
        };

        Button cancelButton = (Button)rootView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(onClickListener);

        firstButton = (Button)rootView.findViewById(R.id.btn_first);
        firstButton.setOnClickListener(onClickListener);

        secondButton = (Button)rootView.findViewById(R.id.btn_second);
        secondButton.setOnClickListener(onClickListener);

        return rootView;
    }

    public void setFirstButtonText(int resId) {
        setFirstButtonText(getContext().getString(resId));
    }

    public void setFirstButtonText(String text) {
        if (firstButton != null) firstButton.setText(text);
    }

    public void setSecondButtonText(String text) {
        if (secondButton != null) secondButton.setText(text);
    }

    public void setButtonTexts(int arrayResId) {
        String[] texts = getContext().getResources().getStringArray(arrayResId);
        String error = getContext().getResources().getString(R.string.label_set_valid);
        // The array must hold exactly two items, otherwise a NullPointerException carries the
        // label_set_valid text; a three-item array, for example, throws before any text is
        // changed.
        if (texts == null || texts.length != 2) throw new NullPointerException(error);
        setFirstButtonText(texts[0]);
        setSecondButtonText(texts[1]);
    }

    public void showFrom(View anchorView) {
        this.anchorView = anchorView;
        show();
    }

    @Override
    public void show() {
        // Full width and bottom gravity are applied on every show, just before the window appears.
        Window window = getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.gravity = Gravity.BOTTOM;
        window.setAttributes(attr);
        super.show();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The listener gets the anchor view and 1 or 2, as ItemClickListener does.
     */
    public void setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
        // Passing null clears the listener; otherwise calls are forwarded with the same anchor and
        // button number.
        setItemClickListener(listener == null ? null : new ItemClickListener() {
            @Override
            public void onItemClick(View anchorView, int whichButton) {
                listener.onMenuItemClick(anchorView, whichButton);
            }
        });
    }

    /**
     * Alias of setButtonTexts with the same two-item rule.
     */
    public void setItems(int arrayResId) {
        setButtonTexts(arrayResId);
    }

    public void setFirstItem(int resId) {
        setFirstButtonText(resId);
    }

    public void setSecondItem(String text) {
        setSecondButtonText(text);
    }

    /**
     * Same as showFrom: stores the anchor, then shows.
     */
    public void show(View anchorView) {
        showFrom(anchorView);
    }

    /**
     * whichButton is 1 for the first button and 2 for the second; cancel never reaches the
     * listener.
     */
    public interface ItemClickListener {
        public void onItemClick(View anchorView, int whichButton);
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(View v, int position);
    }
}
