/*
 * Shows a paged list of trips that have not yet been submitted, and lets the user open or delete
 * one. refresh and loadNextPage request trips with the unsubmitted status, and billListCallback
 * replaces the adapter contents on page 1 and appends later pages. Tapping a row opens the travel
 * application create screen with that trip's uuid. Swiping shows a single delete item, whose
 * confirmation dialog sends the delete request. Deletion takes three steps that share state:
 * onMenuItemClick stores selectedBill, the dialog's confirm copies it to deletingBill and sends
 * the request, and deleteCallback removes deletingBill from the adapter.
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

import java.util.List;

import net.quanotec.app.base.swipemenulistview.SwipeMenu;
import net.quanotec.app.base.swipemenulistview.SwipeMenuCreator;
import net.quanotec.app.base.swipemenulistview.SwipeMenuItem;
import net.quanotec.app.base.swipemenulistview.SwipeMenuListView;
import net.quanotec.app.yodoosaas.activity.BusinessTripListActivity;
import net.quanotec.app.yodoosaas.activity.TravelApplicationBillCreateActivity;
import net.quanotec.app.yodoosaas.adapter.BusinessTripAdapter;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.constant.InvoiceConverter;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.IOSDialog;
import net.quanotec.app.yodoosaas.view.SwipRefreshListView;

public class UnsubmittedTravelBillFragment extends BaseFragment implements DialogInterface.OnClickListener,
        AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener, SwipeMenuCreator, SwipRefreshListView.LoadMoreListener, SwipRefreshListView.GetMoreListener {

    @ViewInject(R.id.lv_unamortized)
    private SwipRefreshListView listView;
    @ViewInject(R.id.refresh_unamortized)
    private SwipeRefreshLayout refreshLayout;
    private BusinessTripAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unamortized, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new BusinessTripAdapter(getBaseActivity());
        // The dialog is built once and reused. Only its confirm button has this fragment as
        // listener and cancel has none, so onClick runs only on confirmation.
        deleteDialog = new IOSDialog(getBaseActivity());
        deleteDialog.setMessage(R.string.toast_you_sure_delete_expense);
        deleteDialog.setPositiveButton(R.string.btn_sure, this);
        deleteDialog.setNegativeButton(R.string.btn_cancel, null);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // Ten rows per page. refresh and loadNextPage read this back through getPageSize, so
        // changing it changes every request.
        listView.setPageSize(10);
        listView.setRefreshable(true);
        listView.setAdapter(adapter);
        listView.setRefreshViewBackgroundResource(R.color.def_background);
        // The outer SwipeRefreshLayout is disabled, and in initEvents the list view gets this
        // fragment as its refresh listener.
        refreshLayout.setEnabled(false);
        adapter.setDisplayMode(1);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnGetMoreListener(this);
        listView.setOnMenuItemClickListener(this);
        // The fragment builds the swipe menu itself in create and handles clicks on it in
        // onMenuItemClick.
        listView.setMenuCreator(this);
    }

    @Override
    public void create(SwipeMenu menu) {
        Resources res = getResources();
        SwipeMenuItem item1 = new SwipeMenuItem(getActivity());
        // The menu gets exactly one item, so index 0 in onMenuItemClick is always delete.
        item1.setBackground(MessageFragment.DELETE_COLOR);
        item1.setWidth(res.getDimensionPixelSize(R.dimen.delete_item_width));
        item1.setTitleColor(Color.WHITE);
        item1.setTitle(R.string.btn_delete);
        item1.setTitleSize(16);
        menu.addMenuItem(item1);
    }

    private int pageNo;
    private IOSDialog deleteDialog;
    /**
     * onFailure is empty, so after a failed delete the row and the selection stay in place.
     */
    HttpRequest.ResponseCallback<String> deleteCallback = new HttpRequest.ResponseCallback<String>() {

        @Override
        public void onFailure(int errorCode, String error) {
        }

        @Override
        public void onSuccess(String result) {
            // The row is removed only after the server confirms, then the selection is cleared if it
            // still points at that row, so a later tap starts fresh.
            adapter.remove(deletingBill);
            if (selectedBill == deletingBill) {
                selectedBill = null;
            }
            // Refreshes the empty-state view. For example, deleting the only row leaves a count of
            // 0.
            BusinessTripListActivity activity = (BusinessTripListActivity) getActivity();
            if (activity != null&&!isHidden()) {
                activity.setNoDataVisible(adapter.getCount());
            }
        }
    };
    /**
     * Row whose swipe menu was last used, set in onMenuItemClick.
     */
    private BusinessBillList selectedBill;
    /**
     * Row whose delete request was sent. It is kept apart from selectedBill so that a new swipe
     * before the reply does not change which row deleteCallback removes.
     */
    private BusinessBillList deletingBill;


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Comparing with the stored dialog means only the delete confirmation sends a request. The
        // request uses the travel application bill type and the selected trip's uuid.
        if (dialog == deleteDialog && deleteDialog != null) {
            deletingBill = selectedBill;
            String uuid = deletingBill.getUuid();
            BusinessApi.getInstance(getBaseActivity()).deleteBusinessBill(InvoiceConverter.BillType.TRAVEL_APPLICATION.getValue(), uuid, deleteCallback);
        }
    }

    @Override
    public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
        // The selection is stored before any check, even when the network check below keeps the
        // dialog from showing.
        selectedBill = adapter.getItem(position);
        switch (index) {
            case 0:
                // With no network, a toast is shown in place of the dialog, so a delete cannot be
                // confirmed offline.
                if (!NetworkUtil.isNetworkAvailable((Context) getBaseActivity())) {
                    showToast(R.string.toast_net_not_available);
                    break;
                }
                deleteDialog.show();
                break;
        }
        return false;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // The empty-state view is updated from the current count first, and then refresh fetches
        // page 1 again each time the fragment becomes visible.
        BusinessTripListActivity activity = (BusinessTripListActivity) getActivity();
        if (activity != null&&!isHidden()) {
            activity.setNoDataVisible(adapter.getCount());
        }
        refresh();
    }

    @Override
    public void refresh() {
        // When refreshLayout is null nothing is requested. The list callbacks use the same check
        // to ignore a reply.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            pageNo = 1;
            // The reply lands in billListCallback, which clears the adapter because pageNo is now
            // 1.
            BusinessApi.getInstance(getBaseActivity()).loadTripBills(InvoiceConverter.TravelStatus.UNSUBMIT.getValue(), pageNo, listView.getPageSize(), billListCallback);
        }
    }

    @Override
    public void loadNextPage() {
        // With no network, the list view is told that zero rows arrived and pageNo stays
        // unchanged, so the next attempt asks for the same page.
        if (!NetworkUtil.isNetworkAvailable((Context) getBaseActivity())) {
            listView.onLoadComplete(0);
            return;
        }
        // For example, after refresh pageNo is 1, so the first load-more asks for page 2 with page
        // size 10.
        pageNo++;
        int pageSize = listView.getPageSize();
        BusinessApi.getInstance(getBaseActivity()).loadTripBills(InvoiceConverter.TravelStatus.UNSUBMIT.getValue(), pageNo, pageSize, billListCallback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BusinessBillList item = (BusinessBillList) parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        // Only the trip's uuid is passed to the create screen, under the key uuid.
        bundle.putString("uuid", item.getUuid());
        openActivity(TravelApplicationBillCreateActivity.class, bundle);
    }

    private HttpRequest.ResponseCallback<List<BusinessBillList>> billListCallback = new HttpRequest.ResponseCallback<List<BusinessBillList>>() {
        @Override
        public void onSuccess(List<BusinessBillList> result) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
                // A first page empties the adapter and also calls clearExpanded on it. Later pages
                // append, so 10 rows and then 3 gives a count of 13.
                if (pageNo == 1) {
                    adapter.clear();
                    adapter.clearExpanded();
                }
                adapter.addAll(result);
                // Reports the number of rows received. The failure path and the offline branch of
                // loadNextPage report 0.
                listView.onLoadComplete(result.size());
                BusinessTripListActivity activity = (BusinessTripListActivity) getActivity();
                if (activity != null&&!isHidden()) {
                    activity.setNoDataVisible(adapter.getCount());
                }
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
                // A failed first page leaves an empty list. A failed later page keeps the loaded
                // rows and reports 0 new ones.
                if (pageNo == 1) {
                    adapter.clear();
                }
                listView.onLoadComplete(0);
                BusinessTripListActivity activity = (BusinessTripListActivity) getActivity();
                if (activity != null&&!isHidden()) {
                    activity.setNoDataVisible(adapter.getCount());
                }
            }
        }
    };

}
