/*
 * Lists the user's common addresses from the server and opens a screen for adding new ones. Each
 * successful load replaces the adapter contents and also writes every address into
 * CostFormFragment's static serverAddresses map, keyed by address id. updateEmptyView shows either
 * the list or an empty placeholder, based on the adapter's item count. After an add returns
 * RESULT_OK, the addresses are loaded again.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.adapter.CommonAddressAdapter;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.ServerAddress;
import net.quanotec.app.yodoosaas.fragment.CostFormFragment;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class CommonAddressActivity extends BaseActivity implements View.OnClickListener, HttpRequest.ResponseCallback<List<ServerAddress>> {
	
	@ViewInject(R.id.lv_common_address) private ListView listView;
	@ViewInject(R.id.none_common_address) private View emptyView;
	
	private CommonAddressAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_address);
	}
	
	@Override
	public void initData(Bundle savedInstanceState) {
		adapter = new CommonAddressAdapter(this);
	}
	
	@Override
	public void initListener(Bundle savedInstanceState) {
		setTitle(R.string.title_common_address);
		setBackTitleRes(R.string.back);
		
		listView.setAdapter(adapter);
		
		// Called before the request so the placeholder shows while the adapter is still empty.
		updateEmptyView();

		BusinessApi.getInstance(this).loadAddresses(this);
	}
	
	@Override
	public void initEvents(Bundle savedInstanceState) {
		
	}

	@Override
	public void onSuccess(List<ServerAddress> addresses) {
		adapter.clear();
		adapter.addAll(addresses);
		// Addresses with an id already in the map overwrite the stored entry; ids not in this
		// response stay in the map.
		for(ServerAddress address: addresses)
			CostFormFragment.serverAddresses.put(address.getId(), address);

		updateEmptyView();
	}

	@Override
	public void onFailure(int statusCode, String error) {
	    // A failure keeps whatever the adapter already holds and only refreshes the visibility.
	    updateEmptyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_add:
				// Adding needs the network, so without it only a toast appears and nothing opens.
				if(!NetworkUtil.isNetworkAvailable(this)){
		             showToast(R.string.toast_net_not_available);
		             return;
		         }
				
				openActivity(AddCommonAddressActivity.class, 65527);
				break;

			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the add screen (request 65527) triggers a reload.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
				case 65527:
					BusinessApi.getInstance(this).loadAddresses(this);
					break;
		
				default:
					break;
				}

		}
	}
	
	/**
	 * With 0 items the placeholder is shown and the list hidden; otherwise the reverse.
	 */
	private void updateEmptyView() {
	    if(adapter.getCount() == 0) {
	        emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
	    } else {
	        emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
	    }
    }
}
