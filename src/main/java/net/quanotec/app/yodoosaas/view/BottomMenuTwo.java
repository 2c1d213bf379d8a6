/*
 * Two-button bottom menu built on the same layout as BottomMenu. The constructor styles both
 * buttons and fills in the agree and refuse texts. One shared click handler serves the choice
 * buttons and the cancel button. It reports 1 or 2 with the stored anchor to the listener, and
 * dismisses on every click.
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

public class BottomMenuTwo extends Dialog {

    private Button firstButton;
    private Button secondButton;

    private View anchorView;
    private TwoItemClickListener itemClickListener;

    public BottomMenuTwo(Context context) {
        super(context, R.style.bottom_menu);
        setupContent(context);
    }

    private void setupContent(Context context) {
        setContentView(createContentView(context));
    }

    private View createContentView(Context context) {
        // Reuses the BottomMenu layout, so it has the same ids: btn_cancel, btn_first and
        // btn_second.
        View rootView = View.inflate(context, R.layout.view_bottom_menu, null);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_first:
                        // 1 for the first button; the cancel button matches no case and only
                        // dismisses.
                        if (itemClickListener != null) itemClickListener.onItemClick(anchorView, 1);
                        break;
                    case R.id.btn_second:
                        if (itemClickListener != null) itemClickListener.onItemClick(anchorView, 2);
                        break;
                }
                dismiss();
            }
        };

        Button cancelButton = (Button)rootView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(onClickListener);

        firstButton = (Button)rootView.findViewById(R.id.btn_first);
        // TextView.setTextSize(float) treats the value as scaled pixels, so this is 20sp.
        firstButton.setTextSize(20);
        firstButton.setTextColor(context.getResources().getColor(R.color.def_blue));
        // Called after firstButton is assigned, so the null check in the setter passes and the
        // text is applied.
        setFirstButtonText(R.string.agree);
        firstButton.setOnClickListener(onClickListener);

        secondButton = (Button)rootView.findViewById(R.id.btn_second);
        secondButton.setTextSize(20);
        // Opaque ARGB colour literal given directly rather than taken from resources.
        secondButton.setTextColor(0xff9a9797);
        // The default texts can be replaced later through the setters below.
        setSecondButtonText(R.string.lable_bill_status_refuse);
        secondButton.setOnClickListener(onClickListener);

        return rootView;
    }

    public void setFirstButtonText(int resId) {
        setFirstButtonText(getContext().getString(resId));
    }

    public void setFirstButtonText(String text) {
        if (firstButton != null) firstButton.setText(text);
    }

    public void setSecondButtonText(int resId) {
        setSecondButtonText(getContext().getString(resId));
    }


    public void setSecondButtonText(String text) {
        // A null check keeps the text setters from failing while the buttons are unset; the
        // constructor assigns both.
        if (secondButton != null) secondButton.setText(text);
    }

    @Override
    public void show() {
        // Full width and bottom gravity are set on every show, just before the window appears.
        Window window = getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.gravity = Gravity.BOTTOM;
        window.setAttributes(attr);
        super.show();
    }

    public void setItemClickListener(TwoItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Alias of setItemClickListener.
     */
    public void setOnItemClickListener(TwoItemClickListener itemClickListener) {
        setItemClickListener(itemClickListener);
    }

    public interface TwoItemClickListener {
        public void onItemClick(View anchorView, int whichButton);
    }
}
