/*
 * Shows a full-width bottom dialog from view_schedule_edit with three buttons: reconfirm reports
 * RESEND and btn_not reports NO_NEED to the listener set by setOptionListener, while cancel
 * reports nothing. Any of the three dismisses the dialog.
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

public class ScheduleEditDialog extends Dialog {
    /**
     * Choices passed to the listener; the cancel button produces none.
     */
    public static enum ReconfirmChoice {
        RESEND, NO_NEED
    }

    public static interface OnOptionSelectedListener {
        public void onOptionSelected(ReconfirmChoice choice);
    }
    private OnOptionSelectedListener listener;

    public ScheduleEditDialog(Context context) {
        super(context, R.style.bottom_menu);
        View view = View.inflate(context, R.layout.view_schedule_edit,  null);
        setContentView(view);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click dismisses after the switch, whether or not a listener is set.
                switch (v.getId()) {
                    case R.id.btn_reconfirm:
                        if (listener != null) {
                            listener.onOptionSelected(ReconfirmChoice.RESEND);
                        }
                        break;
                    case R.id.btn_not:
                        if (listener != null) {
                            listener.onOptionSelected(ReconfirmChoice.NO_NEED);
                        }
                        break;
                }
                dismiss();
            }
        };

        Button btnCancel = (Button)view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(clickListener);

        view.findViewById(R.id.btn_reconfirm).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_not).setOnClickListener(clickListener);
    }

    /**
     * Sets full width and bottom gravity on the window each time before the dialog appears.
     */
    @Override
    public void show() {
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        super.show();
    }

    public void setOptionListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }
}
