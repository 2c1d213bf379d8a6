/*
 * Shows the host activity's expense bills with status Amortized in a list that loads more pages on
 * demand, and opens a tapped bill in SINGLE_LOOK mode. loadFirstPage requests with cursor 0, and
 * onGetMore uses the last row's updateOn as the cursor; both answer through onSuccess or
 * onFailure. The shared lastUpdateOn decides whether a response replaces the list or is appended.
 * getActivity() is cast to ExpensesActivity, so that activity must host the fragment.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.activity.CreateCostActivity;
import net.quanotec.app.yodoosaas.activity.ExpensesActivity;
import net.quanotec.app.yodoosaas.adapter.CostRecordAdapter;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.controller.CostCateManager;
import net.quanotec.app.yodoosaas.controller.ExpensesController;
import net.quanotec.app.yodoosaas.entity.CostCate;
import net.quanotec.app.yodoosaas.entity.ExpensesDetail;
import net.quanotec.app.yodoosaas.entity.ExpensesList;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.RTPullListView;

/**
 * 摊销中的费用
 */
public class AmortizedFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        HttpRequest.ResponseCallback<List<ExpensesList>>, RTPullListView.OnGetMoreListener, RTPullListView.OnRefreshListener2 {

    @ViewInject(R.id.lv_amortized)
    private RTPullListView listView;
    @ViewInject(R.id.refresh_amortized)
    private SwipeRefreshLayout refreshLayout;

    private CostRecordAdapter adapter;
    /**
     * Paging cursor: 0 means a first-page load whose result replaces the list; otherwise it is the
     * last loaded row's updateOn and results are appended.
     */
    private long lastUpdateOn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_amortized, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new CostRecordAdapter(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        listView.setPageSize(20);
        listView.setRefreshable(true);
        listView.setAdapter(adapter);
        listView.setRefreshViewBackgroundResource(R.color.def_background);
        // Swipe gestures stay off; pulling is handled by the list view.
        refreshLayout.setEnabled(false);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // The empty state is refreshed from the rows already held, before the reload below
        // replaces them.
        ExpensesActivity activity = (ExpensesActivity) getActivity();
        if (activity != null && !isHidden()) {
            activity.updateEmptyState(adapter.getCount());
        }
        loadFirstPage();
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnGetMoreListener(this);
    }

    @Override
    public void loadFirstPage() {
        // Skips the request while refreshLayout has not been injected.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            // Resetting the cursor makes onSuccess or onFailure clear the adapter instead of
            // appending.
            lastUpdateOn = 0;
            ExpensesActivity activity = (ExpensesActivity) getActivity();
            BusinessApi.getInstance(getBaseActivity()).loadExpenseBills(activity.costTitle,
                    ExpensesActivity.CostStatus.Amortized, listView.getPageSize(),
                    lastUpdateOn, this);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        ExpensesList expense = (ExpensesList) adapterView.getItemAtPosition(position);
        // For saveStatus 1, _id is copied from the locally stored detail with the same server id,
        // so billLocalId points to that local record.
        int local = expense.getSaveStatus();
        // Without a network the bill is not opened at all; only a toast is shown.
        if (!NetworkUtil.isNetworkAvailable(getBaseActivity())) {
            showToast(R.string.toast_net_not_available);
        } else {
            int id = expense.getId();
            if (local == 1) {
                ExpensesDetail detail = ExpensesController.getInstance(getBaseActivity()).getDetailById(id);
                if (detail != null) {
                    expense.set_id(detail.get_id());
                }
            }
            // Both lookups use the bill's tempType; the category name becomes the screen title.
            CostCateManager.CostType costType = CostCateManager.getInstance(getBaseActivity()).getCostTypeById(expense
                    .getTempType());

            CostCate costCate = CostCateManager.getInstance(getBaseActivity()).getCostCateById(expense.getTempType());

            Bundle bundle = new Bundle();
            bundle.putInt("billId", expense.getId());
            bundle.putInt("billLocalId", expense.get_id());
            bundle.putInt("saveStatus", local);
            bundle.putSerializable("costType", costType);
            bundle.putSerializable("costStatus", CostFormFragment.CostMode.SINGLE_LOOK);
            bundle.putString("title", costCate.getName());
            openActivity(CreateCostActivity.class, bundle);
        }
    }

    @Override
    public void onSuccess(List<ExpensesList> expensesList) {
        // adapter is created in initData; a response arriving before that is dropped.
        if (adapter != null) {
            // Example: a first load of 20 rows replaces the list; a later onGetMore response of 7
            // rows is appended, giving 27.
            if (lastUpdateOn == 0) {
                adapter.clear();
            }
            adapter.addAll(expensesList);
            listView.onLoadComplete(expensesList.size());
            ExpensesActivity activity = (ExpensesActivity) getActivity();
            if (activity != null && !isHidden()) {
                activity.updateEmptyState(adapter.getCount());
            }
        }
    }

    @Override
    public void onFailure(int errorNo, String errorMessage) {
        if (adapter != null) {
            // A failed first-page load leaves an empty list rather than stale rows; a failed
            // next-page load keeps what is shown.
            if (lastUpdateOn == 0) {
                adapter.clear();
            }
            listView.onLoadComplete(0);
            ExpensesActivity activity = (ExpensesActivity) getActivity();
            if (activity != null && !isHidden()) {
                activity.updateEmptyState(adapter.getCount());
            }
        }
    }

    @Override
    public void onGetMore() {
        int lastPosition = adapter.getCount() - 1;
        // The last row's updateOn becomes the cursor; being non-zero, it also makes onSuccess
        // append.
        lastUpdateOn = adapter.getItem(lastPosition).getUpdateOn();
        ExpensesActivity activity = (ExpensesActivity) getActivity();
        BusinessApi.getInstance(getBaseActivity()).loadExpenseBills(activity.costTitle,
                ExpensesActivity.CostStatus.Amortized, listView.getPageSize(),
                lastUpdateOn, this);
    }
}
