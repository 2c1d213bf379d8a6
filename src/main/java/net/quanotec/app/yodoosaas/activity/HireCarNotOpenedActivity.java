/*
 * Static screen for the hire-car service that shows a fixed layout with a title and back label;
 * its init hooks do nothing.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;

import com.yodoo.fkb.brcc.android.R;

public class HireCarNotOpenedActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hire_car_not_opened);
		setTitle(R.string.title_hire_car_service);
		setBackTitleRes(R.string.back);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		
	}

}
