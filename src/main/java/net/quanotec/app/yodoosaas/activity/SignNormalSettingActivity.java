/*
 * Shows the regular attendance settings layout with a title and a back label. All three init hooks
 * are empty, so the screen loads no data and handles no events of its own.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;

import com.yodoo.fkb.brcc.android.R;

/**
 * 常规考勤设置
 */
public class SignNormalSettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_normal_setting);
		setTitle(R.string.sign_title_setting);
		setBackTitleRes(R.string.sign_btn_back);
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
