/*
 * Shows the user's travel application bills as four tabbed lists: unsubmitted, waiting for
 * approval, approved and awaiting travel. initData creates the four list fragments once, and
 * selecting a tab maps its position to one of them. switchFragment adds each fragment to the
 * container on its first display. After that it only hides the current fragment and shows the
 * target, so every list keeps its state while the user switches tabs. A click handler opens the
 * bill creation screen in create mode, and setNoDataVisible toggles the shared empty-state view.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.fragment.BusinessTripApprovalFragment;
import net.quanotec.app.yodoosaas.fragment.BaseFragment;
import net.quanotec.app.yodoosaas.fragment.FinishedTravelBillFragment;
import net.quanotec.app.yodoosaas.fragment.UnsubmittedTravelBillFragment;
import net.quanotec.app.yodoosaas.fragment.WaitApprovalBillFragment;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 账单列表界面
 */
public class BusinessTripListActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {
    @ViewInject(R.id.tablayout)
    private TabLayout tabLayout;
    private BaseFragment unsubmitFragment;          //未提交
    private BaseFragment waitApprovalFragment;      //待审批
    private BaseFragment approvedFragment;          //已通过
    private BaseFragment travelFragment;          //待出游
    /**
     * The fragment now shown in the container. It is null until the first tab selection, and
     * switchFragment compares it with the target to skip a redundant transaction.
     */
    private BaseFragment currentFragment;

    private View noDataView;
    private TextView promptView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_invoice_activity);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // These views and fragments must exist before initListener runs, because it sets the
        // prompt text and its first addTab call switches straight to unsubmitFragment.
        noDataView = findViewById(R.id.view_none_data);
        promptView = (TextView) findViewById(R.id.tv_prompt);
        unsubmitFragment = new UnsubmittedTravelBillFragment();
        waitApprovalFragment = new WaitApprovalBillFragment();
        approvedFragment = new BusinessTripApprovalFragment();
        travelFragment = new FinishedTravelBillFragment();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setTitle(R.string.label_ccsq_port);
        setBackTitleRes(R.string.back);
        promptView.setText(R.string.lable_none_trip_record);
        tabLayout.setOnTabSelectedListener(this);
        // The first tab is added selected, which triggers onTabSelected() for position 0 and shows the
        // unsubmitted list first; the listener must already be set on the line above.
        tabLayout.addTab(createTab(tabLayout, R.string.btn_unsubmit, 0), true);
        tabLayout.addTab(createTab(tabLayout, R.string.btn_wait_approval, 0), false);
        tabLayout.addTab(createTab(tabLayout, R.string.btn_approved, 0), false);
        tabLayout.addTab(createTab(tabLayout, R.string.lable_have_to_travel, 0), false);
        YodooApi.getInstance(this)
                .loadDefaultBankCard();
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The add button starts a new travel application, passing OperationMode.CREATE to the
            // creation screen under the "editStatus" key.
            case R.id.rl_add_invoice_data:
                Bundle bundle = new Bundle();
                bundle.putSerializable("editStatus", BaseBillCreateActivity.OperationMode.CREATE);
                openActivity(TravelApplicationBillCreateActivity.class, bundle);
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
    public void onTabSelected(TabLayout.Tab tab) {
        // Positions follow the order in which initListener adds the tabs; a position outside 0 to
        // 3 switches nothing.
        switch (tab.getPosition()) {
            case 0:
                switchFragment(unsubmitFragment);
                break;
            case 1:
                switchFragment(waitApprovalFragment);
                break;
            case 2:
                switchFragment(approvedFragment);
                break;
            case 3:
                switchFragment(travelFragment);
                break;
        }
    }

    /**
     * A resId of 0 shows the empty-state view and any other value hides it; the number is used for
     * nothing else.
     */
    public void setNoDataVisible(int resId) {
        if (resId == 0) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
        }
    }

    private void switchFragment(BaseFragment targetFragment) {
        if (targetFragment == null) {
            return;
        }
        // Returning early when the target is already visible or current avoids committing a
        // hide/show transaction that would change nothing.
        if (targetFragment.isVisible() || currentFragment == targetFragment) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A fragment is added only on its first display, so later switches just toggle visibility
        // and the lists are not rebuilt.
        if (!targetFragment.isAdded()) {
            transaction.add(R.id.fl_container, targetFragment);
        }
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        transaction.show(targetFragment).commit();
        // currentFragment is updated after the commit so the next switch knows which fragment to
        // hide.
        currentFragment = targetFragment;
    }
}
