/*
 * Lists the passengers of a submitted travel application. The "passengers" bundle string is parsed
 * as a SubmitedTravelApplicationBillDetail, and its PassengerBean list is fed to a
 * PassengerAdapter behind the ListView.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.adapter.PassengerAdapter;
import net.quanotec.app.yodoosaas.entity.PassengerBean;
import net.quanotec.app.yodoosaas.entity.SubmitedTravelApplicationBillDetail;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class UserPeerswhoActivity extends net.quanotec.app.yodoosaas.activity.BaseActivity {

	@ViewInject(R.id.lv_peerswho)
	private ListView listView;

	private PassengerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_peerswho);
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		setBackTitleRes(R.string.back);
		setTitle(R.string.lable_peers_who);
		// All setup happens here in initListener, while initData stays empty.
		adapter = new PassengerAdapter(this);
		listView.setAdapter(adapter);
		String jsonArray = getIntentBundle().getString("passengers");
		// A missing or empty string leaves the list empty, and no parsing is attempted.
		if (!TextUtils.isEmpty(jsonArray)) {
			SubmitedTravelApplicationBillDetail s = JsonUtil.fromJson(jsonArray,
					SubmitedTravelApplicationBillDetail.class);
			List<PassengerBean> passengerBean = s.getPassengerBean();
			adapter.addAll(passengerBean);
		}
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {

	}

}
