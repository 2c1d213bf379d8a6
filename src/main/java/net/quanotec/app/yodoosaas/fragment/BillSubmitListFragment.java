/*
 * Shows a paged list of waiting bills of the type passed under "bills_type", loading pages of 20
 * through BusinessApi and receiving them in onSuccess or onFailure. refresh and onGetMore set the
 * shared page counter before each request, and the callbacks read it to decide whether to replace
 * rows or append them. After every load, the hosting BillSubmitActivity is told the row count
 * while this tab is not hidden.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.activity.BillSubmitActivity;
import net.quanotec.app.yodoosaas.adapter.WaitDisposeAdapter;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.constant.InvoiceConverter.BillType;
import net.quanotec.app.yodoosaas.entity.BillWaitList;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.RTPullListView;

/**
 * 待报销（申请单）/待还款（借款单）标签：列出可继续处理的单据，每行的按钮打开报销或还款页面。
 */
public class BillSubmitListFragment extends BaseFragment implements HttpRequest.ResponseCallback<List<BillWaitList>>,
        RTPullListView.OnGetMoreListener, RTPullListView.OnGetMoreListener2 {

    @ViewInject(R.id.lv_submited)
    private RTPullListView listView;
    @ViewInject(R.id.refresh_submited)
    private SwipeRefreshLayout refreshLayout;

    private WaitDisposeAdapter adapter;
    /**
     * 1-based. It is written before each request and read when that request's answer arrives, so
     * an answer for page 1 clears the old rows.
     */
    private int page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_submited, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new WaitDisposeAdapter(getBaseActivity());
        adapter.setBillType(getBillType());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        listView.setPageSize(20);
        listView.setRefreshable(true);
        listView.setAdapter(adapter);
        listView.setRefreshViewBackgroundResource(R.color.def_background);
        // The swipe layout is switched off; pull-to-refresh is left to the list view, with this
        // fragment registered as its refresh listener in initEvents.
        refreshLayout.setEnabled(false);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        listView.setOnGetMoreListener(this);
        listView.setOnRefreshListener(this);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // The count is reported before reloading, so the activity reflects the rows already held,
        // and only while this tab is not hidden.
        BillSubmitActivity activity = (BillSubmitActivity) getActivity();
        if (activity != null && !isHidden()) {
            activity.setNoCostVisible(adapter.getCount());
        }
        refresh();
    }

    @Override
    public void refresh() {
        page = 1;
        BusinessApi.getInstance(getBaseActivity()).loadWaitingBills(getBillType(), page, listView.getPageSize(), this);
    }

    @Override
    public void onGetMore() {
        page++;
        BusinessApi.getInstance(getBaseActivity()).loadWaitingBills(getBillType(), page, listView.getPageSize(), this);
    }

    @Override
    public void onSuccess(List<BillWaitList> result) {
        // An answer can arrive after the view is gone; without a bound layout the method does
        // nothing.
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.setRefreshing(false);
        // Page 1 means a refresh, so old rows are dropped; later pages are appended. For example,
        // a refresh followed by one more load shows the page 1 rows followed by the page 2 rows.
        if (page == 1) {
            adapter.clear();
        }
        if (result != null) {
            adapter.addAll(result);
        }
        // A null result counts as zero rows arriving.
        listView.onLoadComplete(result == null ? 0 : result.size());
        BillSubmitActivity activity = (BillSubmitActivity) getActivity();
        if (activity != null && !isHidden()) {
            activity.setNoCostVisible(adapter.getCount());
        }
    }

    @Override
    public void onFailure(int errorNo, String strMsg) {
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.setRefreshing(false);
        // A failed refresh empties the list instead of keeping stale rows; a failed later page
        // keeps what is already shown.
        if (page == 1) {
            adapter.clear();
        }
        listView.onLoadComplete(0);
        BillSubmitActivity activity = (BillSubmitActivity) getActivity();
        if (activity != null && !isHidden()) {
            activity.setNoCostVisible(adapter.getCount());
        }
    }

    private BillType getBillType() {
        // Returns null if the key is missing, and throws ClassCastException if something other
        // than a BillType is stored there.
        return (BillType) getIntentBundle().getSerializable("bills_type");
    }
}
