/*
 * Shows one kind of bill as tabbed lists and opens the screen that creates a new bill of that
 * kind. The intent bundle supplies the title and the bill type, and the type is kept in billType.
 * initListener builds the tabs, and each tab selection goes to onTabSelected, which swaps
 * fragments inside fl_container through switchFragment; currentFragment records which one is
 * showing. A click goes to openCreateBill, which either opens a creation activity directly or
 * shows a picker whose choice comes back through onTypeSelected. initData must run before
 * initListener, because selecting the first tab needs the fragments it creates; if one is still
 * null, switchFragment simply returns.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TabLayout.OnTabSelectedListener;
import android.support.design.widget.TabLayout.Tab;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.constant.InvoiceConverter.BillType;
import net.quanotec.app.yodoosaas.fragment.BaseFragment;
import net.quanotec.app.yodoosaas.fragment.BillSubmitListFragment;
import net.quanotec.app.yodoosaas.fragment.SubmitedFragment;
import net.quanotec.app.yodoosaas.fragment.UnsubmitedFragment;
import net.quanotec.app.yodoosaas.view.BillCateDialog;
import net.quanotec.app.yodoosaas.view.WorkSelectDialog;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class BillSubmitActivity extends BaseActivity implements
        OnTabSelectedListener, View.OnClickListener, WorkSelectDialog.WorkTypeListener {
    @ViewInject(R.id.tv_prompt)
    private TextView promptText;

    @ViewInject(R.id.btn_record)
    private Button recordButton;

    @ViewInject(R.id.view_none_cost)
    private View noCostView;

    @ViewInject(R.id.tablayout)
    private TabLayout tabLayout;

    private BillCateDialog emptyFragment;
    /**
     * Each fragment is created once in initData and reused, so a list keeps its state when the
     * user switches tabs; currentFragment is the one switchFragment last showed.
     */
    private BaseFragment currentFragment, submittedFragment,
            unsubmittedFragment, repaymentFragment;
    /**
     * Read from the intent under "bills_type"; it decides both the tab set and which creation
     * screen opens.
     */
    private BillType billType;
    /**
     * Created the first time it is needed and reused after that.
     */
    private WorkSelectDialog billTypePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_sumbmit);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        submittedFragment = new SubmitedFragment();
        unsubmittedFragment = new UnsubmitedFragment();
        repaymentFragment = new BillSubmitListFragment();
        emptyFragment = new BillCateDialog(this);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // The intent carries a string resource id, not text, for the title.
        super.setTitle(getIntentBundle().getInt("bills_type_title"));
        super.setBackTitleRes(R.string.back);
        getRightImageButton().setVisibility(View.GONE);
        getRightImageButton().setImageResource(R.drawable.btn_search_bill);

        // If the intent lacks "bills_type", this is null and the switch statements on it throw a
        // NullPointerException.
        billType = (BillType) getIntentBundle().getSerializable("bills_type");
        recordButton.setVisibility(View.GONE);
        promptText.setText(R.string.lable_none_bill);
        /* 提交 */
        tabLayout.setOnTabSelectedListener(this);
        tabLayout.addTab(createTab(tabLayout, R.string.btn_submited, R.drawable.selector_submited), true);

        // Only these three types get a middle tab, so other types end up with two tabs and their
        // unsubmitted tab sits at position 1 instead of 2.
        switch (billType) {
            case DAILY_EXPENSES_APPLICATION:// 日常费用申请单
                tabLayout.addTab(createTab(tabLayout, R.string.label_wait_expense, R.drawable.selector_wait_submited), false);
                break;
            case TRAVEL_APPLICATION:// 差旅费用申请单
                tabLayout.addTab(createTab(tabLayout, R.string.label_wait_expense, R.drawable.selector_wait_submited), false);
                break;
            case CASH_REPAYMENT:// 现金还款单
                tabLayout.addTab(createTab(tabLayout, R.string.lable_wait_repayment, R.drawable.selector_wait_submited), false);
                break;
        }

        tabLayout.addTab(createTab(tabLayout, R.string.btn_unsubmit, R.drawable.selector_unsubmited), false);

        YodooApi.getInstance(this).loadDefaultBankCard();
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {

    }

    @Override
    public void onRightIbClick(View view) {
        super.onRightIbClick(view);
    }

    @Override
    public void onTabSelected(Tab tab) {
        // Positions depend on how many tabs initListener added, so position 1 is mapped with
        // billType in mind.
        switch (tab.getPosition()) {
            case 0:
                switchFragment(submittedFragment);
                break;
            case 1:
                // All three types with a middle tab share the same BillSubmitListFragment; with
                // two tabs, position 1 is the unsubmitted tab.
                switch (billType) {
                    case DAILY_EXPENSES_APPLICATION:
                    case TRAVEL_APPLICATION:
                    case CASH_REPAYMENT:
                        switchFragment(repaymentFragment);
                        return;
                    default:
                        switchFragment(unsubmittedFragment);
                        return;

                }
            // Reached only when three tabs exist.
            case 2:
                switchFragment(unsubmittedFragment);
                break;
        }
    }

    @Override
    public void onTabUnselected(Tab tab) {

    }

    @Override
    public void onTabReselected(Tab tab) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_record:
            case R.id.rl_submit_bill:
                openCreateBill(billType);
                break;
        }
    }

    /**
     * Any count other than exactly 0, negatives included, hides the empty-state view.
     */
    public void setNoCostVisible(int count) {
        if (count == 0)
            noCostView.setVisibility(View.VISIBLE);
        else
            noCostView.setVisibility(View.GONE);
    }

    private void switchFragment(BaseFragment fragment) {
        // Returning early avoids committing a transaction that would change nothing, and it skips
        // null fragments that initData has not created yet.
        if (fragment == null || fragment.isVisible()
                || currentFragment == fragment) return;
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // A fragment is added only the first time it is shown; after that it is hidden and shown
        // again, never re-added or destroyed.
        if (!fragment.isAdded()) transaction.add(R.id.fl_container, fragment);
        // Hiding rather than removing keeps the previous fragment's views and data alive for when
        // its tab is picked again.
        if (currentFragment != null) transaction.hide(currentFragment);
        transaction.show(fragment).commit();
        currentFragment = fragment;
    }

    /**
     * Types not listed here do nothing, and for DAILY_TRAVEL no activity opens until the user
     * picks from the dialog.
     */
    private void openCreateBill(BillType billType) {
        Bundle bundle = null;
        switch (billType) {

            case DAILY_TRAVEL:/* 差旅类别 */
                if (billTypePopup == null)
                    billTypePopup = new WorkSelectDialog(this, 2);
                // The listener is set again on every show; the choice arrives in onTypeSelected.
                billTypePopup.setListener(this);
                billTypePopup.show();
                break;
            case DAILY_EXPENSES_APPLICATION: // 日常费用申请单
                bundle = new Bundle();
                // Every creation screen opened here receives editStatus CREATE, so it starts a new
                // bill rather than editing one.
                bundle.putSerializable("editStatus", BaseBillCreateActivity.OperationMode.CREATE);/*创建*/
                openActivity(DailyExpensesApplicationBillCreateActivity.class, bundle);
                break;

            case TRAVEL_APPLICATION: // 差旅费用申请单
                bundle = new Bundle();
                bundle.putSerializable("editStatus", BaseBillCreateActivity.OperationMode.CREATE);/*创建*/
                openActivity(TravelApplicationBillCreateActivity.class, bundle);
                break;

            case CASH_REPAYMENT: // 现金还款单
                bundle = new Bundle();
                bundle.putSerializable("editStatus", BaseBillCreateActivity.OperationMode.CREATE);/*创建*/
                openActivity(CashAdvanceBillCreateActivity.class, bundle);
                break;
            case TRAVEL_EXPENSES_CLAIM: // 差旅费用
                bundle = new Bundle();
                bundle.putSerializable("editStatus", BaseBillCreateActivity.OperationMode.CREATE);/*创建*/
                openActivity(TravelExpensesClaimBillCreateActivity.class, bundle);
                break;
            case CASH_ADVANCE:
                bundle = new Bundle();
                bundle.putSerializable("editStatus", BaseBillCreateActivity.OperationMode.CREATE);/*创建*/
                openActivity(CashAdvanceBillCreateActivity.class, bundle);
                break;
            case ADVANCE_REPAYMENT: // 垫款还款单
                bundle = new Bundle();
                bundle.putSerializable("editStatus", BaseBillCreateActivity.OperationMode.CREATE);/*创建*/
                openActivity(AdvanceRepaymentBillCreateActivity.class, bundle);
                break;
            case DAILY_EXPENSES_CLAIM:  /*日常费用报销*/
                bundle = new Bundle();
                bundle.putSerializable("editStatus", BaseBillCreateActivity.OperationMode.CREATE);/*创建*/
                openActivity(DailyExpensesClaimBillCreateActivity.class, bundle);
                break;
        }

    }

    @Override
    public void onTypeSelected(int id) {
        Bundle bundle = new Bundle();
        switch (id) {
            /* 差旅费用 */
            case 1:
                bundle.putSerializable("editStatus", BaseBillCreateActivity.OperationMode.CREATE);/*创建*/
                openActivity(TravelExpensesClaimBillCreateActivity.class, bundle);
                break;
            case 2: /* 日常费用 */
                bundle.putSerializable("editStatus", BaseBillCreateActivity.OperationMode.CREATE);/*创建*/
                openActivity(DailyExpensesClaimBillCreateActivity.class, bundle);
                break;
            /* 借款单 */
            case 6:
                bundle.putSerializable("editStatus", BaseBillCreateActivity.OperationMode.CREATE);/*创建*/
                openActivity(CashAdvanceBillCreateActivity.class, bundle);
                break;
            /* 还款单 */
            case 7:
                bundle.putSerializable("editStatus", BaseBillCreateActivity.OperationMode.CREATE);/*创建*/
                openActivity(AdvanceRepaymentBillCreateActivity.class, bundle);
                break;
        }
    }

}
