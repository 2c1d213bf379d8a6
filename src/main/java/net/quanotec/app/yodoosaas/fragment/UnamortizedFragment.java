/*
 * Shows the unamortized expense bills of the hosting ExpensesActivity as a paged list whose rows
 * can be selected or deleted by swipe. Loading goes through BusinessApi.loadExpenseBills with a
 * cursor held in updateOn. refresh sends 0 to fetch the first page, and loadNextPage sends the
 * updateOn of the last loaded row. The shared onSuccess and onFailure callbacks then use updateOn
 * == 0 to decide whether to replace or append rows. A swipe menu opens a confirm dialog, and
 * confirming calls deleteExpenseBill, whose success callback drops the local detail and the row.
 * After loads and deletes the activity's empty state is refreshed, and selection changes toggle
 * its goto button.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.base.swipemenulistview.SwipeMenu;
import net.quanotec.app.base.swipemenulistview.SwipeMenuItem;
import net.quanotec.app.base.swipemenulistview.SwipeMenuListView;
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
import net.quanotec.app.yodoosaas.view.IOSDialog;
import net.quanotec.app.yodoosaas.view.SwipRefreshListView;

/**
 * The fragment itself is the listener for list refresh, paging, item clicks, swipe menu building
 * and the dialog's positive button, so all these callbacks share its fields.
 */
