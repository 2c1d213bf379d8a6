/*
 * Hosts three ApprovalListFragment instances behind a three-tab TabLayout and shows one at a time
 * in fl_container. Each fragment learns which list it holds from a "status" ApprovalStatus
 * argument set in initListener. Selecting a tab sets the title and swaps fragments with hide and
 * show, so fragments added earlier keep their state. updateNoCostView toggles the empty-state view
 * from an item count supplied by its caller.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.fragment.ApprovalListFragment;
import net.quanotec.app.yodoosaas.fragment.BaseFragment;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 审批
 */
public class GeneralApprovalActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    @ViewInject(R.id.view_none_cost)
    private View noCostView;
    @ViewInject(R.id.btn_record)
    private Button recordButton;
    @ViewInject(R.id.tv_prompt)
    private TextView promptView;
    @ViewInject(R.id.tablayout)
    private TabLayout tabLayout;

    private BaseFragment unApprovalFragment; //待我审核
    private BaseFragment approvedFragment; //已审
    private BaseFragment informFragment; //抄送我
    private BaseFragment currentFragment;

    /**
     * 审批的不同状态
     */
    public enum ApprovalStatus {
        /**
         * getValue yields 0, 1 and 2 in the same order as the tabs, though the fragments receive
         * the enum itself.
         */
        STATUS_UN_APPROVAL(0), STATUS_APPROVED(1), STATUS_INFORM(2);
        private int value;

        ApprovalStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The three fragments are created once and reused for the life of the activity.
        unApprovalFragment = new ApprovalListFragment();
        approvedFragment = new ApprovalListFragment();
        informFragment = new ApprovalListFragment();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setBackTitleRes(R.string.back);
        recordButton.setVisibility(View.GONE);
        promptView.setText(R.string.lable_none_approval);

        // Arguments are attached before any transaction adds these fragments.
        Bundle unApprovalBundle = new Bundle();
        unApprovalBundle.putSerializable("status", ApprovalStatus.STATUS_UN_APPROVAL);
        unApprovalFragment.setArguments(unApprovalBundle);

        Bundle approvedBundle = new Bundle();
        approvedBundle.putSerializable("status", ApprovalStatus.STATUS_APPROVED);
        approvedFragment.setArguments(approvedBundle);

        Bundle informBundle = new Bundle();
        informBundle.putSerializable("status", ApprovalStatus.STATUS_INFORM);
        informFragment.setArguments(informBundle);

        //注册监听
        tabLayout.setOnTabSelectedListener(this);
        //Tab 视图对象
        tabLayout.addTab(createTab(tabLayout, R.string.lable_un_approval, R.drawable.selector_wait_approval), true);
        tabLayout.addTab(createTab(tabLayout, R.string.btn_approved, R.drawable.selector_approved), false);
        tabLayout.addTab(createTab(tabLayout, R.string.lable_inform_my, R.drawable.selector_inform), false);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {

    }

    @Override
    public void onRightIbClick(View view) {
        super.onRightIbClick(view);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab position maps to the fragment in the order the tabs were added: 0 awaiting approval,
        // 1 approved, 2 copied to me.
        switch (tab.getPosition()) {
            case 0:
                setTitle(R.string.lable_un_approval);
                switchFragment(unApprovalFragment);
                break;
            case 1:
                setTitle(R.string.btn_approved);
                switchFragment(approvedFragment);
                break;
            case 2:
                setTitle(R.string.lable_inform_my);
                switchFragment(informFragment);
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * @param size 为0时显示无待审等提示视图
     */
    public void updateNoCostView(int size) {
        // A size of 0 shows the empty-state view, and any other count hides it.
        if (size == 0) {
            noCostView.setVisibility(View.VISIBLE);
        } else {
            noCostView.setVisibility(View.GONE);
        }
    }

    /**
     * 切换显示的Fragment
     */
    private void switchFragment(final BaseFragment fragment) {
        // Does nothing for a null fragment, one already visible, or the current one, so selecting
        // the same fragment again has no effect.
        if (fragment != null && !fragment.isVisible() && currentFragment != fragment) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Each fragment is added only on its first display and is only hidden or shown
            // afterwards.
            if (!fragment.isAdded()) {
                transaction.add(R.id.fl_container, fragment);
            }
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.show(fragment).commit();
            currentFragment = fragment;
        }
    }
}
