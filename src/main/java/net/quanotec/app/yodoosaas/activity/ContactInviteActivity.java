/*
 * Hosts a tabbed invitation screen whose single tab shows a ContactInviteFragment in
 * R.id.fl_container. The tab is added as selected after the listener is set, so onTabSelected
 * shows the fragment during initListener. The title bar hides the back button and shows a settings
 * button that opens SettingActivity. Permission results are passed on to the invite fragment.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.fragment.BaseFragment;
import net.quanotec.app.yodoosaas.fragment.ContactInviteFragment;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class ContactInviteActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

	@ViewInject(R.id.tablayout)
	private TabLayout tabLayout;

	private ContactInviteFragment inviteFragment;

	/**
	 * Fragment on screen now; showFragment hides it when a different one is shown.
	 */
	private Fragment currentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_user);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		inviteFragment = new ContactInviteFragment();
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		setTitle(R.string.title_invite_new_user);
		setBackTitleRes(R.string.back);

		getBackButton().setVisibility(View.GONE);
		getSettingView().setVisibility(View.VISIBLE);

		// The listener must be set before addTab, since adding the tab as selected is what
		// triggers onTabSelected and first shows the fragment.
		tabLayout.setOnTabSelectedListener(this);
		tabLayout.addTab(createIconTab(tabLayout, R.string.btn_contact_invite, null, R.color.selector_invite_tab), true);
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {

	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Permission results reach the activity, so they are forwarded to the invite fragment.
		if(inviteFragment != null)
			inviteFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		switch (tab.getPosition()) {
		case 0: showFragment(inviteFragment); break;
		
		default: break;
		}
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {

	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {

	}

	/**
	 * The settings button opens SettingActivity; any other view routed here only hides the soft
	 * keyboard.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_setting:
			openActivity(SettingActivity.class);
			break;

		default:
			hideKeyboard();
			break;
		}
	}

	private void showFragment(BaseFragment fragment) {
		// Nothing is done for a null fragment, one already visible, or one already current.
		if (fragment == null || fragment.isVisible() || currentFragment == fragment)
			return;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// A fragment is added to the container only the first time; after that it is only shown or
		// hidden.
		if (!fragment.isAdded())
			transaction.add(R.id.fl_container, fragment);

		if (currentFragment != null)
			transaction.hide(currentFragment);

		transaction.show(fragment).commit();
		currentFragment = fragment;
	}

}
