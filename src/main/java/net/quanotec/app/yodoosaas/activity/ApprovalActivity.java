/*
 * Lists the user's approvals in three tabs: waiting, approved and inform. Each tab is an
 * ApprovalFragment whose "status" argument is an ApprovalStatus constant stored as a Serializable.
 * initData creates the fragments, initListener sets up the title bar, empty page, arguments and
 * tabs, and onTabSelected sets the title and calls switchFragment. The search button opens
 * BillFilterActivity with the current filterBundle. The returned filter is stored, exposed through
 * getFilterBundle, and the visible fragment is told to refreshData.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.fragment.ApprovalFragment;
import net.quanotec.app.yodoosaas.fragment.BaseFragment;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 我的审批列表Activity
 *
 */
public class ApprovalActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {
	@ViewInject(R.id.view_none_cost)
	private View noCostView;
	@ViewInject(R.id.btn_record)
	private Button recordButton;
	@ViewInject(R.id.tv_prompt)
	private TextView promptText;
	@ViewInject(R.id.tablayout)
	private TabLayout tabLayout;
	/**
	 * 当前显示的fragment
	 */
	private BaseFragment currentFragment;
	/**
	 * 审批状态类
	 */
	public enum ApprovalStatus {
		/** 已提交 */
		STATUS_SUBMITED(-1),
		/** 待审批 */
		STATUS_WAIT_APPROVAL(0),
		/** 已审批 */
		STATUS_APPROVED(1),
		/** 抄送 */
		STATUS_INFORM(2);
		/**
		 * Codes run from -1 for STATUS_SUBMITED up to 2 for STATUS_INFORM. The three tabs use
		 * codes 0, 1 and 2, so STATUS_SUBMITED has no tab on this screen.
		 */
		private ApprovalStatus(int code) {
			this.code = code;
		}

		private int code;

		public int getCode() {
			return code;
		}
	}

	/**
	 * 3个审批状态对应的Fragment
	 */
	private BaseFragment waitApprovalFragment;
	private BaseFragment approvedFragment;
	private BaseFragment informFragment;
	/**
	 * 过滤条件
	 */
	private Bundle filterBundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approval);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		waitApprovalFragment = new ApprovalFragment();
		approvedFragment = new ApprovalFragment();
		informFragment = new ApprovalFragment();
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		setBackTitleRes(R.string.back);
		getRightImageButton().setVisibility(View.VISIBLE);
		getRightImageButton().setImageResource(R.drawable.z_approval_search);
		// The shared empty-page layout has a record button that this screen hides, and its prompt
		// is replaced with the no-approval text.
		recordButton.setVisibility(View.GONE);
		promptText.setText(R.string.lable_none_approval);
		// Unlike the trip booking screen, the enum constant itself goes into the bundle, so the
		// fragment must read it with getSerializable rather than getInt.
		Bundle waitApprovalBundle = new Bundle();
		waitApprovalBundle.putSerializable("status", ApprovalStatus.STATUS_WAIT_APPROVAL);
		waitApprovalFragment.setArguments(waitApprovalBundle);
		Bundle approvedBundle = new Bundle();
		approvedBundle.putSerializable("status", ApprovalStatus.STATUS_APPROVED);
		approvedFragment.setArguments(approvedBundle);
		Bundle informBundle = new Bundle();
		informBundle.putSerializable("status", ApprovalStatus.STATUS_INFORM);
		informFragment.setArguments(informBundle);
		// The listener is registered before addTab(..., true), so selecting the first tab during
		// setup already fires onTabSelected and shows waitApprovalFragment.
		tabLayout.setOnTabSelectedListener(this);
		// The tab order here sets the case indices handled in onTabSelected(...). Only the first tab is
		// created with true.
		tabLayout.addTab(createTab(tabLayout, R.string.btn_wait_approval, R.drawable.selector_wait_approval), true);
		tabLayout.addTab(createTab(tabLayout, R.string.btn_approved, R.drawable.selector_submited), false);
		tabLayout.addTab(createTab(tabLayout, R.string.btn_inform, R.drawable.selector_inform), false);
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
	}

	@Override
	public void onRightIbClick(View v) {
		super.onRightIbClick(v);
		// Request code 4099 is the one onActivityResult checks. filterBundle is the last filter
		// returned, and it is null before the first return.
		openActivity(BillFilterActivity.class, filterBundle, 4099);
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		switch (tab.getPosition()) {
		case 0:
			// Tab 0 uses lable_bill_approval as the screen title, while the other two tabs reuse
			// their own tab label as the title.
			this.setTitle(R.string.lable_bill_approval);
			switchFragment(waitApprovalFragment);
			break;
		case 1:
			this.setTitle(R.string.btn_approved);
			switchFragment(approvedFragment);
			break;
		case 2:
			this.setTitle(R.string.btn_inform);
			switchFragment(informFragment);
			break;
		default:
			break;
		}
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 显示无事务显示
	 */
	public void updateEmptyView(int count) {
		if (count == 0) {
			noCostView.setVisibility(View.VISIBLE);
		} else {
			noCostView.setVisibility(View.GONE);
		}
	}

	/**
	 * 切换当前显示的Fragment
	 *
	 * @param fragment
	 *            将要显示的fragment
	 */
	private void switchFragment(BaseFragment fragment) {
		if (fragment == null)
			return;
		if (fragment.isVisible())
			return;
		if (currentFragment == fragment)
			return;
		final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (!fragment.isAdded()) {
			ft.add(R.id.fl_container, fragment);
		}
		if (currentFragment != null) {
			ft.hide(currentFragment);
		}
		ft.show(fragment).commit();
		currentFragment = fragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked: any returned Intent for 4099 replaces filterBundle and
		// refreshes the current fragment. A return with no Intent keeps the previous filter.
		if (data != null && requestCode == 4099) {
			// 取出intent中的Bundle
			if (data != null)
				filterBundle = data.getBundleExtra("intent_bundle");
			//调用currentFragment重写的业务方法,因为使用了多态,不必区分当前是那个fragment
			currentFragment.refreshData();
		}
	}

	/**
	 * 返回当前的过滤条件
	 */
	public Bundle getFilterBundle() {
		return filterBundle;
	}
}
