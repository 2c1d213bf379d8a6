package net.quanotec.app.yodoosaas.fragment;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.base.swipemenulistview.SwipeMenu;
import net.quanotec.app.base.swipemenulistview.SwipeMenuCreator;
import net.quanotec.app.base.swipemenulistview.SwipeMenuItem;
import net.quanotec.app.base.swipemenulistview.SwipeMenuListView;
import net.quanotec.app.yodoosaas.activity.InvoiceMsgActivity;
import net.quanotec.app.yodoosaas.activity.MyInvoiceActivity;
import net.quanotec.app.yodoosaas.adapter.InvoiceAdapter;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.constant.InvoiceConverter;
import net.quanotec.app.yodoosaas.entity.InvoiceMsg;
import net.quanotec.app.yodoosaas.entity.InvoiceResult;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.IOSDialog;
import net.quanotec.app.yodoosaas.view.SwipRefreshListView;

/**
 * 发票未摊销 清单
 */

public class UnamortizedInvoiceFragment extends BaseFragment implements DialogInterface.OnClickListener,
        AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener,
        SwipeMenuCreator, HttpRequest.ResponseCallback<InvoiceResult>, SwipRefreshListView.OnRefreshListener,
        SwipRefreshListView.OnGetMoreListener {

    @ViewInject(R.id.refresh_unamortized)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.lv_unamortized)
    private SwipRefreshListView listView;

    private InvoiceAdapter adapter;
    /**
     * 1-based page number; 1 means the list is being reloaded from scratch and the adapter is
     * cleared when the answer arrives.
     */
    private int pageIndex;
    private IOSDialog deleteDialog;
    /**
     * The row chosen from the swipe menu, kept until the delete dialog is confirmed and the server
     * removes it.
     */
    InvoiceMsg selectedInvoice;
    InvoiceMsg deletingInvoice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unamortized, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new InvoiceAdapter(getBaseActivity());
        deleteDialog = new IOSDialog(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // Page size 10; onLoadComplete compares the number of rows returned with this value to
        // decide whether more pages exist.
        listView.setPageSize(10);
        listView.setRefreshable(true);
        listView.setAdapter(adapter);
        listView.setRefreshViewBackgroundResource(R.color.def_background);
        // The outer SwipeRefreshLayout is turned off; pulling to refresh is handled by the list
        // view itself.
        refreshLayout.setEnabled(false);

        //deleteDialog
        deleteDialog.setMessage(R.string.toast_you_sure_delete_expense);
        deleteDialog.setPositiveButton(R.string.btn_sure, this);
        deleteDialog.setNegativeButton(R.string.btn_cancel, null);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnGetMoreListener(this);
        listView.setOnMenuItemClickListener(this);
        // The "status" argument is required: getArguments() must not be null. Status 1 and 2 get
        // no swipe-to-delete menu.
        int status = getArguments().getInt("status");
        if (status != 1 && status != 2) {
            listView.setMenuCreator(this);
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        MyInvoiceActivity activity = (MyInvoiceActivity) getActivity();
        if (activity != null && !isHidden()) {
            activity.setEmptyViewVisible(adapter.getCount());
        }
        // Every time the fragment becomes visible it reloads page 1, so invoices changed elsewhere
        // show up.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // A null refreshLayout means the view is gone, so no request is sent.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            pageIndex = 1;
            YodooApi.getInstance(getBaseActivity()).queryInvoices(getArguments().getInt("status"), pageIndex, listView.getPageSize(), this);
        }
    }

    @Override
    public void onLoadMore() {
        if (!NetworkUtil.isNetworkAvailable(getBaseActivity())) {
            // Offline: reports 0 rows so the footer stops loading, and pageIndex is left as it is.
            listView.onLoadComplete(0);
            return;
        }
        // Incremented before the request and not rolled back on failure, so a failed page is
        // skipped on the next load.
        pageIndex++;
        int pageSize = listView.getPageSize();
        YodooApi.getInstance(getBaseActivity()).queryInvoices(getArguments().getInt("status"), pageIndex, pageSize, this);
    }

    @Override
    public void onSuccess(InvoiceResult response) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            // Only page 1 replaces the list; later pages append. Example: pages 1 and 2 with 10
            // rows each give 20 rows.
            if (pageIndex == 1) {
                adapter.clear();
            }
            // A null or empty list counts as 0 rows and ends paging.
            if (response.getResultlist() != null && response.getResultlist().size() > 0) {
                adapter.addAll(response.getResultlist());
                listView.onLoadComplete(response.getResultlist().size());
            } else {
                listView.onLoadComplete(0);
            }
            MyInvoiceActivity activity = (MyInvoiceActivity) getActivity();
            if (activity != null && !isHidden()) {
                activity.setEmptyViewVisible(adapter.getCount());
            }
        }
    }

    @Override
    public void onFailure(int code, String message) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            // On a failed reload the old rows are cleared, so the empty view appears instead of
            // stale data.
            if (pageIndex == 1) {
                adapter.clear();
            }
            listView.onLoadComplete(0);
            MyInvoiceActivity activity = (MyInvoiceActivity) getActivity();
            if (activity != null && !isHidden()) {
                activity.setEmptyViewVisible(adapter.getCount());
            }
        }
    }

    @Override
    public void create(SwipeMenu menu) {
        Resources resources = getResources();
        SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
        deleteItem.setBackground(MessageFragment.DELETE_COLOR);
        deleteItem.setWidth(resources.getDimensionPixelSize(R.dimen.delete_item_width));
        // -1 is 0xFFFFFFFF as an ARGB int, which is opaque white title text.
        deleteItem.setTitleColor(-1);
        deleteItem.setTitle(R.string.btn_delete);
        deleteItem.setTitleSize(16);
        menu.addMenuItem(deleteItem);
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Index 0 is the only item that create() adds, the delete button.
        if (index == 0) {
            if (!NetworkUtil.isNetworkAvailable(getBaseActivity())) {
                showToast(R.string.toast_net_not_available);
            } else {
                selectedInvoice = adapter.getItem(position);
                deleteDialog.show();
            }
        }
        // Returning false lets the swipe menu close after the click.
        return false;
    }

    private HttpRequest.ResponseCallback<String> deleteCallback = new HttpRequest.ResponseCallback<String>() {
        @Override
        public void onSuccess(String response) {
            dismissProgress();
            // Removed locally only after the server confirms, and cleared so the dialog cannot
            // send a second delete for the same row.
            adapter.remove(deletingInvoice);
            if (selectedInvoice == deletingInvoice) {
                selectedInvoice = null;
            }
            MyInvoiceActivity activity = (MyInvoiceActivity) getActivity();
            if (activity != null && !isHidden()) {
                activity.setEmptyViewVisible(adapter.getCount());
            }
        }

        @Override
        public void onFailure(int code, String message) {
            dismissProgress();
        }
    };

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null selectedInvoice means no swipe delete was chosen.
        if (dialog == deleteDialog && selectedInvoice != null) {
            // No progress dialog is shown here, but both delete callbacks still call
            // dismissProgress.
            deletingInvoice = selectedInvoice;
            YodooApi.getInstance(getBaseActivity()).deleteInvoice(deletingInvoice.getId(), deleteCallback);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        InvoiceMsg msg = (InvoiceMsg) parent.getItemAtPosition(position);
        showProgress(getActivity(), R.string.is_loading).show();
        //获取详情
        YodooApi.getInstance(getActivity()).queryInvoiceDetail(msg.getId(), detailCallback);

    }

    private HttpRequest.ResponseCallback<InvoiceMsg> detailCallback = new HttpRequest.ResponseCallback<InvoiceMsg>() {
        @Override
        public void onSuccess(InvoiceMsg response) {
            dismissProgress();
            Bundle bundle = new Bundle();
            // The detail is converted and passed as JSON, since the next screen reads it back from
            // the "invoiceItem" string extra.
            bundle.putString("invoiceItem", JsonUtil.toJson(InvoiceConverter.convertInvoice(response)));
            // false marks the invoice as not yet amortized for InvoiceMsgActivity.
            bundle.putBoolean("invoice_status", false);
            openActivity(InvoiceMsgActivity.class, bundle);
        }

        @Override
        public void onFailure(int code, String message) {
            dismissProgress();
        }
    };
}
