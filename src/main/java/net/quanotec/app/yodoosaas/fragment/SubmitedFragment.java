/*
 * Shows the bills already submitted for the bill type in the fragment's "bills_type" argument, as
 * a paged pull-to-refresh list. Each time the fragment becomes visible, refresh() asks BusinessApi
 * for page 1, and onGetMore() asks for the following pages. Both requests report back to onSuccess
 * or onFailure, which use the shared page field to decide whether to replace or append the rows.
 * After every load, the host BillSubmitActivity is told the current row count. Tapping a row opens
 * that bill's detail in submitted status.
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

import net.quanotec.app.yodoosaas.activity.ApprovalActivity;
import net.quanotec.app.yodoosaas.activity.BaseBillCreateActivity;
import net.quanotec.app.yodoosaas.activity.BaseBillDetailActivity;
import net.quanotec.app.yodoosaas.activity.BillSubmitActivity;
import net.quanotec.app.yodoosaas.adapter.SubmitedAdapter;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.constant.InvoiceConverter.BillType;
import net.quanotec.app.yodoosaas.controller.BillCateManager;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.RTPullListView;

/**
 * @desc : 已提交界面
 */
public class SubmitedFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, HttpRequest.ResponseCallback<List<BusinessBillList>>,
        RTPullListView.OnGetMoreListener, RTPullListView.OnGetMoreListener2 {

    @ViewInject(R.id.lv_submited)
    private RTPullListView listView;
    @ViewInject(R.id.refresh_submited)
    private SwipeRefreshLayout refreshLayout;

    private SubmitedAdapter adapter;
    /**
     * One-based page number of the last request; refresh resets it to 1 and onGetMore increments it
     * before asking.
     */
    private int page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_submited, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new SubmitedAdapter(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // refresh and onGetMore read this size back through getPageSize, so a change here changes
        // every request.
        listView.setPageSize(20);
        listView.setRefreshable(true);
        listView.setAdapter(adapter);
        listView.setRefreshViewBackgroundResource(R.color.def_background);

        // The swipe gesture is turned off, so pull-to-refresh on the list is the only way to
        // trigger refresh.
        refreshLayout.setEnabled(false);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        listView.setOnGetMoreListener(this);
        // Registers this fragment as the list's refresh listener as well as its load-more
        // listener.
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
    }

    //显示加载数据
    @Override
    public void onVisible() {
        super.onVisible();
        // Assumes the host is a BillSubmitActivity, as do onSuccess and onFailure. The count
        // passed here is the one from before the refresh below, and it is updated once that
        // request answers.
        BillSubmitActivity bs = (BillSubmitActivity) getActivity();
        if (null != bs && !isHidden()) {
            bs.setNoCostVisible(adapter.getCount());
        }
        refresh();
    }

    @Override
    public void onGetMore() {
        // The page is bumped before the request, so a failed onGetMore leaves it advanced and the
        // next call asks for the page after it.
        page++;
        int pageSize = listView.getPageSize();
        BillType billType = (BillType) getIntentBundle().getSerializable("bills_type");

        // A null "bills_type" argument ends in a NullPointerException here and in refresh.
        BusinessApi.getInstance(getBaseActivity()).loadBusinessBills(billType.getValue(), BaseBillCreateActivity.SaveAction.SAVE_SUBMIT.getValue(), page, pageSize, this);
    }

    @Override
    public void refresh() {
        page = 1;
        int pageSize = listView.getPageSize();
        BillType billType = (BillType) getIntentBundle().getSerializable("bills_type");
        // SAVE_SUBMIT limits the request to submitted bills.
        BusinessApi.getInstance(getBaseActivity()).loadBusinessBills(billType.getValue(), BaseBillCreateActivity.SaveAction.SAVE_SUBMIT.getValue(), page, pageSize, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BillCateManager manager = BillCateManager.getInstance(getBaseActivity());
        Bundle bundle = new Bundle();
        //传递审批状态（已提交）
        bundle.putSerializable("status", ApprovalActivity.ApprovalStatus.STATUS_SUBMITED);
        // The tapped row's BusinessBillList is passed together with the status bundle, so the
        // detail screen opens in submitted state.
        manager.openDetailWithBundle(getBaseActivity(), (BusinessBillList) parent.getItemAtPosition(position),
                BaseBillDetailActivity.LookType.COMMON, bundle);
    }

    @Override
    public void onSuccess(List<BusinessBillList> result) {
        // A response that arrives while the injected views are null is dropped.
        if (null == refreshLayout) {
            return;
        }
        refreshLayout.setRefreshing(false);

        // Page 1 replaces the rows and later pages append them. For example, page 3 adds its up to
        // 20 rows after the 40 already shown.
        if (page == 1) {
            adapter.clear();
        }
        adapter.addAll(result);
        // The number of rows received goes to the list. A failure passes 0 instead.
        listView.onLoadComplete(result.size());
        BillSubmitActivity bs = (BillSubmitActivity) getActivity();
        if (null != bs && !isHidden()) {
            bs.setNoCostVisible(adapter.getCount());
        }
    }

    @Override
    public void onFailure(int errorNo, String strMsg) {
        if (null == refreshLayout) {
            return;
        }
        refreshLayout.setRefreshing(false);
        // When a first page fails, the list is left empty. A failed later page keeps the rows
        // already loaded.
        if (page == 1) {
            adapter.clear();
        }
        listView.onLoadComplete(0);
        BillSubmitActivity bs = (BillSubmitActivity) getActivity();
        if (null != bs && !isHidden()) {
            bs.setNoCostVisible(adapter.getCount());
        }
    }
}
