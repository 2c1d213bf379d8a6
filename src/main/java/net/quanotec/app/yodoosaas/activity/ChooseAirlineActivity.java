/*
 * Shows two tabs that switch between two AirlineListFragment instances, with "status" 0 for
 * domestic and 1 for international airlines. Both fragments are created once in initData.
 * switchFragment adds each one the first time it is shown and afterwards only hides and shows
 * them, so each list keeps its state. The search box is a public field that both fragments share.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.base.view.ClearEditText;
import net.quanotec.app.yodoosaas.fragment.AirlineListFragment;

/**
 * 选择航空公司：国内、国际两个页签，各为一个 AirlineListFragment（参数 "status" 0 国内，1 国际），
 * 共用本页的搜索框；选中的航空公司由 fragment 以 "name"、"code" 返回给调用者。
 */
public class ChooseAirlineActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

	/** 搜索框，两个页签的 fragment 都监听它的输入 */
	public ClearEditText searchEditText;
	private TabLayout tabLayout;
	private AirlineListFragment domesticFragment;
	private AirlineListFragment internationalFragment;
	private AirlineListFragment currentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_airline);
		setTitle(R.string.title_choose_airline);
		setBackTitleRes(R.string.back);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		searchEditText = (ClearEditText) findViewById(R.id.et_search);
		tabLayout = (TabLayout) findViewById(R.id.tablayout);
		domesticFragment = createFragment(0);
		internationalFragment = createFragment(1);
	}

	private AirlineListFragment createFragment(int status) {
		AirlineListFragment fragment = new AirlineListFragment();
		Bundle args = new Bundle();
		args.putInt("status", status);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		// The listener is attached before the tabs are added, so adding the first tab as selected
		// triggers onTabSelected and shows the domestic list.
		tabLayout.addOnTabSelectedListener(this);
		tabLayout.addTab(createTab(tabLayout, R.string.lable_domestic_airline, 0), true);
		tabLayout.addTab(createTab(tabLayout, R.string.lable_international_airline, 0), false);
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		switchFragment(tab.getPosition() == 0 ? domesticFragment : internationalFragment);
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
	}

	private void switchFragment(AirlineListFragment fragment) {
		// Choosing the tab that is already showing does nothing, so the fragment is not added
		// twice.
		if (currentFragment == fragment) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// A fragment is added to the container only the first time. Later switches just hide the
		// current fragment and show the chosen one, so neither is recreated.
		if (!fragment.isAdded()) {
			ft.add(R.id.fl_container, fragment);
		}
		if (currentFragment != null) {
			ft.hide(currentFragment);
		}
		ft.show(fragment).commit();
		currentFragment = fragment;
	}
}
