/*
 * Shows a paged list of trips whose status comes from getTripStatus, which by default is the
 * waiting-for-approval status. A tapped trip opens its detail screen with the status from
 * getDetailStatus. refresh requests page 1 and loadNextPage the next page; both are answered by
 * billListCallback, which replaces the adapter contents on page 1 and appends later pages. Both
 * statuses come from protected methods, so a subclass can override them to reuse the same list,
 * paging and callbacks for another status.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.activity.ApprovalActivity;
import net.quanotec.app.yodoosaas.activity.BaseBillDetailActivity;
import net.quanotec.app.yodoosaas.activity.BusinessTripListActivity;
import net.quanotec.app.yodoosaas.adapter.BusinessTripAdapter;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.constant.InvoiceConverter;
import net.quanotec.app.yodoosaas.controller.BillCateManager;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.SwipRefreshListView;

public class WaitApprovalBillFragment extends BaseFragment implements AdapterView.OnItemClickListener, SwipRefreshListView.LoadMoreListener,
        SwipRefreshListView.GetMoreListener {

    @ViewInject(R.id.lv_unamortized)
    private SwipRefreshListView listView;
    /**
     * refresh and both list callbacks check this field for null before loading or changing
     * anything.
     */
    @ViewInject(R.id.refresh_unamortized)
    private SwipeRefreshLayout refreshLayout;
    private BusinessTripAdapter adapter;
    /**
     * Page of the last list request. refresh resets it to 1 and loadNextPage raises it first, so
     * the callbacks can tell a first page from a later one.
     */
    private int pageNo;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unamortized, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new BusinessTripAdapter(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // Ten rows per page. refresh and loadNextPage read this back through getPageSize.
        listView.setPageSize(10);
        listView.setRefreshable(true);
        listView.setAdapter(adapter);
        listView.setRefreshViewBackgroundResource(R.color.def_background);
        refreshLayout.setEnabled(false);
        adapter.setDisplayMode(2);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnGetMoreListener(this);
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
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            pageNo = 1;
            // Asks for page 1 with the status from getTripStatus. billListCallback then clears the
            // adapter because pageNo is 1.
            BusinessApi.getInstance(getBaseActivity()).loadTripBills(getTripStatus(), pageNo, listView.getPageSize(), billListCallback);
        }
    }

    @Override
    public void loadNextPage() {
        // With no network, zero rows are reported and pageNo is left unchanged, so the next
        // attempt asks for the same page.
        if (!NetworkUtil.isNetworkAvailable((Context) getBaseActivity())) {
            listView.onLoadComplete(0);
            return;
        }
        // For example, after refresh pageNo is 1, so the first load-more asks for page 2 with page
        // size 10.
        pageNo++;
        int pageSize = listView.getPageSize();
        BusinessApi.getInstance(getBaseActivity()).loadTripBills(getTripStatus(), pageNo, pageSize, billListCallback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BillCateManager cate = BillCateManager.getInstance(getBaseActivity());
        Bundle bundle = new Bundle();
        // The detail screen gets the status from getDetailStatus together with the common look
        // type.
        bundle.putSerializable("status", getDetailStatus());
        cate.openDetailWithBundle(getBaseActivity(), (BusinessBillList) parent.getItemAtPosition(position), BaseBillDetailActivity.LookType.COMMON, bundle);
    }

    private HttpRequest.ResponseCallback<List<BusinessBillList>> billListCallback = new HttpRequest.ResponseCallback<List<BusinessBillList>>() {
        @Override
        public void onSuccess(List<BusinessBillList> result) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
                // A first page empties the adapter and calls clearExpanded. Later pages append, so
                // 10 rows and then 6 gives a count of 16.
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
                // A failed first page leaves an empty list, while a failed later page keeps the
                // rows already loaded.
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


    /** 列表加载的出差申请单状态 */
    protected int getTripStatus() {
        // Both refresh and loadNextPage call this, so overriding it changes every page request.
        return InvoiceConverter.TravelStatus.WAITAPPROVE.getValue();
    }

    /** 详情页显示的审批状态 */
    protected ApprovalActivity.ApprovalStatus getDetailStatus() {
        // Read only by onItemClick, so it affects the detail screen and not which trips are
        // listed.
        return ApprovalActivity.ApprovalStatus.STATUS_WAIT_APPROVAL;
    }
}
