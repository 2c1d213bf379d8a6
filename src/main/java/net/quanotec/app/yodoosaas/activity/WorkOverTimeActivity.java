/*
 * Shows overtime requests in two tabs, each backed by a fragment created once in initData and
 * swapped into fl_container by switchFragment. The tab listener is set before the tabs are added.
 * Adding the first tab as selected therefore fires onTabSelected and shows the approved fragment
 * at once. The two record ids open CreateWorkOTActivity in create mode, and toggleEmptyView shows
 * or hides the empty view from an item count.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.constant.InvoiceConverter;
import net.quanotec.app.yodoosaas.fragment.BaseFragment;
import net.quanotec.app.yodoosaas.fragment.WorkOvertimeSubmitedFragment;
import net.quanotec.app.yodoosaas.fragment.WorkOvertimeUnsubmitedFragment;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class WorkOverTimeActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {

    @ViewInject(R.id.view_none_cost)
    private View emptyView;
    @ViewInject(R.id.btn_record)
    private Button recordButton;
    @ViewInject(R.id.tv_prompt)
    private TextView promptText;
    @ViewInject(R.id.tablayout)
    private TabLayout tabLayout;

    /**
     * Both fragments persist between tab switches. They are hidden rather than replaced, so their
     * state is kept.
     */
    private BaseFragment approvedFragment;
    private BaseFragment unapprovedFragment;
    /**
     * The fragment currently shown, or null before the first selection.
     */
    private BaseFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workovertime_list);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        approvedFragment = new WorkOvertimeSubmitedFragment();
        unapprovedFragment = new WorkOvertimeUnsubmitedFragment();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.setTitle(R.string.lable_workovertime_title);
        super.setBackTitleRes(R.string.back);
        recordButton.setVisibility(View.GONE);
        promptText.setText(R.string.lable_none_overtime);

        tabLayout.setOnTabSelectedListener(this);
        tabLayout.addTab(createTab(tabLayout, R.string.btn_approved, R.drawable.selector_submited), true);
        tabLayout.addTab(createTab(tabLayout, R.string.lable_un_approval, R.drawable.selector_unsubmited), false);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
    }

    @Override
    public void onRightIbClick(View button) {
        super.onRightIbClick(button);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Position 0 is the approved tab and position 1 the unapproved one, following the order of
        // addTab in initListener.
        switch (tab.getPosition()) {
            case 0:
                switchFragment(approvedFragment);
                break;
            case 1:
                switchFragment(unapprovedFragment);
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_submit_workovertime:
            case R.id.btn_record:
                Bundle bundle = new Bundle();
                bundle.putSerializable("wotStatus", InvoiceConverter.AccessType.CREATE);
                openActivity(CreateWorkOTActivity.class, bundle);
                break;
        }
    }

    public void toggleEmptyView(int count) {
        if (count == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    // 切换Fragment
    private void switchFragment(BaseFragment target) {
        // Does nothing when the target is null, already visible or already current, so repeated
        // selection does not add a fragment twice. The target is added only on its first use, the
        // previous fragment is hidden, and the target is shown in one transaction.
        if (target != null && !target.isVisible() && currentFragment != target) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (!target.isAdded())
                fragmentTransaction.add(R.id.fl_container, target);
            if (currentFragment != null)
                fragmentTransaction.hide(currentFragment);
            fragmentTransaction.show(target).commit();
            currentFragment = target;
        }
    }
}
