/*
 * Bottom dialog that asks for a reason text before an approval action is confirmed. showWithAction
 * picks the title and the prefilled text from the action type, stores the anchor and the type, and
 * then shows. The second button requires non-empty input. When the input is empty it shows a toast
 * and keeps the dialog open; otherwise it passes the anchor, button 2, the action type and the
 * text to the listener and dismisses. The first button only dismisses.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yodoo.fkb.brcc.android.R;

public class BottomMenuInput extends Dialog {

    private Button firstButton;
    private Button secondButton;

    private View anchorView;
    private InputConfirmListener inputListener;
    private EditText reasonInput;
    private TextView titleView;
    /**
     * A value of 1 selects the agree texts and any other value selects the other pair; the value
     * is passed back to the listener unchanged.
     */
    private int actionType;

    public BottomMenuInput(Context context) {
        super(context, R.style.bottom_menu);
        setupContent(context);
    }

    private void setupContent(Context context) {
        setContentView(createContentView(context));
    }

    private View createContentView(Context context) {
        View rootView = View.inflate(context, R.layout.view_bottom_menu_input, null);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_first:
                        // The first button reports nothing to the listener and falls through to
                        // dismiss.
                        break;
                    case R.id.btn_second:
                        String input = reasonInput.getText().toString();
                        // TextUtils.isEmpty is true only for null or zero length, so input made
                        // only of spaces passes.
                        if (TextUtils.isEmpty(input)){
                            Toast.makeText(getContext(), R.string.lable_reason_unempty, Toast.LENGTH_SHORT).show();
                            // Returning here skips dismiss, so the user can type a reason and tap
                            // again.
                            return;
                        } else {
                            if (inputListener != null)
                                inputListener.onInputConfirm(anchorView, 2, actionType, input);
                        }
                        break;
                }
                dismiss();
            }
        };

        titleView = (TextView) rootView.findViewById(R.id.tv_menu_input_title);

        firstButton = (Button)rootView.findViewById(R.id.btn_first);
        firstButton.setOnClickListener(onClickListener);

        secondButton = (Button)rootView.findViewById(R.id.btn_second);
        secondButton.setOnClickListener(onClickListener);

        reasonInput = (EditText)rootView.findViewById(R.id.et_menu_input);

        return rootView;
    }

    public void showWithAction(View anchorView, int actionType) {
        // Both the title and the prefill depend on the title view being found; the prefill
        // overwrites any text left from a previous showing.
        if (titleView != null) {
            if (actionType == 1) {
                titleView.setText(getContext().getResources().getString(R.string.lable_approval_argee));
                reasonInput.setText(getContext().getResources().getString(R.string.lable_approval_argee_def_content));
            } else {
                titleView.setText(getContext().getResources().getString(R.string.lable_approval_required));
                reasonInput.setText(getContext().getResources().getString(R.string.lable_bill_status_refuse));
            }
        }
        this.anchorView = anchorView;
        this.actionType = actionType;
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

    public void setInputListener(InputConfirmListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setOnInputConfirmListener(InputConfirmListener inputListener) {
        setInputListener(inputListener);
    }

    public interface InputConfirmListener {
        public void onInputConfirm(View anchorView, int whichButton, int actionType, String input);
    }
}
