/*
 * Builds a rate screen. A needle image is rotated in proportion to a clamped percentage, a list is
 * filled with ten placeholder rows, three tabs are added, and three filter buttons keep one
 * selected. The tab callbacks are empty and the rate is fixed at 30 when the screen is set up, so
 * no value comes from outside.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.adapter.ExpenseRateAdapter;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class PerformanceRateActivity extends BaseActivity implements TabLayout.OnTabSelectedListener,
		View.OnClickListener {

	@ViewInject(R.id.lv_expense)
	private ListView rateList;

	@ViewInject(R.id.btn_current)
	private Button currentButton;

	@ViewInject(R.id.iv_point)
	private ImageView pointImage;
	@ViewInject(R.id.tv_rate)
	private TextView rateText;
	@ViewInject(R.id.tablayout)
	private TabLayout tabLayout;

	private ExpenseRateAdapter rateAdapter;
	private View selectedView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_performance_rate);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		rateAdapter = new ExpenseRateAdapter(this);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		super.setTitle(R.string.title_performance_rate);
		super.setBackTitleRes(R.string.back);

		rateList.setAdapter(rateAdapter);
		rateList.setFocusable(false);

		// The ten empty strings only give the list rows to draw.
		for (int i = 0; i < 10; i++) {
			rateAdapter.add("");
		}

		tabLayout.setOnTabSelectedListener(this);
		// The true argument selects the first tab as it is added.
		tabLayout.addTab(createIconTab(tabLayout, R.string.btn_project, null, R.color.selector_bill_tab), true);
		tabLayout.addTab(createIconTab(tabLayout, R.string.btn_personal, null, R.color.selector_bill_tab), false);
		tabLayout.addTab(createIconTab(tabLayout, R.string.btn_department, null, R.color.selector_bill_tab), false);

		// The current-period button starts out marked as selected.
		onClick(currentButton);
		setRate(30);
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {

	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {

	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {

	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {

	}

	@Override
	public void onClick(View v) {
		// All three buttons only move the selection mark and reload nothing.
		switch (v.getId()) {
		case R.id.btn_current:
			selectFilter(v);
			break;
		case R.id.btn_monthly:
			selectFilter(v);
			break;
		case R.id.btn_yearly:
			selectFilter(v);
			break;
		}
	}

	/*
	 * Select filter
	 */
	private void selectFilter(View view) {
		if (selectedView != null) {
			selectedView.setSelected(false);
		}
		view.setSelected(true);
		selectedView = view;
	}

	/*
	 * Set expense rate
	 */
	private void setRate(int percent) {
		// The percent is clamped to 0–120, and the rotation is percent × 9 / 4 in integer degrees,
		// so 120 turns 270°. Example: 30 gives 270 / 4 = 67° and the text "30%".
		percent = percent < 0 ? 0 : percent;
		percent = percent > 120 ? 120 : percent;
		int rotate = percent * 9 / 4;
		pointImage.setRotation(rotate);
		rateText.setText(String.valueOf(percent));
		rateText.append("%");
	}

}
