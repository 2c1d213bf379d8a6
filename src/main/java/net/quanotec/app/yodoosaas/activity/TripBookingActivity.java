/*
 * Lists trip bookings in a load-more list, with a swipe gesture to reload, and opens the train,
 * flight or hotel booking screen for a tapped row or a booking button. Paging is keyed by time,
 * not page number: lastUpdatedOn is 0 for a first-page request, otherwise the updatedOn of the
 * adapter's last item, sent as the cursor for the next 20. onSuccess and onFailure read the same
 * field to decide whether to clear the adapter before appending, so onRefresh and onGetMore must
 * set it before calling queryTravelBookList. First-page loads run from onCreate, onResume and the
 * swipe gesture.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.adapter.TripBookingAdapter;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.TravelBookApi;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.entity.TripBookingList;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.view.Progress;
import net.quanotec.app.yodoosaas.view.RTPullListView;

public class TripBookingActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        AdapterView.OnItemClickListener, HttpRequest.ResponseCallback<List<TripBookingList>>, RTPullListView.OnGetMoreListener {

    private SwipeRefreshLayout refreshLayout;
    private net.quanotec.app.yodoosaas.view.RTPullListView listView;
    private View emptyView;
    private TripBookingAdapter adapter;
    private Progress progress6;
    private TextView allOrdersText;
    private TravelBookApi bookingApi;
    /**
     * Paging cursor; 0 marks a first-page request.
     */
    private long lastUpdatedOn = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_booking);
        setBackTitleRes(R.string.back);
        // setContentView has run initData, so this loads the first page; onResume loads it again.
        YodooApi.getInstance(this).queryStandardsQuietly();
        onRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        onRefresh();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        allOrdersText = (TextView) findViewById(R.id.tv_all_orders);
        emptyView = findViewById(R.id.view_none_booking);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_approval);
        listView = (RTPullListView) findViewById(R.id.lv_approval);
        listView.getFooterView().setBackgroundColor(getResources().getColor(R.color.def_background));
        adapter = new TripBookingAdapter(self, true);
        bookingApi = TravelBookApi.getInstance(self);
        progress6 = showProgress(self, R.string.is_loading);
        progress6.setCanceledOnTouchOutside(false);
        // Shown once at creation and dismissed by the first response; later loads do not show it
        // again.
        progress6.show();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        listView.setPageSize(20);
        // The list's own refresh is off, and the SwipeRefreshLayout gesture calls onRefresh
        // instead.
        listView.setRefreshable(false);
        listView.setAdapter(adapter);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        listView.setOnGetMoreListener(this);
        listView.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        // The "all orders" link opens AllTripBookingOrder with no extras.
        allOrdersText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, AllTripBookingOrder.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_book_flight:
                startActivity(new Intent(self, FlightBookingActivity.class));
                break;
            case R.id.tv_book_train:
                startActivity(new Intent(self, TrainBookingActivity.class));
                break;
            case R.id.tv_book_hotel:
                startActivity(new Intent(self, HotelBookingActivity.class));
                break;
        }


    }

    public void updateEmptyView(int size) {
        if (size == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGetMore() {
        // Offline, the footer is told zero items arrived and the cursor is left as it was.
        if (!NetworkUtil.isNetworkAvailable((Context) self)) {
            listView.onLoadComplete(0);
        } else {
            // Cursor comes from the last row; with 20 rows loaded, item 19's updatedOn is sent so
            // the next batch starts after it.
            int pos = adapter.getCount() - 1;
            lastUpdatedOn = adapter.getItem(pos).getUpdatedOn();
            // Same arguments as onRefresh except the non-zero cursor.
            bookingApi.queryTravelBookList(-1, 20, lastUpdatedOn, 0, this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> mAdapterView, View mView, int position, long id) {
        TripBookingList bookingList = (TripBookingList) mAdapterView.getItemAtPosition(position);
        // tbType 1 opens train, 2 flight and 3 hotel, each given the booking's id as "uuid" and
        // its status; other types are ignored.
        switch (bookingList.getTbType()) {
            case 1:
                Intent trainIntent = new Intent(self, TrainBookingActivity.class);
                trainIntent.putExtra("uuid", bookingList.getId());
                trainIntent.putExtra("status", bookingList.getStatus());
                startActivity(trainIntent);
                break;
            case 2:
                Intent intent = new Intent(self, FlightBookingActivity.class);
                intent.putExtra("uuid", bookingList.getId());
                intent.putExtra("status", bookingList.getStatus());
                startActivity(intent);
                break;
            case 3:
                Intent hotelIntent = new Intent(self, HotelBookingActivity.class);
                hotelIntent.putExtra("uuid", bookingList.getId());
                hotelIntent.putExtra("status", bookingList.getStatus());
                startActivity(hotelIntent);
                break;
        }
    }

    @Override
    public void onRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);

            // Resetting the cursor makes the response replace the list instead of appending to it.
            lastUpdatedOn = 0;
            bookingApi.queryTravelBookList(-1, 20, lastUpdatedOn, 0, this);
        }
    }

    @Override
    public void onSuccess(List<TripBookingList> list) {
        progress6.dismiss();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            // A first-page result clears the adapter; a later batch is appended.
            if (lastUpdatedOn == 0) {
                adapter.clear();
            }
            adapter.addAll(list);
            // Passes only this batch's size, not the running total.
            listView.onLoadComplete(list.size());
            updateEmptyView(adapter.getCount());
        }
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        progress6.dismiss();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            // A failed first-page load empties the list and shows the empty view, while a failed
            // later batch keeps the rows already loaded.
            if (lastUpdatedOn == 0) {
                adapter.clear();
            }
            listView.onLoadComplete(0);
            updateEmptyView(adapter.getCount());
        }
    }
}
