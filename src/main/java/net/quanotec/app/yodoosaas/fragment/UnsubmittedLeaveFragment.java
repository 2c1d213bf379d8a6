/*
 * Lists the current user's leave requests that match the UNAPPROVE approval filter, one page at a
 * time, and opens a tapped request read-only. refresh() always asks for page 1 and loadNextPage()
 * asks for the next page. Both go through OaApi with this fragment as the callback, so both
 * results land in onSuccess or onFailure. pageIndex is the shared state that tells those callbacks
 * whether to replace the list or append to it. After each result the host AskforleaveActivity gets
 * the row count so it can show or hide its empty view.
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
import net.quanotec.app.yodoosaas.view.SwipRefreshListView;

/**
 * 请假申请-未提交
 */
public class UnsubmittedLeaveFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        HttpRequest.ResponseCallback<List<LeaveDetail>>, SwipRefreshListView.LoadMoreListener,
        SwipRefreshListView.GetMoreListener {

    // 控件-回滚更新视图
    @ViewInject(R.id.refresh_unsubmited)
    private SwipeRefreshLayout refreshLayout;
    // 控件-下拉列表
    @ViewInject(R.id.lv_unsubmited)
    private SwipRefreshListView listView;

    // 适配器-请假单
    private AskforleaveAdapter adapter;

    // 列表当前页索引
    private int pageIndex;

    /**
     * The layout is inflated without attaching it to the container, because the fragment host adds
     * the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unsubmited, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The adapter must exist before initListener runs, because that method hands it to the
        // list.
        adapter = new AskforleaveAdapter(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // Both refresh and loadNextPage read this value back as the page size they request, so
        // changing it here changes every request.
        listView.setPageSize(10);
        listView.setRefreshable(true);
        listView.setAdapter(adapter);
        listView.setRefreshViewBackgroundResource(R.color.def_background);
        // The outer SwipeRefreshLayout's own pull gesture is turned off, so pull-to-refresh is
        // left to the list made refreshable above.
        refreshLayout.setEnabled(false);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        // The fragment registers itself for both paging callbacks, which end in refresh or
        // loadNextPage.
        listView.setOnGetMoreListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onVisible() {
        super.onVisible();

        // The empty view shows the current count straight away, before the reload below returns.
        // It is updated only while the fragment is attached and not hidden.
        AskforleaveActivity activity = (AskforleaveActivity) getActivity();
        if (activity != null && !isHidden()) {
            activity.updateEmptyView(adapter.getCount());
        }
        // Every time the fragment becomes visible it reloads from page 1, so an edit made
        // elsewhere shows up on return.
        refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are LeaveDetail items. The form opens in QUERY mode, keyed by the item's uuid under
        // "detail_id".
        LeaveDetail detail = (LeaveDetail) parent.getItemAtPosition(position);

        Bundle bundle = new Bundle();
        bundle.putSerializable("aflStatus", InvoiceConverter.OperationType.QUERY);
        // 单据ID
        bundle.putString("detail_id", detail.getUuid());
        openActivity(CreateAskforleaveActivity.class, bundle);

    }

    @Override
    public void refresh() {
        // Resetting to 1 is what makes onSuccess clear the old rows instead of appending to them.
        pageIndex = 1;
        int pageSize = listView.getPageSize();
        OaApi.getInstance(getBaseActivity()).getLeaveList(InvoiceConverter.ApproveResult.UNAPPROVE.getValue(),
                pageIndex, pageSize, this);
    }

    @Override
    public void loadNextPage() {
        // The index grows before the request goes out. For example, after a refresh loads page 1,
        // the first load-more asks for page 2.
        pageIndex++;
        int pageSize = listView.getPageSize();
        OaApi.getInstance(getBaseActivity()).getLeaveList(InvoiceConverter.ApproveResult.UNAPPROVE.getValue(),
                pageIndex, pageSize, this);
    }

    @Override
    public void onSuccess(List<LeaveDetail> response) {
        // When refreshLayout is null, the result is dropped with no UI work at all.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);

            // Page 1 replaces the rows and later pages append. For example, 10 rows from a refresh
            // plus 4 from page 2 gives an adapter count of 14.
            if (pageIndex == 1) {
                adapter.clear();
            }
            adapter.addAll(response);
            // The list is told how many rows this page brought in.
            listView.onLoadFinished(response.size());

            AskforleaveActivity activity = (AskforleaveActivity) getActivity();
            if (activity != null && !isHidden()) {
                activity.updateEmptyView(adapter.getCount());
            }
        }
    }

    @Override
    public void onFailure(int code, String err) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);

            // A failed first page leaves the list empty, while a failed later page keeps the rows
            // already shown. In both cases the list is told that 0 rows arrived.
            if (pageIndex == 1) {
                adapter.clear();
            }

            listView.onLoadFinished(0);

            AskforleaveActivity activity = (AskforleaveActivity) getActivity();
            if (activity != null && !isHidden()) {
                activity.updateEmptyView(adapter.getCount());
            }
        }
    }
}
