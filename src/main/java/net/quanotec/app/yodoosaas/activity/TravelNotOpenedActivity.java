/*
 * Shows a fixed travel booking screen with only a title and a back label, leaving the three
 * base-class init hooks empty.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;

import com.yodoo.fkb.brcc.android.R;

public class TravelNotOpenedActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_not_opened);
		setTitle(R.string.title_travel_booking);
		setBackTitleRes(R.string.back);
	}

	@Override
	public void initData(Bundle bundle) {
		
	}

	@Override
	public void initListener(Bundle bundle) {
		
	}

	@Override
	public void initEvents(Bundle bundle) {

	}
	
}
