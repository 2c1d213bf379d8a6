/*
 * Lists travel bookings queried with status 2, filtered by the "tbType" extra, in pages of 20.
 * Paging uses the updatedOn time of the last row as a cursor. lastUpdatedOn is shared by the
 * request methods and the callbacks: 0 marks a fresh first page, which replaces the rows, and any
 * other value appends. Tapping a booking fetches a Ctrip login token, and ctripTokenCallback then
 * opens CtripBrowserActivity on a page chosen by the booking type or the pending flag.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.adapter.TripBookingAdapter2;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.TravelBookApi;
import net.quanotec.app.yodoosaas.constant.TimeState;
import net.quanotec.app.yodoosaas.entity.CtripToken;
import net.quanotec.app.yodoosaas.entity.TripBookingList;
import net.quanotec.app.yodoosaas.util.DateUtil;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.view.SwipRefreshListView;

public class PendingBookingListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, HttpRequest.ResponseCallback<List<TripBookingList>>,
		SwipRefreshListView.LoadMoreListener, SwipRefreshListView.GetMoreListener {

	private SwipeRefreshLayout swipeRefreshLayout;
	private SwipRefreshListView listView;
	private View emptyView;
	private TripBookingAdapter2 adapter;
	private TravelBookApi bookingApi;
	private int pageSize;
	/**
	 * A value of 0 means a first-page request, and both callbacks clear the adapter in that case.
	 */
	private long lastUpdatedOn = 0;
	/**
	 * Every query sent from this screen uses this fixed status.
	 */
	private int bookingStatus = 2;
	/**
	 * Per the titles and the browser pages, 1 is train, 2 is flight and 3 is hotel; any other
	 * value lists all types.
	 */
	private int bookingType = 0;
	/**
	 * Set by the tvPrivate click so the token callback opens the "Home" page instead of a type
	 * search. Both outcomes of the token callback reset it.
	 */
	public boolean openCtripPending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pending_booking);
		setBackTitleRes(R.string.back);
		// bookingType was read from the "tbType" extra by initListener during setContentView.
		if (bookingType == 2) {
			setTitle(R.string.title_flight_pending_booking);
		} else if (bookingType == 3) {
			setTitle(R.string.title_hotel_pending_booking);
		} else if (bookingType == 1) {
			setTitle(R.string.title_train_pending_booking);
		} else {
			setTitle(R.string.title_all_pending_booking);
		}
		// Depends on adapter and emptyView already being set by initData during setContentView.
		updateEmptyView(adapter.getCount());
		// refresh resets the cursor to 0 and sends the first-page query.
		refresh();
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		emptyView = (View) findViewById(R.id.view_none_booking);
		listView = (SwipRefreshListView) findViewById(R.id.lv_unamortized);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_unamortized);
		adapter = new TripBookingAdapter2(self, false);
		bookingApi = TravelBookApi.getInstance(self);

	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		listView.setPageSize(20);
		listView.setRefreshable(true);
		listView.setAdapter(adapter);
		// The swipe gesture is off, but refresh still works because it only checks that the layout
		// exists.
		swipeRefreshLayout.setEnabled(false);
		// pageSize is read back from the list view, giving 20.
		pageSize = listView.getPageSize();
		lastUpdatedOn = TimeState.lastTime;
		bookingType = getIntent().getIntExtra("tbType", 0);

	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		listView.setOnGetMoreListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		adapter.setItemClickListener(new TripBookingAdapter2.ItemClickListener() {

			@Override
			public void onBookingClick(TripBookingList item) {
				bookingApi.fetchCtripLoginToken(item.getId(), ctripTokenCallback);

			}
		});

	}

	public void updateEmptyView(int size) {
		if (size == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void loadNextPage() {
		if (!NetworkUtil.isNetworkAvailable((Context) self)) {
			// When offline, the list is told zero rows arrived and no request is sent.
			listView.setLoadedCount(0);
			return;
		}
		int count = adapter.getCount();
		// The cursor is the updatedOn of the last row currently shown, so the next page continues
		// after it.
		lastUpdatedOn = adapter.getItem(count - 1).getUpdatedOn();
		bookingApi.queryTravelBookList(bookingStatus, pageSize, lastUpdatedOn, bookingType, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TripBookingList bookingItem = (TripBookingList) parent.getItemAtPosition(position);
		DateUtil.openBookingActivity(self, bookingItem.getTbType(), bookingItem.getId(), bookingItem.getStatus());
	}

	@Override
	public void refresh() {
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(false);
			lastUpdatedOn = 0;
			bookingApi.queryTravelBookList(bookingStatus, pageSize, lastUpdatedOn, bookingType, this);
		}

	}

	@Override
	public void onSuccess(List<TripBookingList> bookings) {
		if (adapter != null) {
			// Example: refresh sets the cursor to 0, so the first 20 rows replace the list.
			// loadNextPage then sets the cursor to row 20's time, and that batch is appended.
			if (lastUpdatedOn == 0) {
				adapter.clear();
			}
			adapter.addAll(bookings);
			// The batch size, not the running total, is what the list view receives.
			listView.setLoadedCount(bookings.size());
			updateEmptyView(adapter.getCount());
		}
	}

	@Override
	public void onFailure(int errorCode, String errorMessage) {
		if (adapter != null) {
			// A failed first page empties the list so the empty view appears, while a failed later
			// page keeps the rows already shown.
			if (lastUpdatedOn == 0) {
				adapter.clear();
			}
			listView.setLoadedCount(0);
			updateEmptyView(adapter.getCount());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvPrivate:
				// A null id asks for a token that is not tied to any booking.
				bookingApi.fetchCtripLoginToken(null, ctripTokenCallback);
				openCtripPending = true;
				break;
		}
	}

	private HttpRequest.ResponseCallback<CtripToken> ctripTokenCallback = new HttpRequest.ResponseCallback<CtripToken>() {
		@Override
		public void onSuccess(CtripToken object) {
			if (openCtripPending) {
				Intent intent = new Intent(self, CtripBrowserActivity.class);
				intent.putExtra("CtripToken", object);
				intent.putExtra("InitPage", "Home");
				startActivity(intent);
			} else {
				openCtripBrowser(object);
			}
			openCtripPending = false;
		}

		@Override
		public void onFailure(int errorCode, String errorMessage) {
			// Only these two codes open TravelNotOpenedActivity; any other failure just clears the
			// flag.
			if (errorCode == 1102 || errorCode == 1103) {
				Intent intent = new Intent(self, TravelNotOpenedActivity.class);
				startActivity(intent);
			}
			openCtripPending = false;
		}
	};

	private void openCtripBrowser(CtripToken token) {
		Intent intent = new Intent(self, CtripBrowserActivity.class);
		intent.putExtra("CtripToken", token);
		// A bookingType outside 1–3 starts no activity, so the token is dropped.
		switch (bookingType) {
			case 1:
				intent.putExtra("InitPage", "TrainSearch");
				startActivity(intent);
				break;

			case 2:
				intent.putExtra("InitPage", "FlightSearch");
				startActivity(intent);
				break;

			case 3:
				intent.putExtra("InitPage", "HotelSearch");
				startActivity(intent);
				break;
			default:
				break;
		}
	}
}
