/*
 * Shows a full-width dialog at the bottom of the screen that asks for a reason in a speech-capable
 * text field and passes button taps to a single DialogInterface.OnClickListener. show() empties
 * the field every time, so old text never carries over to the next showing. getReason() returns
 * the hint when nothing was typed, which lets setHintRes supply a default reason.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.base.QuanotecBaseActivity;

public class ApprovalReasonDialog extends Dialog implements View.OnClickListener {
	private TextView titleView;
	private SpeechToTextEditText reasonInput;
	private DialogInterface.OnClickListener confirmListener;

	public ApprovalReasonDialog(QuanotecBaseActivity activity) {
		super(activity, R.style.bottom_menu);
		setContentView(R.layout.view_approval_reason_dialog);
		reasonInput = (SpeechToTextEditText) findViewById(R.id.et_content);
		reasonInput.setIzBaseActivity(activity);
		titleView = (TextView) findViewById(R.id.tv_title);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_sure).setOnClickListener(this);
	}

	public void setOnConfirmListener(DialogInterface.OnClickListener listener) {
		confirmListener = listener;
	}

	/**
	 * This sets the same single listener as setOnConfirmListener, so whichever of the two setters
	 * is called last wins.
	 */
	public void setOnButtonClickListener(DialogInterface.OnClickListener listener) {
		setOnConfirmListener(listener);
	}

	@Override
	public void setTitle(int resId) {
		titleView.setText(resId);
	}

	public void setHintRes(int resId) {
		reasonInput.setHint(resId);
	}

	public String getReason() {
		String reason = reasonInput.getText().toString();
		// Example: with an empty field and a hint set through setHintRes, the hint's text is
		// returned as the reason.
		return TextUtils.isEmpty(reason) ? reasonInput.getHint().toString() : reason;
	}

	@Override
	public void show() {
		reasonInput.setText(null);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Width and gravity are applied again on each show, so the window spans the screen and
		// sits at the bottom.
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params);
		super.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			if (confirmListener != null) {
				confirmListener.onClick(this, Dialog.BUTTON_POSITIVE);
			}
		case R.id.btn_cancel:
			if (confirmListener != null) {
				confirmListener.onClick(this, Dialog.BUTTON_NEGATIVE);
			}
			dismiss();
			break;
		}
	}
}