public class UnamortizedFragment extends BaseFragment implements DialogInterface.OnClickListener, View.OnClickListener,
        AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener, net.quanotec.app.base.swipemenulistview.SwipeMenuCreator,
        HttpRequest.ResponseCallback<List<ExpensesList>>, SwipRefreshListView.LoadMoreListener,
        SwipRefreshListView.GetMoreListener {

    /**
     * Paging cursor. A value of 0 marks a first-page load; otherwise it holds the updateOn of the
     * last row already shown.
     */
    private long updateOn;

    @ViewInject(R.id.lv_unamortized)
    private SwipRefreshListView listView;

    @ViewInject(R.id.refresh_unamortized)
    private SwipeRefreshLayout refreshLayout;

    private CostRecordAdapter adapter;
    private IOSDialog deleteDialog;
    /**
     * Row whose swipe delete was tapped. It is only a candidate until the dialog is confirmed.
     */
    private ExpensesList selectedItem;
    /**
     * Row actually sent for deletion. Keeping it apart from selectedItem means the success
     * callback removes the row the request was for, even if another row is swiped while the
     * request runs.
     */
    private ExpensesList deletingItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        return inflater.inflate(R.layout.fragment_unamortized, container, false);
    }

    @Override
    public void initData(Bundle savedState) {
        adapter = new CostRecordAdapter(getBaseActivity());
        deleteDialog = new IOSDialog(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedState) {

        // The page size set here is read back through getPageSize as the limit for every request.
        listView.setPageSize(20);
        listView.setRefreshable(true);
        listView.setAdapter(adapter);
        listView.setRefreshViewBackgroundResource(R.color.def_background);
        // Only the list's own refresh is enabled; the outer layout's refresh is switched off.
        refreshLayout.setEnabled(false);

        deleteDialog.setMessage(R.string.toast_you_sure_delete_expense);
        deleteDialog.setPositiveButton(R.string.btn_sure, this);
        // The negative button has no listener, so onClick(DialogInterface, int) runs only for the
        // positive button.
        deleteDialog.setNegativeButton(R.string.btn_cancel, null);

        adapter.setSelectable(true);
        adapter.setOnSelectionChangedListener(modeListener);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        ExpensesActivity ex = (ExpensesActivity) getActivity();
        if (ex != null && !isHidden()) {
            // Shows the empty state for the rows already held, then reloads from the first page.
            ex.updateEmptyState(adapter.getCount());
        }
        refresh();
    }

    @Override
    public void initEvents(Bundle savedState) {
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnGetMoreListener(this);
        listView.setOnMenuItemClickListener(this);
        listView.setMenuCreator(this);
    }

    @Override
    public void refresh() {
        // Nothing is loaded until the injected layout field is set.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            // Resetting the cursor to 0 makes the callbacks clear the adapter instead of
            // appending.
            updateOn = 0;
            ExpensesActivity activity = (ExpensesActivity) getActivity();
            BusinessApi.getInstance(getBaseActivity()).loadExpenseBills(activity.costTitle,
                    ExpensesActivity.CostStatus.Unamortized, listView.getPageSize(), updateOn,
                    UnamortizedFragment.this);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The row's id is sent as billId, while billLocalId carries its _id.
        ExpensesList item = (ExpensesList) parent.getItemAtPosition(position);
        int status = item.getSaveStatus();
        int localId = item.getId();
        // For a save status of 1, the local detail is looked up by the row's id and its _id is
        // copied onto the row, so billLocalId below carries the local value.
        if (status == 1) {
            ExpensesDetail detail = ExpensesController.getInstance(getBaseActivity()).getDetailById(localId);
            if (detail != null) {
                item.set_id(detail.get_id());

            }
        }
        // The row's temp type selects both the cost type and the category whose name becomes the
        // opened screen's title.
        CostCateManager.CostType costType = CostCateManager.getInstance(getBaseActivity())
                .getCostTypeById(item.getTempType());
        CostCate costCate = CostCateManager.getInstance(getBaseActivity()).getCostCateById(item.getTempType());
        Bundle data = new Bundle();
        data.putInt("billId", localId);
        data.putInt("billLocalId", item.get_id());
        data.putInt("saveStatus", status);
        data.putSerializable("costType", costType);
        data.putSerializable("costStatus", CostFormFragment.CostMode.LOOK);
        data.putString("title", costCate.getName());
        openActivity(CreateCostActivity.class, data);
    }

    @Override
    public void onSuccess(List<ExpensesList> result) {

        if (adapter != null) {
            // keep the current selection across the reload
            allItems.clear();
            List<ExpensesList> items = getAllItems();
            if (items != null && items.size() > 0) {
                for (ExpensesList item : items) {
                    allItems.add(item);
                }
            }
            // With cursor 0 the list is replaced; with a non-zero cursor the new page is appended
            // after the existing rows.
            if (updateOn == 0) {
                adapter.clear();
            }
            adapter.addAll(result);

            // The number of rows received, not the total, is reported back to the list.
            listView.onLoadComplete(result.size());

            ExpensesActivity ex = (ExpensesActivity) getActivity();
            if (ex != null && !isHidden()) {
                ex.updateEmptyState(adapter.getCount());
            }

            adapter.setSelectedItems(allItems);
        }
    }

    @Override
    public void onFailure(int errorNo, String strMsg) {
        if (adapter != null) {
            // A failed first-page load empties the list, while a failed next page keeps the rows
            // already shown and ends loading with zero new rows.
            if (updateOn == 0) {
                adapter.clear();
            }
            listView.onLoadComplete(0);

            ExpensesActivity ex = (ExpensesActivity) getActivity();
            if (ex != null && !isHidden()) {
                ex.updateEmptyState(adapter.getCount());
            }
        }
    }

    @Override
    public void loadNextPage() {
        // When offline, load-more is ended with zero rows and no request is sent.
        if (!NetworkUtil.isNetworkAvailable((Context) getBaseActivity())) {
            listView.onLoadComplete(0);
        } else {
            int count = adapter.getCount();
            // The last row's updateOn becomes the cursor. For example, rows ending with updateOn
            // 500 request the page that follows 500.
            ExpensesList item = adapter.getItem(count - 1);
            updateOn = item.getUpdateOn();
            ExpensesActivity activity = (ExpensesActivity) getActivity();
            BusinessApi.getInstance(getBaseActivity()).loadExpenseBills(activity.costTitle,
                    ExpensesActivity.CostStatus.Unamortized, listView.getPageSize(), updateOn,
                    UnamortizedFragment.this);
        }
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Index 0 is the only item that create adds to the swipe menu.
        if (index == 0) {
            if (!NetworkUtil.isNetworkAvailable((Context) getBaseActivity())) {
                showToast(R.string.toast_net_not_available);
            } else {
                selectedItem = adapter.getItem(position);
                deleteDialog.show();
            }
        }
        return false;
    }

    @Override
    public void create(SwipeMenu menu) {
        Resources res = getResources();
        SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
        // The delete background color is shared with MessageFragment.
        deleteItem.setBackground(MessageFragment.DELETE_COLOR);
        deleteItem.setWidth(res.getDimensionPixelSize(R.dimen.delete_item_width));
        deleteItem.setTitleColor(Color.WHITE);
        deleteItem.setTitle(R.string.btn_delete);
        deleteItem.setTitleSize(16);
        menu.addMenuItem(deleteItem);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A confirm with no swiped row does nothing.
        if (selectedItem != null) {
            deletingItem = selectedItem;
            BusinessApi.getInstance(getBaseActivity()).deleteExpenseBill(deletingItem.getId(), deleteCallback);
        }
    }

    private HttpRequest.ResponseCallback<String> deleteCallback = new HttpRequest.ResponseCallback<String>() {

        @Override
        public void onSuccess(String result) {
            // After the server delete succeeds, any local detail stored under the same id is also
            // removed, by its local _id.
            ExpensesController controller = ExpensesController.getInstance(getBaseActivity());
            ExpensesDetail detail = controller.getDetailById(deletingItem.getId());
            if (detail != null)
                controller.deleteDetail(detail.get_id());
            dismissProgress();
            adapter.remove(deletingItem);
            // selectedItem is cleared only if it still points at the deleted row, so a newer swipe
            // selection survives.
            if (selectedItem == deletingItem) {
                selectedItem = null;
            }
            ExpensesActivity ex = (ExpensesActivity) getActivity();
            if (ex != null && !isHidden()) {
                ex.updateEmptyState(adapter.getCount());
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            dismissProgress();
        }
    };

    /**
     * Scratch list for the selection saved across a reload in onSuccess.
     */
    private List<ExpensesList> allItems = new ArrayList<>();

    /**
     * Returns the adapter's selected rows, not every row in the list.
     */
    public List<ExpensesList> getAllItems() {
        return adapter.getSelectedItems();
    }

    /**
     * Enables or disables the activity's goto button according to whether any row is selected, as
     * long as this fragment is shown.
     */
    CostRecordAdapter.OnSelectionChangedListener modeListener = new CostRecordAdapter.OnSelectionChangedListener() {

        @Override
        public void onSelectionChanged(boolean hasSelection) {
            ExpensesActivity ex = (ExpensesActivity) getActivity();
            if (ex != null && !isHidden()) {
                ex.setGotoButtonStyle(hasSelection);
            }
        }
    };
}
