/*
 * Hosts two cost-record lists, not yet amortized and amortized, in one container and swaps between
 * them from a two-tab bar. The add button loads expense standards through ExpenseController; a
 * non-empty result opens the cost category dialog, and a picked category starts CreateCostActivity
 * with request code 4094, whose return refreshes the visible list. The goto button takes every
 * item of the unamortized list and, through a claim-type dialog, opens a travel or daily claim
 * form with those items as JSON. currentFragment and unamortizedSelected track the shown tab and
 * steer the empty-state, goto and export handling.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.base.error.ActivityStack;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.controller.ExpenseController;
import net.quanotec.app.yodoosaas.controller.CostCateManager;
import net.quanotec.app.yodoosaas.entity.CostCate;
import net.quanotec.app.yodoosaas.entity.ExpensesList;
import net.quanotec.app.yodoosaas.entity.ExpensesStandard;
import net.quanotec.app.yodoosaas.fragment.AmortizedFragment;
import net.quanotec.app.yodoosaas.fragment.BaseFragment;
import net.quanotec.app.yodoosaas.fragment.UnamortizedFragment;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.PreferenceHelper;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.CostCateDialog;
import net.quanotec.app.yodoosaas.view.WorkSelectDialog;

public class ExpensesActivity extends BaseActivity implements TabLayout.OnTabSelectedListener,
        View.OnClickListener, HttpRequest.ResponseCallback<List<ExpensesStandard>>,
        WorkSelectDialog.WorkTypeListener, CostCateDialog.CostCateSelectListener {

    /**
     * Points to the activity only between onResume and the next onPause or onStop; at any other
     * time it is null, so readers must check it.
     */
    public static ExpensesActivity instance;

    private BaseFragment unamortizedFragment;
    private BaseFragment amortizedFragment;
    private BaseFragment currentFragment;
    private CostCateDialog costDialog;
    @ViewInject(R.id.tablayout)
    private TabLayout tabLayout;
    private ImageButton searchButton;
    private ImageButton addButton;
    private TextView promptView;
    private View noCostView;
    private TextView gotoView;
    private View operationView;
    private ImageView redDotView;
    private WorkSelectDialog standardPopup;
    private List<ExpensesList> expensesList;
    public String costTitle;
    /**
     * Set by onTabSelected: true while tab 0 is chosen, and read by updateEmptyState to decide
     * whether the goto view appears.
     */
    private boolean unamortizedSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expenses_new);
    }

    /**
     * Looks up the views and builds both fragments and the category dialog; initListener reads
     * searchButton, addButton and operationView, so this must run before it.
     */
    @Override
    public void initData(Bundle savedInstanceState) {

        operationView = findViewById(R.id.rl_operation);
        noCostView = findViewById(R.id.view_none_cost);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        unamortizedFragment = new UnamortizedFragment();
        amortizedFragment = new AmortizedFragment();
        costDialog = new CostCateDialog(this);
        gotoView = (TextView) findViewById(R.id.tv_activity_expenses_goto);

        searchButton = (ImageButton) findViewById(R.id.ib_unamortized_search);
        addButton = (ImageButton) findViewById(R.id.ib_unamortized_add);
        promptView = (TextView) findViewById(R.id.tv_prompt_add);
        redDotView = (ImageView) findViewById(R.id.img_undate_point);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setBackTitleRes(R.string.back);
        if (this instanceof FilterCostRecordActivity) {
            searchButton.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
        } else {
            operationView.setVisibility(View.VISIBLE);
        }

        // The listener is attached before the tabs are added, so adding the first tab with
        // selected set to true fires onTabSelected at once and shows the unamortized fragment; the
        // second tab is added unselected.
        tabLayout.setOnTabSelectedListener(this);
        tabLayout.addTab(
                createTab(tabLayout, R.string.btn_unamortized, R.drawable.selector_unamortized), true);
        tabLayout.addTab(createTab(tabLayout, R.string.btn_amortized, R.drawable.selector_amortized),
                false);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        costDialog.setListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        instance = this;
    }

    @Override
    public void onPause() {
        super.onPause();
        instance = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        instance = null;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Position 0 maps to the unamortized fragment and 1 to the amortized one, matching the
        // order the tabs are added in initListener.
        switch (tab.getPosition()) {
            case 0:// 未摊销
                switchFragment(unamortizedFragment);
                unamortizedSelected = true;
                break;

            case 1:// 已摊销
                switchFragment(amortizedFragment);
                unamortizedSelected = false;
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

            // 搜索
            case R.id.ib_unamortized_search:
                openActivity(FilterCostRecordActivity.class);
                break;

            // 弹框
            case R.id.ib_unamortized_add:
                // The spinner is shown only when no standards are cached yet, but loadStandards
                // runs on every tap and reports to onSuccess or onFailure, each of which dismisses
                // the progress whether or not it was shown.
                ExpenseController controller = ExpenseController.getInstance(this);
                if (controller.getStandards().size() == 0) {
                    showProgress(self).show();
                }
                controller.loadStandards(this);

                break;

            case R.id.tv_activity_expenses_goto:
                // Acts only while the unamortized list is the current, visible fragment and holds
                // at least one item; the items are kept in expensesList for onTypeSelected.
                if (currentFragment != null && currentFragment == unamortizedFragment
                        && currentFragment.isVisible()) {
                    expensesList = ((UnamortizedFragment) currentFragment).getAllItems();
                    if (expensesList == null || expensesList.size() <= 0) {
                        break;
                    }
                    // The claim-type dialog is built once and reused on later taps; its listener
                    // is set again each time.
                    if (standardPopup == null) {
                        standardPopup = new WorkSelectDialog(this, 2);
                    }

                    standardPopup.setListener(this);
                    standardPopup.show();
                }
                break;
            case R.id.ib_expenses_excel:
                Bundle data = new Bundle();
                // The export screen gets Unamortized when the first tab's fragment is current and
                // Amortized otherwise, including when no fragment is current yet.
                data.putSerializable("costStatus",
                        currentFragment == unamortizedFragment ? CostStatus.Unamortized
                                : CostStatus.Amortized);
                openActivity(ExpensesExcelActivity.class, data);
                break;

            default:
                break;
        }
    }

    @Override
    public void onSuccess(List<ExpensesStandard> standards) {
        dismissProgress();

        if (standards.size() == 0) {
            showToast(R.string.toast_unopen_expenses);
        } else {
            if (!costDialog.isShowing()) {
                costDialog.show();
            }
        }
    }

    /**
     * Error 1004 is handled like an empty standards list; any other code is looked up in
     * ActivityStack.ErrorMessages and, when no text is found, a generic network error toast is
     * shown.
     */
    @Override
    public void onFailure(int code, String result) {
        dismissProgress();
        if (code == 1004) {
            showToast(R.string.toast_unopen_expenses);
        } else {
            String message = ActivityStack.ErrorMessages.getMessage(code);
            if (TextUtils.isEmpty(message)) {
                showToast(R.string.quanotec_toast_net_exception);
            } else {
                showToast(message);
            }
        }
    }

    /**
     * Adjusts the operation bar, goto view, empty placeholder and first-use red dot for a list of
     * count items. In FilterCostRecordActivity the bar shows only while the unamortized list is
     * current, visible and non-empty, with search and add kept hidden.
     */
    public void updateEmptyState(int count) {
        if (this instanceof FilterCostRecordActivity) {
            if (currentFragment != null && currentFragment.isVisible()
                    && currentFragment == unamortizedFragment) {
                operationView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                searchButton.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
            } else {
                operationView.setVisibility(View.GONE);
            }
            promptView.setVisibility(View.INVISIBLE);
        } else {
            operationView.setVisibility(View.VISIBLE);
        }

        if (count == 0) {
            PreferenceHelper helper = PreferenceHelper.getInstance(this);
            // The red dot appears on the first empty list only: the preference "first_expenses"
            // defaults to true and is written false at once, so every later empty list hides the
            // dot.
            boolean isFirst = helper.getBoolean("first_expenses", true);
            if (isFirst && this instanceof ExpensesActivity) {
                redDotView.setVisibility(View.VISIBLE);
                helper.putBoolean("first_expenses", false);
            } else {
                redDotView.setVisibility(View.INVISIBLE);
            }
            noCostView.setVisibility(View.VISIBLE);
            gotoView.setVisibility(View.GONE);
        } else {
            noCostView.setVisibility(View.GONE);
            // With items present, the goto view appears only on the unamortized tab.
            gotoView.setVisibility(unamortizedSelected ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCostCateSelected(CostCateManager.CostType costType, int position, CostCate cate) {
        logError("cate name=" + cate.getName());
        boolean isRalTxtRate = ExpenseController.getInstance(self).hasStandard(costType.getId());
        Bundle bundle = new Bundle();
        bundle.putString("title", cate.getName());
        bundle.putSerializable("costType", costType);
        bundle.putBoolean("relal_txtrate", isRalTxtRate);
        // Request code 4096 - 2, that is 4094, is matched again in onActivityResult to trigger the
        // list refresh.
        openActivity(CreateCostActivity.class, bundle, 4096 - 2);
    }

    /**
     * Re-runs the visible fragment's onVisible so it reloads; does nothing when no fragment is
     * current or it is hidden.
     */
    public void refreshCurrentFragment() {
        if (currentFragment != null && currentFragment.isVisible()) {
            currentFragment.onVisible();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is first handed to the category dialog; only request code 4094 is handled
        // here.
        costDialog.handleActivityResult(requestCode, resultCode, data);
        // Back from the record form (which sets no result): the shown list reloads with the new record.
        if (requestCode == 4096 - 2) {
            refreshCurrentFragment();
        }
    }

    /**
     * Shows target and hides the previous fragment in one transaction, adding target to the
     * container only on its first use, so each fragment is added once and afterwards only hidden
     * or shown.
     */
    private void switchFragment(BaseFragment target) {
        // A null target, one already visible, or one that is already current leaves the screen
        // unchanged.
        if (target == null || target.isVisible() || currentFragment == target) {
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (!target.isAdded()) {
            ft.add(R.id.fl_container, target);
        }
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }
        ft.show(target).commit();
        currentFragment = target;
    }

    @Override
    public void onTypeSelected(int type) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("editStatus", BaseBillCreateActivity.OperationMode.CREATE);
        bundle.putString("expenses_list", JsonUtil.toJson(expensesList));

        if (type == 1) {// 差旅报销
            openActivity(TravelExpensesClaimBillCreateActivity.class, bundle);
        } else if (type == 2) {// 日常报销
            openActivity(DailyExpensesClaimBillCreateActivity.class, bundle);
        }
    }

    /**
     * Enabled uses the rounded background and def_blue text; disabled uses the other background
     * and a fixed ARGB colour literal for the text.
     */
    public void setGotoButtonStyle(boolean isEnable) {
        gotoView.setBackgroundResource(
                isEnable ? R.drawable.shape_role_bg_yuan : R.drawable.shape_role_bg_unyuan);
        gotoView.setTextColor(isEnable ? getResources().getColor(R.color.def_blue) : 0xff999999);
    }

    /**
     * Tells ExpensesExcelActivity which list to summarise; value 0 or 1 matches the tab position
     * of that list.
     */
    public enum CostStatus {
        Unamortized(0),
        Amortized(1);

        private int value;

        CostStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
