/*
 * Paged list of trip bookings for one status, shown as a tab of AllTripBookingOrder. Each time the
 * tab becomes visible, refresh resets the cursor and loads the first page. Scrolling to the end
 * calls loadNextPage, which uses the last row's update time as the cursor. Both requests answer
 * through onSuccess or onFailure, where a cursor of 0 clears the adapter first and the host's
 * empty view follows the adapter count. The booking type is read from the host's tripType field at
 * the moment of each request.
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

import net.quanotec.app.yodoosaas.activity.AllTripBookingOrder;
import net.quanotec.app.yodoosaas.adapter.TripBookingAdapter;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.TravelBookApi;
import net.quanotec.app.yodoosaas.entity.TripBookingList;
import net.quanotec.app.yodoosaas.util.DateUtil;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.SwipRefreshListView;

/**
 * AllTripBookingOrder 的一个页签：按参数 "status" 列出该状态的预订，预订类型取自宿主的 tripType；
 * 以最后一行的更新时间分页，点击打开对应的预订页面。
 */
public class UnamortizedBookingFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        HttpRequest.ResponseCallback<List<TripBookingList>>, SwipRefreshListView.LoadMoreListener,
        SwipRefreshListView.GetMoreListener {

    /**
     * 分页游标：0 表示第一页，否则为已显示的最后一行的更新时间
     */
    private long updateOn;

    @ViewInject(R.id.lv_unamortized)
    private SwipRefreshListView listView;

    @ViewInject(R.id.refresh_unamortized)
    private SwipeRefreshLayout refreshLayout;

    private TripBookingAdapter adapter;
    private TravelBookApi bookingApi;
    private int status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        return inflater.inflate(R.layout.fragment_unamortized, container, false);
    }

    @Override
    public void initData(Bundle savedState) {
        // Without arguments or without a "status" key, the status becomes -1, and that value is
        // still sent in every query.
        status = getArguments() != null ? getArguments().getInt("status", -1) : -1;
        adapter = new TripBookingAdapter(getBaseActivity(), false);
        bookingApi = TravelBookApi.getInstance(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedState) {
        // The same page size of 20 is sent with every query.
        listView.setPageSize(20);
        listView.setRefreshable(true);
        listView.setAdapter(adapter);
        listView.setRefreshViewBackgroundResource(R.color.def_background);
        // The outer SwipeRefreshLayout is disabled; pulling to refresh goes through the list view,
        // whose refresh listener is this fragment.
        refreshLayout.setEnabled(false);
    }

    @Override
    public void initEvents(Bundle savedState) {
        listView.setOnRefreshListener(this);
        listView.setOnGetMoreListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        AllTripBookingOrder host = (AllTripBookingOrder) getActivity();
        if (host != null && adapter != null) {
            // The empty view is updated from the current count before the reload finishes.
            host.updateEmptyView(adapter.getCount());
        }
        refreshData();
    }

    @Override
    public void refreshData() {
        refresh();
    }

    @Override
    public void refresh() {
        // refreshLayout is null until the view is injected, so an earlier call does nothing.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            // Resetting the cursor to 0 makes onSuccess or onFailure clear the old rows.
            updateOn = 0;
            bookingApi.queryTravelBookList(status, listView.getPageSize(), updateOn, tripType(), this);
        }
    }

    @Override
    public void loadNextPage() {
        // With no network or an empty list there is no cursor to page from, so loading completes
        // at once with 0 items.
        if (!NetworkUtil.isNetworkAvailable(getBaseActivity()) || adapter.getCount() == 0) {
            listView.onLoadComplete(0);
            return;
        }
        // The cursor is the update time of the last row currently shown.
        updateOn = adapter.getItem(adapter.getCount() - 1).getUpdatedOn();
        bookingApi.queryTravelBookList(status, listView.getPageSize(), updateOn, tripType(), this);
    }

    private int tripType() {
        AllTripBookingOrder host = (AllTripBookingOrder) getActivity();
        // Falls back to 0 when the fragment is not attached to a host.
        return host != null ? host.tripType : 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TripBookingList item = (TripBookingList) parent.getItemAtPosition(position);
        DateUtil.openBookingActivity(getBaseActivity(), item.getTbType(), item.getId(), item.getStatus());
    }

    @Override
    public void onSuccess(List<TripBookingList> result) {
        if (adapter != null) {
            // Only a first-page response replaces the content; later pages append.
            if (updateOn == 0) {
                adapter.clear();
            }
            adapter.addAll(result);
            listView.onLoadComplete(result.size());
            showEmptyState();
        }
    }

    @Override
    public void onFailure(int errorNo, String strMsg) {
        // adapter is null only before initData has run, so a response arriving then does nothing.
        if (adapter != null) {
            if (updateOn == 0) {
                adapter.clear();
            }
            // A failed request ends loading with 0 items; on a later page, the rows already shown
            // stay in place.
            listView.onLoadComplete(0);
            showEmptyState();
        }
    }

    private void showEmptyState() {
        AllTripBookingOrder host = (AllTripBookingOrder) getActivity();
        // Hidden tabs skip the update, so a response for a background tab cannot change the
        // visible tab's empty view.
        if (host != null && !isHidden()) {
            host.updateEmptyView(adapter.getCount());
        }
    }
}
