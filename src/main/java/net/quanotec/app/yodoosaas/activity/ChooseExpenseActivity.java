/*
 * Lets the user pick unamortized expenses from a paged list, optionally create a new one, and
 * returns the picked ones as JSON. Each onResume calls onRefresh, which loads with a zero
 * lastUpdateOn. onGetMore uses the update time of the last listed item as the cursor for the next
 * page. onSuccess and onFailure read that shared cursor to decide whether to rebuild the list with
 * the caller's expenses first. The add button loads expense standards and then shows a
 * cost-category dialog, whose choice opens CreateCostActivity; activity results are forwarded to
 * that dialog.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.base.error.ActivityStack;
import net.quanotec.app.yodoosaas.adapter.ChooseExpensesAdapter;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.controller.CostCateManager;
import net.quanotec.app.yodoosaas.controller.ExpenseController;
import net.quanotec.app.yodoosaas.entity.CostCate;
import net.quanotec.app.yodoosaas.entity.ExpensesList;
import net.quanotec.app.yodoosaas.entity.ExpensesStandard;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.CostCateDialog;
import net.quanotec.app.yodoosaas.view.RTPullListView;

/**
 *
 * @Description:选择费用
 */
public class ChooseExpenseActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,HttpRequest.ResponseCallback<List<ExpensesList>>,RTPullListView.OnGetMoreListener,CostCateDialog.CostCateSelectListener{
    @ViewInject(R.id.refresh_cash_advance)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.lv_cash_advance)
    private RTPullListView listView;
    private ChooseExpensesAdapter adapter;
    /**
     * Paging cursor: 0 requests the first page; any other value is the update time of the last
     * item already shown.
     */
    private long lastUpdateOn;
    private CostCateDialog dialog;
    /**
     * Expenses handed in by the caller as JSON; they head the list on every first-page load.
     */
    private List<ExpensesList> existingExpenses;
    /**
     * Read from the "expenses_source" extra (default 0) and passed unchanged to
     * CreateCostActivity.
     */
    private int source; // 来源

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_expenses);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new ChooseExpensesAdapter(this);
        dialog = new CostCateDialog(this);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        getTitleView().setVisibility(View.GONE);
        getBackButton().setText(R.string.back);

        super.getRightButton().setVisibility(View.VISIBLE);
        super.getRightButton().setText(R.string.btn_all_selected);

        listView.setRefreshable(false);
        listView.setPageSize(20);
        listView.setAdapter(adapter);

        Bundle bundle = getIntentBundle();
        // The caller passes existing expenses as a JSON list, selected ids as an integer list and,
        // optionally, offline temporary ids. All of them configure the adapter before any data
        // loads.
        existingExpenses = JsonUtil.fromJson(bundle.getString("existsExpenses"),
                new TypeToken<List<ExpensesList>>() {
                }.getType());
        ArrayList<Integer> selectedExpenses = bundle.getIntegerArrayList("selectedExpenses");
        adapter.setSelectedIds(selectedExpenses);


        // 离线费用的临时Id
        String expensesOfflineIds = bundle.getString("expensesTempids");
        // Offline ids are parsed only when the extra is non-empty; otherwise the adapter's travel
        // list is left untouched.
        if(!TextUtils.isEmpty(expensesOfflineIds)){
            List<ExpensesList> tempIds = JsonUtil.fromJson(expensesOfflineIds,
                    new TypeToken<List<ExpensesList>>(){}.getType());
            adapter.setTravelList(tempIds);
        }

        source = bundle.getInt("expenses_source", 0);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        refreshLayout.setOnRefreshListener(this);
        listView.setOnGetMoreListener(this);
        dialog.setListener(this);
    }

    @Override
    public void onRightBtnClick(View v) {
        super.onRightBtnClick(v);
        // The right button, labelled select-all, checks every row through the adapter.
        adapter.selectAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume also refreshes the list after returning from
        // CreateCostActivity.
        onRefresh();
    }

    @Override
    public void onSuccess(List<ExpensesList> data) {
        refreshLayout.setRefreshing(false);

        // A zero cursor means this response is the first page, so the list is rebuilt with the
        // caller's expenses ahead of the fetched ones.
        if (lastUpdateOn == 0) {
            adapter.clear();
            if (existingExpenses != null) {
                adapter.addAll(existingExpenses);
            }
        }
        adapter.addAll(data);
        listView.onLoadFinished(data.size());
    }

    @Override
    public void onFailure(int errorNo, String errorMsg) {
        refreshLayout.setRefreshing(false);
        if (lastUpdateOn == 0) {
            adapter.clear();
            if (existingExpenses != null) {
                adapter.addAll(existingExpenses);
            }
        }
        listView.onLoadFinished(0);
    }

    @Override
    public void onRefresh() {
        // Resetting the cursor makes onSuccess treat the reply as a first page.
        lastUpdateOn = 0;
        BusinessApi.getInstance(this).loadExpenseBills
                (null, ExpensesActivity.CostStatus.Unamortized, listView.getPageSize(), lastUpdateOn, this);
    }

    @Override
    public void onGetMore() {
        // The cursor comes from the adapter's last row. For example, if the last shown expense has
        // updateOn 1500, the next request passes 1500 together with the page size.
        int count = adapter.getCount();
        lastUpdateOn = adapter.getItem(count - 1).getUpdateOn();
        BusinessApi.getInstance(this).loadExpenseBills
                (null, ExpensesActivity.CostStatus.Unamortized, listView.getPageSize(), lastUpdateOn, this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_confirm:
                List<ExpensesList> expensesLists = new ArrayList<>();
                // The checked array is indexed like the adapter's rows, so each true entry maps to
                // the item at the same position. A null array gives an empty result.
                boolean check[] = adapter.getChecked();
                int count = check == null ? 0 : check.length;
                for (int i=0;i < count;i++){
                    if (check[i]){
                        ExpensesList expenses = (ExpensesList) adapter.getItem(i);
                        expensesLists.add(expenses);
                    }
                }
                Intent i = new Intent();
                // The picked expenses go back as a JSON string under "expenses", even when none
                // are checked.
                i.putExtra("expenses", JsonUtil.toJson(expensesLists));
                setResult(RESULT_OK, i);
                finish();
                break;
            case R.id.btn_add_expenses:
                ExpenseController expenseController = ExpenseController.getInstance(this);
                // A progress dialog is shown only when no standards are cached. The load call runs
                // either way, and the callback dismisses the progress.
                if (expenseController.getCachedStandards().size() == 0) {
                    showProgress(self).show();
                }
                expenseController.loadStandards(standardCallback);
                break;
        }
    }

    /**
     * Opens the category dialog once standards exist. An empty list and error 1004 both show the
     * not-opened toast. Other errors show the mapped message or, if there is none, a generic
     * network toast.
     */
    private HttpRequest.ResponseCallback<List<ExpensesStandard>> standardCallback
            = new HttpRequest.ResponseCallback<List<ExpensesStandard>>() {
        @Override
        public void onSuccess(List<ExpensesStandard> result) {
            dismissProgress();
            if (result.size() == 0) {
                showToast(R.string.toast_unopen_expenses);
            } else {
                // The guard stops a second show when the button is pressed again while the dialog
                // is open.
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        }

        @Override
        public void onFailure(int errorNo, String errorMsg) {
            dismissProgress();
            if (errorNo == 1004){
                showToast(R.string.toast_unopen_expenses);
                return;
            }
            String msg = ActivityStack.ErrorMessages.getMessage(errorNo);
            if (TextUtils.isEmpty(msg)){
                showToast(R.string.quanotec_toast_net_exception);
                return;
            }
            showToast(msg);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is handed to the dialog.
        dialog.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCostCateSelected(CostCateManager.CostType costType, int position, CostCate cate) {
        // A missing type or category only shows a connection toast; no screen opens.
        if (costType == null || cate == null) {
            showToast(R.string.connect_failuer_toast);
            return;
        }
        String costName = cate.getName();
        Bundle bundle = new Bundle();
        // The category name becomes the new screen's title. The source extra is forwarded under
        // the same key, and the screen opens with request code 4094.
        bundle.putString("title", cate.getName());
        bundle.putSerializable("costType", costType);
        bundle.putInt("expenses_source", source);
        openActivity(CreateCostActivity.class, bundle,
                4094);
    }
}
