/*
 * Shows expense records for one month, with the month shown in the title. Tapping the title opens
 * a DateTimeDialog. Both the first load and each picked date set the inherited costTitle to the
 * year-month and reload the current fragment.
 */
package net.quanotec.app.yodoosaas.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.yodoo.fkb.brcc.android.R;

import java.util.Date;

import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.util.DrawableUtil;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;

public class FilterCostRecordActivity extends ExpensesActivity implements View.OnClickListener, DateTimeDialog.OnDateTimeSetListener {

	private DateTimeDialog dateTimeDialog;

	@Override
	public void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		dateTimeDialog = new DateTimeDialog(self);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		super.initListener(savedInstanceState);
		// init() runs before getDate so that the first load uses the dialog's starting date.
		dateTimeDialog.init();
		Date date = dateTimeDialog.getDate();
		// costTitle holds the year-month and the visible title only the month; both must be set
		// before refreshCurrentFragment so the list loads that month.
		costTitle = CommonConfig.yearMonthFormat.format(date);
		super.refreshCurrentFragment();
		setTitle(CommonConfig.monthFormat.format(date));
		Drawable drawable = DrawableUtil.getDrawable(self, R.drawable.draw_arrows_down);
		getTitleView().setCompoundDrawables(null, null, drawable, null);
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		super.initEvents(savedInstanceState);
		dateTimeDialog.setOnDateTimeSetListener(this);
	}

	@Override
	public void onDateSet(DatePicker view, Date date, Date endDate, String start, String end) {
		// Only the first date is used; endDate, start and end are ignored, so a pick always
		// selects a whole month.
		setTitle(CommonConfig.monthFormat.format(date));
		// Update costTitle before refreshCurrentFragment so the reload uses the newly picked month.
		costTitle = CommonConfig.yearMonthFormat.format(date);
		super.refreshCurrentFragment();
	}

	@Override
	public void onTitleClick(View view) {
		super.onTitleClick(view);
		// The dialog's listener was attached in initEvents, so a pick reaches onDateSet.
		dateTimeDialog.show();
	}

}
