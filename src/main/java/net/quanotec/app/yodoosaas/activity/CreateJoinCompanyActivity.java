/*
 * Offers a choice between creating a company and joining one, forwarding the launch bundle to the
 * chosen screen. Back navigation is disabled, so the user has to pick one of the two.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;

import com.yodoo.fkb.brcc.android.R;

public class CreateJoinCompanyActivity extends BaseActivity {
	/**
	 * Assigned in onCreate so other code can reach the live screen through this static field.
	 */
	public static CreateJoinCompanyActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setSwipeGestureEnabled(false);
		setContentView(R.layout.activity_create_join_company);
	}

	@Override
	public void initData(Bundle savedInstanceState) {}

	@Override
	public void initListener(Bundle savedInstanceState) {
		setTitle(R.string.title_create_join_company);
		setBackTitleRes(R.string.back);
		getBackButton().setVisibility(View.GONE);
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_create:
			openActivity(CreateCompanyActivity.class, getIntentBundle());
			break;
		case R.id.btn_join:
			openActivity(JoinCompanyActivity.class, getIntentBundle());
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Ignoring the back key matches the hidden back button set in initListener.
		return;
	}

}
