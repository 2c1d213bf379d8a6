/*
 * Shows a paged list of approval bills for the status passed in the fragment arguments under
 * "status", and opens a leave or overtime form when a row is tapped. Pull-to-refresh and becoming
 * visible both call onRefresh, which requests page 1, while the list's get-more callback requests
 * the next page, all through OaApi with this fragment as the callback. The requesters and the
 * callbacks share pageIndex: a reply while it is 1 replaces the adapter contents, and later pages
 * are appended. After each reply the hosting GeneralApprovalActivity receives the adapter's item
 * count through updateNoCostView.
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

import net.quanotec.app.yodoosaas.activity.CreateAskforleaveActivity;
import net.quanotec.app.yodoosaas.activity.CreateWorkOTActivity;
import net.quanotec.app.yodoosaas.activity.GeneralApprovalActivity;
import net.quanotec.app.yodoosaas.adapter.WorkOvertimeAdapter2;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.OaApi;
import net.quanotec.app.yodoosaas.constant.InvoiceConverter;
import net.quanotec.app.yodoosaas.entity.GeneralApproval;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.RTPullListView;

public class ApprovalListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, HttpRequest.ResponseCallback<List<GeneralApproval>>,
        RTPullListView.OnGetMoreListener {
    @ViewInject(R.id.refresh_approval)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.lv_approval)
    private RTPullListView listView;
    /**
     * Holds every row loaded since the last page-1 reply; its count is what updateNoCostView
     * receives.
     */
    private WorkOvertimeAdapter2 adapter;

    /**
     * The page number starts at 1. onRefresh resets it to 1, and onGetMore increments it before
     * requesting.
     */
    private int pageIndex; // 要请求数据的页码

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_approval, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new WorkOvertimeAdapter2(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // The size of 10 is read back through getPageSize as the page size of each request. The
        // list's own refreshing is off because refreshLayout drives refreshes through onRefresh.
        listView.setPageSize(10);
        listView.setRefreshable(false);
        listView.setAdapter(adapter);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        listView.setOnGetMoreListener(this);
        listView.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any status other than STATUS_UN_APPROVAL, null included, opens the form in query mode.
        // Bill type 0 opens the leave form and 1 the overtime form, and any other type does
        // nothing. For example, a pending bill of type 1 opens CreateWorkOTActivity with wotStatus
        // APPROVE. The leave form takes an OperationType and the overtime form an AccessType.
        GeneralApprovalActivity.ApprovalStatus type = (GeneralApprovalActivity.ApprovalStatus) getArguments()
                .getSerializable("status");
        GeneralApproval approval = (GeneralApproval) parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        bundle.putString("detail_id", approval.getUuid());
        if (type == GeneralApprovalActivity.ApprovalStatus.STATUS_UN_APPROVAL) {
            if (approval.getBillType() == 0) { // 请假
                bundle.putSerializable("aflStatus", InvoiceConverter.OperationType.APPROVE);
                openActivity(CreateAskforleaveActivity.class, bundle);
            } else if (approval.getBillType() == 1) { // 加班
                bundle.putSerializable("wotStatus", InvoiceConverter.AccessType.APPROVE);
                openActivity(CreateWorkOTActivity.class, bundle);
            }
        } else {
            if (approval.getBillType() == 0) { // 请假
                bundle.putSerializable("aflStatus", InvoiceConverter.OperationType.QUERY);
                openActivity(CreateAskforleaveActivity.class, bundle);
            } else if (approval.getBillType() == 1) { // 加班
                bundle.putSerializable("wotStatus", InvoiceConverter.AccessType.QUERY);
                openActivity(CreateWorkOTActivity.class, bundle);
            }
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        GeneralApprovalActivity approvalActivity = (GeneralApprovalActivity) getActivity();
        if (approvalActivity != null && !isHidden()) {
            // The count sent here is whatever the adapter still holds; the refresh below sends the
            // new count when its reply arrives.
            approvalActivity.updateNoCostView(adapter.getCount());
        }
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Setting the page back to 1 tells onSuccess and onFailure to clear the adapter before
        // they use the reply.
        pageIndex = 1;
        GeneralApprovalActivity.ApprovalStatus status = (GeneralApprovalActivity.ApprovalStatus) getArguments()
                .getSerializable("status");
        int pageSize = listView.getPageSize();
        // The arguments must carry a status, otherwise status is null and getValue throws.
        OaApi.getInstance(getBaseActivity()).getApprovalList(status.getValue(), pageIndex, pageSize, this);
    }

    @Override
    public void onGetMore() {
        // The page is advanced before the request. A failed page is not rolled back, so the next
        // onGetMore skips to the page after it.
        pageIndex++;
        GeneralApprovalActivity.ApprovalStatus status = (GeneralApprovalActivity.ApprovalStatus) getArguments()
                .getSerializable("status");
        int pageSize = listView.getPageSize();
        OaApi.getInstance(getBaseActivity()).getApprovalList(status.getValue(), pageIndex, pageSize, this);
    }

    @Override
    public void onSuccess(List<GeneralApproval> response) {
        // A reply is ignored while refreshLayout is null, because there are no views to update.
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.setRefreshing(false);
        // Example: after onRefresh, pageIndex is 1, so a reply of 10 bills replaces the list.
        // After one onGetMore it is 2, and another 10 are appended, giving 20.
        if (pageIndex == 1) {
            adapter.clear();
        }
        adapter.addAll(response);
        // Tells the list view how many rows this page brought.
        listView.setLoadedCount(response.size());
        GeneralApprovalActivity approvalActivity = (GeneralApprovalActivity) getActivity();
        if (approvalActivity != null && !isHidden()) {
            approvalActivity.updateNoCostView(adapter.getCount());
        }
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.setRefreshing(false);
        // A failed first page empties the list, so the activity is then sent a count of 0; a
        // failed later page keeps the rows already shown.
        if (pageIndex == 1) {
            adapter.clear();
        }
        // Reports that nothing arrived for this page.
        listView.setLoadedCount(0);
        GeneralApprovalActivity approvalActivity = (GeneralApprovalActivity) getActivity();
        if (approvalActivity != null && !isHidden()) {
            approvalActivity.updateNoCostView(adapter.getCount());
        }
    }

}
