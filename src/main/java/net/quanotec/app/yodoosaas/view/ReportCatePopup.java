/*
 * Shows a full-width popup offering daily, weekly and monthly work reports; a choice opens
 * CreateWorkReportActivity with the matching report type. Every click closes the popup first, and
 * the cancel button only closes it.
 */
package net.quanotec.app.yodoosaas.view;

import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.CreateWorkReportActivity;

public class ReportCatePopup extends BasePopup implements View.OnClickListener {
	private BaseActivity activity;

	public ReportCatePopup(BaseActivity activity) {
		super(activity);
		this.activity = activity;
		View contentView = View.inflate(activity, R.layout.view_choose_report_cate, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new PaintDrawable(0));
		setOutsideTouchable(true);
		setFocusable(true);
		setAnimationStyle(R.style.style_filter_pop);
		ImageButton cancelButton = (ImageButton) contentView.findViewById(R.id.btn_cancel);
		Button dailyButton = (Button) contentView.findViewById(R.id.btn_daily);
		Button monthlyButton = (Button) contentView.findViewById(R.id.btn_monthly);
		Button weeklyButton = (Button) contentView.findViewById(R.id.btn_weekly);
		cancelButton.setOnClickListener(this);
		dailyButton.setOnClickListener(this);
		monthlyButton.setOnClickListener(this);
		weeklyButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.btn_daily:
			// The report type codes are 1 for daily, 2 for weekly and 3 for monthly; the order of
			// the button lookups above has no effect on them.
			bundle.putInt("reportType", 1);
			break;
		case R.id.btn_weekly:
			bundle.putInt("reportType", 2);
			break;
		case R.id.btn_monthly:
			bundle.putInt("reportType", 3);
			break;
		case R.id.btn_cancel:
			return;
		}
		// Only the three report buttons get here, because cancel returns early and no other view
		// is given this listener. 143 is passed to openActivity along with the bundle.
		activity.openActivity(CreateWorkReportActivity.class, bundle, 143);
	}
}
