/*
 * Shows leave requests in two tabs, submitted and unsubmitted, each backed by its own fragment
 * class and drawn in the overtime list layout. initView creates both fragments, initData sets the
 * title and empty-page texts and adds the tabs, and onTabSelected passes the matching fragment to
 * switchFragment. A click on rl_submit_workovertime or btn_record opens CreateAskforleaveActivity
 * under request code 4101.
 */
package net.quanotec.app.yodoosaas.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.constant.InvoiceConverter;
import net.quanotec.app.yodoosaas.fragment.BaseFragment;
import net.quanotec.app.yodoosaas.fragment.SubmittedLeaveFragment;
import net.quanotec.app.yodoosaas.fragment.UnsubmittedLeaveFragment;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class AskforleaveActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {

	@ViewInject(R.id.view_none_cost)
	private View noCostView;
	@ViewInject(R.id.btn_record)
	private Button recordButton;
	@ViewInject(R.id.tv_prompt)
	private TextView promptText;
	@ViewInject(R.id.tablayout)
	private TabLayout tabLayout;
	private BaseFragment currentFragment;

	/**
	 * 2个审批状态对应的Fragment
	 */
	private BaseFragment submittedFragment;
	private BaseFragment unsubmittedFragment;

	@ViewInject(R.id.tv_add_lable)
	private TextView addLabelText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workovertime_list);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		// The fragments are created here because initData adds the tabs, and its first addTab with
		// true shows submittedFragment at once. Both fragments must therefore exist before
		// initData runs.
		submittedFragment = new SubmittedLeaveFragment();
		unsubmittedFragment = new UnsubmittedLeaveFragment();
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		super.setTitle(R.string.lable_askforleave_title);
		super.setBackTitleRes(R.string.back);
		// The empty page's record button is hidden, and its prompt and add label get
		// leave-specific texts.
		recordButton.setVisibility(View.GONE);
		promptText.setText(R.string.lable_none_askforleave);
		addLabelText.setText(R.string.lable_submit_askforleave);
		// The listener is set before the tabs are added, so the tab selected by addTab(..., true)
		// fires onTabSelected and its fragment is shown.
		tabLayout.setOnTabSelectedListener(this);
		// Tab 0 is the submitted list, even though its label is btn_approved. The tab order must
		// match the cases in onTabSelected(...).
		tabLayout.addTab(createTab(tabLayout, R.string.btn_approved, R.drawable.selector_submited), true);
		tabLayout.addTab(createTab(tabLayout, R.string.lable_un_approval, R.drawable.selector_unsubmited), false);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
	}

	@Override
	public void onRightIbClick(View v) {
		super.onRightIbClick(v);
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		switch (tab.getPosition()) {
		case 0:
			switchFragment(submittedFragment);
			break;
		case 1:
			switchFragment(unsubmittedFragment);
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
		switch (v.getId()) {
		case R.id.rl_submit_workovertime:
		case R.id.btn_record:
			Bundle bundle=new Bundle();
			// The new screen receives OperationType.CREATE under the aflStatus key. 4101 is the
			// request code that onActivityResult compares against.
			bundle.putSerializable("aflStatus", InvoiceConverter.OperationType.CREATE);
			openActivity(CreateAskforleaveActivity.class, bundle, 4101);
			break;

		default:
			break;
		}
	}

	/**
	 * 显示无事务显示
	 */
	public void updateEmptyView(int count) {
		// A count of zero shows the empty page. Any other value, negative ones included, hides it.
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
		// The method returns without a transaction when there is no target or the target is
		// already visible or current.
		if (fragment == null)
			return;
		if (fragment.isVisible())
			return;
		if (currentFragment == fragment)
			return;
		final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// A fragment is added to fl_container only the first time it is shown. Later switches hide
		// the previous fragment and show this one, so each list keeps its state.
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
		if (Activity.RESULT_OK == resultCode) {
			if (requestCode == 4101) {
				if (currentFragment != null && currentFragment.isVisible()) {
				}
			}
		}
	}
}
