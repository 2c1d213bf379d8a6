/*
 * Reuses the not-opened layout under a title taken from the launching bundle's "title" string.
 * That title and the back label are set in initListener rather than onCreate.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;

import com.yodoo.fkb.brcc.android.R;

public class HuazhuActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hire_car_not_opened);

	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		setBackTitleRes(R.string.back);
		String title = getIntentBundle().getString("title");
		setTitle(title);
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {

	}
}
