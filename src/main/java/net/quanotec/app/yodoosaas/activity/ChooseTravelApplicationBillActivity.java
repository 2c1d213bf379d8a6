/*
 * Lets the user pick one related travel application bill from a paged server list and returns it
 * to the caller. initListener reads the preselected uuid and a bill already attached by the caller
 * from the intent extras, then loads page 1, and onGetMore loads each further page. Both response
 * callbacks rebuild the list when page is 1 and put the attached bill first, so that bill stays
 * visible even when the request fails. The confirm button returns the adapter's selected bill
 * under "applicationBill" with RESULT_OK.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.adapter.ChooseTravelApplicationBillAdapter;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.RelationTravelApplicationBill;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.RTPullListView;

public class ChooseTravelApplicationBillActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, HttpRequest.ResponseCallback<List<RelationTravelApplicationBill>>, RTPullListView.OnGetMoreListener {
	
	@ViewInject(R.id.refresh_travel) private SwipeRefreshLayout refreshLayout;
	@ViewInject(R.id.lv_travel) private RTPullListView listView;
	@ViewInject(R.id.tv_prompt) private TextView promptView;
	
	private ChooseTravelApplicationBillAdapter adapter;
	/**
	 * Bill handed in by the caller under "existsApplicationBill"; it is put back at the top of the
	 * list on every first-page load, ahead of the server results.
	 */
	private RelationTravelApplicationBill existingBill;
	/**
	 * Number of the page in flight; 1 marks a reload that clears the adapter before adding
	 * results.
	 */
	private int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_application_bill);
	}
	
	@Override
	public void initData(Bundle savedInstanceState) {
		adapter = new ChooseTravelApplicationBillAdapter(this);
	}
	
	@Override
	public void initListener(Bundle savedInstanceState) {
		getTitleView().setVisibility(View.GONE);
		getBackButton().setText(R.string.back);
		
		// Pull-to-refresh comes from the surrounding SwipeRefreshLayout, so the list's own refresh
		// gesture is off; the page size of 20 set next is also the size sent with each request.
		listView.setRefreshable(false);
		listView.setPageSize(20);
		listView.setAdapter(adapter);
		
		Bundle bundle = getIntentBundle();
		String selectedApplicationBill = bundle.getString("selectedApplicationBill");
		adapter.setSelectedUuid(selectedApplicationBill);
		
		existingBill = (RelationTravelApplicationBill) bundle.getSerializable("existsApplicationBill");
		
		// Runs last in initListener so the adapter, the selected uuid and existingBill are all set
		// before the first response arrives.
		onRefresh();
	}
	
	@Override
	public void initEvents(Bundle savedInstanceState) {
		refreshLayout.setOnRefreshListener(this);
		listView.setOnGetMoreListener(this);
	}
	
	@Override
	public void onSuccess(List<RelationTravelApplicationBill> billList) {
		refreshLayout.setRefreshing(false);
		if(page == 1){
			adapter.clear();
			if(existingBill != null)
				adapter.add(existingBill);
		}
		adapter.addAll(billList);
		// The list gets the number of rows just received; onFailure passes 0 instead.
		listView.onLoadFinished(billList.size());
	}

	@Override
	public void onFailure(int statusCode, String error) {
		refreshLayout.setRefreshing(false);
		if(page == 1){
			adapter.clear();
			if(existingBill != null)
				adapter.add(existingBill);
		}
		listView.onLoadFinished(0);
	}
	
	@Override
	public void onRefresh() {
		page = 1;
		BusinessApi.getInstance(this).loadRelatedTravel(page, listView.getPageSize(), this);
	}

	@Override
	public void onGetMore() {
		// The counter is raised before the request so the callbacks see the page being loaded; a
		// failed request leaves it raised.
		page++;
		BusinessApi.getInstance(this).loadRelatedTravel(page, listView.getPageSize(), this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_confirm: 				
				RelationTravelApplicationBill selectedBill = adapter.getSelectedBill();
				Intent returnIntent = new Intent();
				returnIntent.putExtra("applicationBill", selectedBill);
				setResult(RESULT_OK, returnIntent);
				finish(); 
				break;
		}
		
	}

	public void showSelectedBill(String title){
		// Fills the prompt text with the given bill title through a formatted string resource.
		promptView.setText(getString(R.string.lable_selected_someone_bill, title));
	}
}
