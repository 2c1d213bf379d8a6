/*
 * Popup offering two actions for a bill: pass it to another user or inform colleagues. Callers set
 * the bill id first, then showAsDropDown places the popup just above the anchor, and either button
 * launches a screen from the hosting activity and then closes the popup.
 */
package net.quanotec.app.yodoosaas.view;

import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.PassToUserActivity;
import net.quanotec.app.yodoosaas.util.ContactPicker;

public class PassToPopup extends PopupWindow implements View.OnClickListener {

	private BaseActivity activity;
	private View contentView;
	private String billId;

	public PassToPopup(BaseActivity activity) {
		super(activity);
		this.activity = activity;
		contentView = View.inflate(activity, R.layout.view_popup_pass_to, null);
		super.setContentView(contentView);
		super.setWidth(LayoutParams.MATCH_PARENT);
		super.setHeight(LayoutParams.WRAP_CONTENT);
		super.setBackgroundDrawable(new PaintDrawable(0));
		super.setOutsideTouchable(true);
		super.setFocusable(true);
		super.setAnimationStyle(R.style.style_pass_to_pop);

		contentView.findViewById(R.id.btn_pass_to).setOnClickListener(this);
		contentView.findViewById(R.id.btn_inform_other).setOnClickListener(this);
	}

	@Override
	public void showAsDropDown(View anchor) {
		// Unspecified measure specs give the content's natural height. For example, an anchor of
		// 100 px and content of 300 px give an offsetY of -401, so the popup's bottom sits 1 px
		// above the anchor's top.
		contentView.measure(0, 0);
		int offsetX = 0;
		int offsetY = -(1 + anchor.getHeight() + contentView.getMeasuredHeight());
		super.showAsDropDown(anchor, offsetX, offsetY);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_pass_to:
			Bundle options = new Bundle();
			options.putBoolean("signleChecked", true);
			// billId is null here if setBillId was never called.
			options.putString("billId", billId);
			activity.openActivity(PassToUserActivity.class, options, 36);
			break;
		case R.id.btn_inform_other:
			ContactPicker.startChooseColleagues(activity, 37);
			break;
		}
		dismiss();
	}

	public void setBillId(String billId) {
		this.billId = billId;
	}

}
