/*
 * List tab of overtime requests fetched with the APPROVE result value, loaded page by page into a
 * WorkOvertimeAdapter. refresh restarts at page 1 and onGetMore advances pageIndex; both pass this
 * fragment as the response callback, so onSuccess and onFailure use pageIndex to decide whether to
 * replace or append. After each reply the hosting WorkOverTimeActivity gets the new item count
 * while this tab is visible. Tapping a row opens CreateWorkOTActivity in QUERY mode for that item.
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

import net.quanotec.app.yodoosaas.activity.CreateWorkOTActivity;
import net.quanotec.app.yodoosaas.activity.WorkOverTimeActivity;
import net.quanotec.app.yodoosaas.adapter.WorkOvertimeAdapter;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.OaApi;
import net.quanotec.app.yodoosaas.constant.InvoiceConverter;
import net.quanotec.app.yodoosaas.entity.WorkOverTimeDetail;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.RTPullListView;

/**
 * 加班申请-已提交
 */
public class WorkOvertimeSubmitedFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, HttpRequest.ResponseCallback<List<WorkOverTimeDetail>>,
        RTPullListView.OnGetMoreListener, RTPullListView.OnGetMoreListener2 {

    @ViewInject(R.id.lv_submited)
    private RTPullListView listView;
    @ViewInject(R.id.refresh_submited)
    private SwipeRefreshLayout refreshLayout;

    // 列表当前页索引
    private int pageIndex;
    /**
     * Created in initData; it must exist before initListener attaches it to the list.
     */
    private WorkOvertimeAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_submited, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new WorkOvertimeAdapter(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // Both requests send the page size set here.
        listView.setPageSize(10);
        listView.setRefreshable(true);
        listView.setAdapter(adapter);
        listView.setRefreshViewBackgroundResource(R.color.def_background);
        // Pull-to-refresh comes from the list view itself; the SwipeRefreshLayout stays disabled
        // and only serves to be reset and to check that the view still exists.
        refreshLayout.setEnabled(false);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        listView.setOnGetMoreListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WorkOverTimeDetail detail = (WorkOverTimeDetail) parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("wotStatus", InvoiceConverter.AccessType.QUERY);
        bundle.putString("detail_id", detail.getUuid());
        openActivity(CreateWorkOTActivity.class, bundle);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        WorkOverTimeActivity activity = (WorkOverTimeActivity) getActivity();
        if (activity != null && !isHidden()) {
            // Reports the count already held, before the refresh below replies.
            activity.toggleEmptyView(adapter.getCount());
        }
        refresh();
    }

    @Override
    public void refresh() {
        // Page numbers start at 1; a reply while pageIndex is 1 clears the adapter first.
        pageIndex = 1;
        OaApi.getInstance(getBaseActivity()).getOverWorkList(
                InvoiceConverter.ApproveResult.APPROVE.getValue(), pageIndex, listView.getPageSize(), this);
    }

    @Override
    public void onGetMore() {
        // Incremented before the request, so pageIndex already names the page the reply belongs
        // to.
        pageIndex++;
        OaApi.getInstance(getBaseActivity()).getOverWorkList(
                InvoiceConverter.ApproveResult.APPROVE.getValue(), pageIndex, listView.getPageSize(), this);
    }

    @Override
    public void onSuccess(List<WorkOverTimeDetail> result) {
        // A null layout means the views are gone, and the reply is dropped.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            if (pageIndex == 1) {
                adapter.clear();
            }
            adapter.addAll(result);
            // Gives the list the size of this page only, not the total.
            listView.finishLoad(result.size());
            WorkOverTimeActivity activity = (WorkOverTimeActivity) getActivity();
            if (activity != null && !isHidden()) {
                activity.toggleEmptyView(adapter.getCount());
            }
        }
    }

    @Override
    public void onFailure(int errorCode, String error) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            if (pageIndex == 1) {
                adapter.clear();
            }
            // A zero count ends the load; on later pages the items already shown are kept.
            listView.finishLoad(0);
            WorkOverTimeActivity activity = (WorkOverTimeActivity) getActivity();
            if (activity != null && !isHidden()) {
                activity.toggleEmptyView(adapter.getCount());
            }
        }
    }
}
