/*
 * Lists saved but unsubmitted business bills of the type passed in the intent bundle under
 * "bills_type", in pages of 20, and lets a row be deleted by swipe after a confirm dialog. refresh
 * and loadNextPage both call loadBusinessBills with the SAVE status value, the page number held in
 * page and the list's page size, and the fragment itself receives the result. When page is 1,
 * onSuccess and onFailure replace the rows instead of appending them. Tapping a row hands it to
 * BillCateManager to open its bill screen. After each load or delete, the hosting
 * BillSubmitActivity's no-cost view is updated from the row count.
 */
package net.quanotec.app.yodoosaas.fragment;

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

import java.util.List;

import net.quanotec.app.base.swipemenulistview.SwipeMenu;
import net.quanotec.app.base.swipemenulistview.SwipeMenuItem;
import net.quanotec.app.base.swipemenulistview.SwipeMenuListView;
import net.quanotec.app.yodoosaas.activity.BaseBillCreateActivity;
import net.quanotec.app.yodoosaas.activity.BillSubmitActivity;
import net.quanotec.app.yodoosaas.adapter.UnsubmitedAdapter;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.constant.InvoiceConverter.BillType;
import net.quanotec.app.yodoosaas.controller.BillCateManager;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.IOSDialog;
import net.quanotec.app.yodoosaas.view.SwipRefreshListView;

public class UnsubmitedFragment extends BaseFragment implements DialogInterface.OnClickListener,
        AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener, net.quanotec.app.base.swipemenulistview.SwipeMenuCreator,
        HttpRequest.ResponseCallback<List<BusinessBillList>>, SwipRefreshListView.LoadMoreListener,
        SwipRefreshListView.GetMoreListener {

    @ViewInject(R.id.lv_unsubmited)
    private SwipRefreshListView listView;
    @ViewInject(R.id.refresh_unsubmited)
    private SwipeRefreshLayout refreshLayout;
    private UnsubmitedAdapter adapter;
    private IOSDialog deleteDialog;
    private BusinessBillList selectedBill;
    /**
     * One-based number of the last requested page. refresh resets it to 1 and loadNextPage
     * increments it before requesting, so after a refresh and two load-mores page 3 is requested.
     */
    private int page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        return inflater.inflate(R.layout.fragment_unsubmited, container, false);
    }

    @Override
    public void initData(Bundle savedState) {
        adapter = new UnsubmitedAdapter(getBaseActivity());
        deleteDialog = new IOSDialog(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedState) {

        listView.setPageSize(20);
        listView.setRefreshable(true);
        listView.setAdapter(adapter);
        listView.setRefreshViewBackgroundResource(R.color.def_background);

        // Only the list's own refresh is enabled; the outer layout's refresh is switched off.
        refreshLayout.setEnabled(false);

        deleteDialog.setMessage(R.string.lable_you_sure_delete_report);
        deleteDialog.setPositiveButton(R.string.btn_sure, this);
        // The negative button has no listener, so only the positive button reaches onClick.
        deleteDialog.setNegativeButton(R.string.btn_cancel, null);
    }

    @Override
    public void initEvents(Bundle savedState) {
        listView.setOnGetMoreListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnMenuItemClickListener(this);
        listView.setMenuCreator(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        BillSubmitActivity bill = (BillSubmitActivity) getActivity();
        if (bill != null && !isHidden()) {
            // Shows the no-cost state for the rows already held, then reloads from page 1.
            bill.setNoCostVisible(adapter.getCount());
        }
        refresh();
    }

    @Override
    public void loadNextPage() {
        page++;
        int limit = listView.getPageSize();
        // The bill type is read from the intent bundle on every request rather than cached.
        BillType type = (BillType) getIntentBundle().getSerializable("bills_type");
        // The SAVE action's value limits results to saved bills.
        int status = BaseBillCreateActivity.SaveAction.SAVE.getValue();
        BusinessApi.getInstance(getBaseActivity()).loadBusinessBills(type.getValue(), status, page, limit, this);
    }

    @Override
    public void refresh() {
        page = 1;
        int limit = listView.getPageSize();
        BillType type = (BillType) getIntentBundle().getSerializable("bills_type");
        int status = BaseBillCreateActivity.SaveAction.SAVE.getValue();
        BusinessApi.getInstance(getBaseActivity()).loadBusinessBills(type.getValue(), status, page, limit, this);
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // The row is remembered before the switch, whatever index was tapped.
        selectedBill = adapter.getItem(position);
        // Index 0 is the only item that create adds to the swipe menu.
        switch (index) {
            case 0:
                deleteDialog.show();
                break;
        }
        return false;
    }

    @Override
    public void create(SwipeMenu menu) {
        Resources res = getResources();
        SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
        deleteItem.setBackground(MessageFragment.DELETE_COLOR);
        deleteItem.setWidth(res.getDimensionPixelSize(R.dimen.delete_item_width));
        deleteItem.setTitleColor(Color.WHITE);
        deleteItem.setTitle(R.string.btn_delete);
        deleteItem.setTitleSize(16);
        menu.addMenuItem(deleteItem);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BusinessBillList item = (BusinessBillList) parent.getItemAtPosition(position);
        // BillCateManager decides which screen opens for the tapped bill.
        BillCateManager.getInstance(getContext()).openCreateBill(getBaseActivity(), item);
    }

    @Override
    public void onSuccess(List<BusinessBillList> result) {
        // Results are ignored until the injected layout field is set.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            // Page 1 replaces the list; later pages are appended after the existing rows.
            if (page == 1) {
                adapter.clear();
            }
            adapter.addAll(result);

            // The number of bills in this page is reported back to the list.
            listView.onLoadComplete(result.size());

            BillSubmitActivity bill = (BillSubmitActivity) getActivity();
            if (bill != null && !isHidden()) {
                bill.setNoCostVisible(adapter.getCount());
            }
        }
    }

    @Override
    public void onFailure(int errorNo, String strMsg) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            // A failed first page empties the list, while a failed later page keeps the rows
            // already shown.
            if (page == 1) {
                adapter.clear();
            }
            listView.onLoadComplete(0);

            BillSubmitActivity bill = (BillSubmitActivity) getActivity();
            if (bill != null && !isHidden()) {
                bill.setNoCostVisible(adapter.getCount());
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the delete dialog triggers a deletion.
        if (dialog == deleteDialog) {
            // The bill is captured in a final local, so the callback removes the bill the request
            // was for even if selectedBill changes meanwhile.
            final BusinessBillList deletingBill = selectedBill;
            BusinessApi.getInstance(getBaseActivity()).deleteBusinessBill(deletingBill.getType(), deletingBill.getUuid(), new HttpRequest.ResponseCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    adapter.remove(deletingBill);
                    // selectedBill is cleared only if it still points at the deleted bill.
                    if (selectedBill == deletingBill) {
                        selectedBill = null;
                    }
                    BillSubmitActivity bill = (BillSubmitActivity) getActivity();
                    if (bill != null && !isHidden()) {
                        bill.setNoCostVisible(adapter.getCount());
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                }
            });
        }
    }

}
