/*
 * Shows leave bills fetched with the APPROVE status value in a paged list and opens a bill when it
 * is tapped. The fragment is its own callback for OaApi.getLeaveList, so both refresh and
 * onGetMore feed onSuccess and onFailure. Those callbacks use pageIndex to choose between
 * replacing and appending rows. It reloads from page 1 each time it becomes visible and keeps the
 * host AskforleaveActivity's empty view in step with the adapter count.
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

import net.quanotec.app.yodoosaas.activity.AskforleaveActivity;
import net.quanotec.app.yodoosaas.activity.CreateAskforleaveActivity;
import net.quanotec.app.yodoosaas.adapter.AskforleaveAdapter;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.OaApi;
import net.quanotec.app.yodoosaas.constant.InvoiceConverter;
import net.quanotec.app.yodoosaas.entity.LeaveDetail;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.RTPullListView;

/**
 * 已提交的请假单列表
 */
public class SubmittedLeaveFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, HttpRequest.ResponseCallback<List<LeaveDetail>>,
        RTPullListView.OnGetMoreListener, RTPullListView.OnGetMoreListener2 {

    @ViewInject(R.id.lv_submited)
    private RTPullListView listView;
    /**
     * Filled through ViewInject; both reply callbacks do nothing while it is null.
     */
    @ViewInject(R.id.refresh_submited)
    private SwipeRefreshLayout refreshLayout;

    /**
     * This is a one-based page counter. refresh resets it to 1, onGetMore increments it, and the
     * callbacks read it to decide whether to clear the list.
     */
    private int pageIndex;
    private AskforleaveAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_submited, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new AskforleaveAdapter(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // refresh and onGetMore read this value back through getPageSize, so each request asks for
        // 10 rows.
        listView.setPageSize(10);
        listView.setRefreshable(true);
        listView.setAdapter(adapter);
        listView.setRefreshViewBackgroundResource(R.color.def_background);
        // The swipe gesture is switched off; reloads come from the list view's listeners set in
        // initEvents and from onVisible.
        refreshLayout.setEnabled(false);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        listView.setOnGetMoreListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
        // The row is cast to LeaveDetail, and only its uuid is passed on, as detail_id, together
        // with OperationType.QUERY under aflStatus.
        LeaveDetail detail = (LeaveDetail) parent.getItemAtPosition(position);
        Bundle extras = new Bundle();
        extras.putSerializable("aflStatus", InvoiceConverter.OperationType.QUERY);
        extras.putString("detail_id", detail.getUuid());
        openActivity(CreateAskforleaveActivity.class, extras);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        AskforleaveActivity activity = (AskforleaveActivity) getActivity();
        if (activity != null && !isHidden()) {
            // The empty view is updated from the rows already shown before the reload, then again
            // when the reply arrives.
            activity.updateEmptyView(adapter.getCount());
        }
        refresh();
    }

    @Override
    public void refresh() {
        pageIndex = 1;
        int pageSize = listView.getPageSize();
        // APPROVE's value is the applyStatus filter sent for every page.
        OaApi.getInstance(getBaseActivity()).getLeaveList(
                InvoiceConverter.ApproveResult.APPROVE.getValue(), pageIndex, pageSize, this);
    }

    @Override
    public void onGetMore() {
        // The counter moves forward before the reply comes back. If that page fails, onFailure
        // leaves pageIndex advanced, so the next onGetMore skips that page.
        pageIndex++;
        int pageSize = listView.getPageSize();
        OaApi.getInstance(getBaseActivity()).getLeaveList(
                InvoiceConverter.ApproveResult.APPROVE.getValue(), pageIndex, pageSize, this);
    }

    @Override
    public void onSuccess(List<LeaveDetail> result) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            // Example: refresh sets pageIndex to 1, so the old rows are cleared and replaced;
            // after onGetMore sets it to 2, the new rows are appended instead.
            if (pageIndex == 1) {
                adapter.clear();
            }
            adapter.addAll(result);
            // finishLoad receives the number of rows in this page, and 0 on failure.
            listView.finishLoad(result.size());
            AskforleaveActivity activity = (AskforleaveActivity) getActivity();
            if (activity != null && !isHidden()) {
                activity.updateEmptyView(adapter.getCount());
            }
        }
    }

    @Override
    public void onFailure(int errorCode, String error) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            // A failed first page empties the list so old rows are not left on screen; a failed
            // later page keeps the rows already loaded.
            if (pageIndex == 1) {
                adapter.clear();
            }
            listView.finishLoad(0);
            AskforleaveActivity activity = (AskforleaveActivity) getActivity();
            if (activity != null && !isHidden()) {
                activity.updateEmptyView(adapter.getCount());
            }
        }
    }
}
