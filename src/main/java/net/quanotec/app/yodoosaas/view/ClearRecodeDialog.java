/*
 * Bottom, full-width dialog with a clear button and a cancel button. One shared click handler
 * reports button 1 to the listener, along with the anchor stored by showFrom, only for the clear
 * button. After either button it dismisses the dialog. Showing always reapplies full width and
 * bottom gravity.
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

public class ClearRecodeDialog extends Dialog {

    private Button clearButton;

    /**
     * Null until showFrom runs; it is handed to the listener unchanged.
     */
    private View anchorView;
    private ClearRecordListener itemClickListener;

    public ClearRecodeDialog(Context context) {
        super(context, R.style.bottom_menu);
        setupContent(context);
    }

    private void setupContent(Context context) {
        setContentView(createContentView(context));
    }

    private View createContentView(Context context) {
        View rootView = View.inflate(context, R.layout.view_clear_recode_dialog, null);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_clear_recode:
                        // 1 is the only button number this dialog ever reports.
                        if (itemClickListener != null) itemClickListener.onItemClick(anchorView, 1);
                        break;
                }
                // Reached for both buttons, so cancel closes the dialog without calling the
                // listener.
                dismiss();
            }
        };

        Button cancelButton = (Button)rootView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(onClickListener);

        clearButton = (Button)rootView.findViewById(R.id.btn_clear_recode);
        clearButton.setOnClickListener(onClickListener);

        return rootView;
    }

    /**
     * Use this rather than show() when the listener needs the anchor.
     */
    public void showFrom(View anchorView) {
        this.anchorView = anchorView;
        show();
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

    public void setItemClickListener(ClearRecordListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ClearRecordListener {
        /**
         * whichButton is always 1, meaning the clear button.
         */
        public void onItemClick(View anchorView, int whichButton);
    }
}
