/*
 * Lets the user tick any number of travel reservations and returns them to the caller as a JSON
 * list. Loading uses a timestamp cursor rather than page numbers: 0 asks for the first batch, and
 * each further batch is keyed on the updatedOn of the last row in the adapter. On a first batch,
 * both the success and failure callbacks rebuild the list with the caller's existing reservations
 * first. The prompt opens an action sheet for booking a flight, hotel or train; coming back from
 * any of those screens reloads the list from the start.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.ChooseTravelReserveAdapter;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.TravelReserve;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.RTPullListView;
import net.quanotec.app.yodoosaas.view.TravelTypeDialog;

public class ChooseTravelReserveActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, HttpRequest.ResponseCallback<List<TravelReserve>>, RTPullListView.OnGetMoreListener {
	
	@ViewInject(R.id.refresh_travel) private SwipeRefreshLayout refreshLayout;
	@ViewInject(R.id.lv_travel) private RTPullListView listView;
	@ViewInject(R.id.tv_prompt) private TextView promptView;
	
	private ChooseTravelReserveAdapter adapter;
	/**
	 * Cursor of the request in flight; 0 means a reload that clears the adapter.
	 */
	private long lastUpdatedOn;
	/**
	 * Reservations already attached by the caller, parsed from the JSON extra
	 * "existsTravelReserves"; shown ahead of server results on each reload.
	 */
	private List<TravelReserve> existingReserves;
	
	private TravelTypeDialog actionSheet;
	/**
	 * Index 0 opens flight booking, 1 hotel booking and 2 train booking, each for a result with
	 * request codes 4097, 4098 and 4099; onActivityResult reloads for every code and result alike.
	 */
	TravelTypeDialog.TravelTypeListener actionListener = new TravelTypeDialog.TravelTypeListener() {
		
		@Override
		public void onSelect(int index) {
			
			switch (index) {
			case 0:
				Intent intent = new Intent(self, FlightBookingActivity.class);
				startActivityForResult(intent, 4097);
				break;
			case 1:
				Intent hotelIntent = new Intent(self, HotelBookingActivity.class);
				startActivityForResult(hotelIntent, 4098);
				break;
			case 2:
				Intent trainIntent = new Intent(self, TrainBookingActivity.class);
				startActivityForResult(trainIntent, 4099);
				break;
				

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_travel_reserve);
	}
	
	@Override
	public void initData(Bundle savedInstanceState) {
		adapter = new ChooseTravelReserveAdapter(this);
		
		actionSheet = new TravelTypeDialog(this, actionListener);
	}
	
	@Override
	public void initListener(Bundle savedInstanceState) {
		getTitleView().setVisibility(View.GONE);
		getBackButton().setText(R.string.back);
		super.getRightButton().setVisibility(View.VISIBLE);
		super.getRightButton().setText(R.string.btn_all_selected);
		
		listView.setRefreshable(false);
		listView.setPageSize(20);
		listView.setAdapter(adapter);
		
		Bundle bundle = getIntentBundle();
		
		String existsStr = bundle.getString("existsTravelReserves");
		// The TypeToken carries the generic List<TravelReserve> type so JsonUtil can build typed
		// elements from the JSON.
		existingReserves = (List<TravelReserve>) JsonUtil.fromJson(existsStr, new TypeToken<List<TravelReserve>>() {}.getType());
		
		ArrayList<String> selectedTravelReserve = bundle.getStringArrayList("selectedTravelReserve");
		// Preselected reservation ids from the caller.
		adapter.setSelectedIds(selectedTravelReserve);
		
		onRefresh();
	}
	
	@Override
	public void initEvents(Bundle savedInstanceState) {
		refreshLayout.setOnRefreshListener(this);
		listView.setOnGetMoreListener(this);
		promptView.setOnClickListener(this);
	}
	
	@Override
	public void onRightBtnClick(View v) {
		super.onRightBtnClick(v);
		
		// The title bar's right button ticks every row in the adapter.
		adapter.checkAll();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_confirm:
				List<TravelReserve> reserves = new ArrayList<TravelReserve>();
				// The checked states are indexed by adapter position, so index i maps to
				// getItem(i); for example, states {true, false, true} return rows 0 and 2.
				boolean[] checkedStates = adapter.getCheckedStates();
				for(int i = 0;i < checkedStates.length;i++){
					if(checkedStates[i]){
						reserves.add(adapter.getItem(i));
					}
				}
				
				Intent intent = new Intent();
				// Ticked reservations go back to the caller as one JSON string under
				// "travelReserve".
				intent.putExtra("travelReserve", JsonUtil.toJson(reserves));
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.tv_prompt:
				actionSheet.show();
				break;
		}
	}
	
	@Override
	public void onRefresh() {
		// Resetting the cursor to 0 tells the callbacks that this response starts a new list.
		lastUpdatedOn = 0;
		BusinessApi.getInstance(this).loadTravelReserves(lastUpdatedOn, listView.getPageSize(), this);
	}

	@Override
	public void onGetMore() {
		// The last row's timestamp becomes the cursor; with 25 rows loaded, row 24's updatedOn is
		// sent with the next request.
		int lastUpdatedIndex = adapter.getCount() - 1;
		lastUpdatedOn = adapter.getItem(lastUpdatedIndex).getUpdatedOn();
		
		BusinessApi.getInstance(this).loadTravelReserves(lastUpdatedOn, listView.getPageSize(), this);
	}
	
	@Override
	public void onSuccess(List<TravelReserve> reserveList) {
		refreshLayout.setRefreshing(false);
		// A cursor of 0 marks a first batch, so the list is rebuilt with the existing reservations
		// first.
		if(lastUpdatedOn == 0){
			adapter.clear();
			if(existingReserves != null)
				adapter.addAll(existingReserves);
		}
		adapter.addAll(reserveList);
		
		// The list gets the number of rows just received; onFailure passes 0 instead.
		listView.onLoadFinished(reserveList.size());
	}

	@Override
	public void onFailure(int statusCode, String error) {
		refreshLayout.setRefreshing(false);
		if(lastUpdatedOn == 0){
			adapter.clear();
			if(existingReserves != null)
				adapter.addAll(existingReserves);
		}
		
		listView.onLoadFinished(0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		onRefresh();
	}

}
