/*
 * Bottom-anchored, full-width dialog with yes, no and cancel buttons. It reports yes or no through
 * ChoiceListener.onChoose and then closes. One click listener, built in initViews, serves all
 * three buttons; cancel only closes.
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

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.util.PhoneUtils;

public class StaffChoiceDialog extends Dialog {

	private BaseActivity activity;
	private ChoiceListener listener;

	public interface ChoiceListener {
		void onChoose(boolean yes);
	}

	public StaffChoiceDialog(BaseActivity activity) {
		super(activity, R.style.bottom_menu);
		this.activity = activity;
		initViews(activity);
	}

	@Override
	public void show() {
		// Width and gravity are applied on every show, after the constructor has already set the
		// content view.
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params);
		super.show();
	}

	public void setListener(ChoiceListener listener) {
		// Only one listener is held; a later call replaces it, and null makes yes and no only
		// close the dialog.
		this.listener = listener;
	}

	private void initViews(final Context context) {
		setContentView(R.layout.view_is_staff_dialog);
		final View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When hasSdcard returns false, every button, cancel included, shows a toast and
				// leaves the dialog open.
				if (!PhoneUtils.hasSdcard()) {
					activity.showToast(R.string.toast_no_sdcard);
					return;
				}
				switch (v.getId()) {
				case R.id.btn_yes:
					if (StaffChoiceDialog.this.listener != null) {
						StaffChoiceDialog.this.listener.onChoose(true);
					}
					break;
				case R.id.btn_no:
					if (StaffChoiceDialog.this.listener != null) {
						StaffChoiceDialog.this.listener.onChoose(false);
					}
					break;
				case R.id.btn_cancel:

					break;
				}
				// dismiss follows the listener call, so onChoose runs while the dialog is still
				// showing.
				dismiss();
			}
		};
		Button cancelButton = (Button) findViewById(R.id.btn_cancel);
		Button yesButton = (Button) findViewById(R.id.btn_yes);
		Button noButton = (Button) findViewById(R.id.btn_no);
		cancelButton.setOnClickListener(listener);
		yesButton.setOnClickListener(listener);
		noButton.setOnClickListener(listener);
	}
}
