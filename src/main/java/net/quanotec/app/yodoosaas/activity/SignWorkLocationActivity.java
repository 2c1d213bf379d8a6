/*
 * Lists the work locations of one attendance setting and either lets the user pick their own
 * check-in location or opens the add and view pages. loadLocations first asks for the user's
 * current location, so the adapter can mark it, and only then loads the full list; both answers of
 * the first call go on to the second. locationsCallback keeps its own copy of the list because
 * clicks read rows from it. Any return from the add or view page reloads both.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.api.AttendanceApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.WorkLocationAndTime;
import net.quanotec.app.yodoosaas.sign.adapter.WorkLocationAdapter;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 办公地点列表。带 "fromSignCeneralSetting" 打开时(非管理员)只能选择自己的打卡地点：选中的地点保存为
 * 当前地点，以 SignActivity.REQUEST_OPEN_USER_SITE 为结果码、"findUserSite" 为结果返回；
 * 否则(管理员)可以添加地点，点击地点进入查看、修改、删除页面。
 */
public class SignWorkLocationActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Request codes for the add and view pages; onActivityResult reloads for either one.
	 */
	private static final int REQUEST_ADD_LOCATION = 1;
	private static final int REQUEST_CHECK_LOCATION = 2;

	@ViewInject(R.id.lv_work_location)
	private ListView locationList;
	@ViewInject(R.id.tv_no_work_location)
	private TextView emptyText;

	private WorkLocationAdapter adapter;
	/** 列表中的地点, WorkLocationAdapter.getItem 不返回数据, 点击时从这里取 */
	private List<WorkLocationAndTime> locations = new ArrayList<>();
	/**
	 * Setting whose locations are loaded; it is passed on to the add page so the new location
	 * joins it.
	 */
	private String settingId;
	/** 只能选择打卡地点, 不能管理 */
	private boolean chooseOnly;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_work_location);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		Bundle bundle = getIntentBundle();
		settingId = bundle.getString("settingId");
		// Only the presence of the key counts; its value is ignored.
		chooseOnly = bundle.containsKey("fromSignCeneralSetting");

		setTitle(R.string.sign_lable_work_location);
		setBackTitleRes(R.string.sign_btn_back);
		if (!chooseOnly) {
			getRightButton().setText(R.string.sign_add);
			getRightButton().setVisibility(View.VISIBLE);
		}
		adapter = new WorkLocationAdapter(self, null, !chooseOnly);
		locationList.setAdapter(adapter);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		loadLocations();
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		locationList.setOnItemClickListener(this);
	}

	/**
	 * 先取自己当前的打卡地点(用于标记)，再取考勤设置下的全部地点
	 */
	private void loadLocations() {
		final AttendanceApi api = AttendanceApi.getInstance(self);
		api.getWorkLocation("signin/findUserSite", new HttpRequest.ResponseCallback<WorkLocationAndTime>() {
			@Override
			public void onSuccess(WorkLocationAndTime current) {
				adapter.setSelectedLocation(current);
				api.getWorkLocations("site/findSignInsSite", settingId, locationsCallback);
			}

			@Override
			public void onFailure(int statusCode, String message) {
				// 尚未设置过打卡地点
				adapter.setSelectedLocation(null);
				api.getWorkLocations("site/findSignInsSite", settingId, locationsCallback);
			}
		});
	}

	private HttpRequest.ResponseCallback<List<WorkLocationAndTime>> locationsCallback = new HttpRequest.ResponseCallback<List<WorkLocationAndTime>>() {
		@Override
		public void onSuccess(List<WorkLocationAndTime> result) {
			// A null answer is treated as no locations, so the empty text shows and the next added
			// location is flagged as the first.
			locations = result == null ? new ArrayList<WorkLocationAndTime>() : result;
			// setLocations 会清空它原来持有的列表, 所以每次交给它的是新列表
			adapter.setLocations(new ArrayList<>(locations));
			adapter.notifyDataSetChanged();
			emptyText.setVisibility(locations.isEmpty() ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onFailure(int statusCode, String message) {
			showToast(message);
		}
	};

	@Override
	public void onRightBtnClick(View view) {
		super.onRightBtnClick(view);
		Bundle bundle = new Bundle();
		bundle.putString("settingId", settingId);
		// 第一个地点必须设为默认地点
		bundle.putBoolean("isFirst", locations.isEmpty());
		openActivity(SignAddWorkLocationActivity.class, bundle, REQUEST_ADD_LOCATION);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// No header rows are added to this list, so the click position indexes locations directly.
		final WorkLocationAndTime location = locations.get(position);
		if (!chooseOnly) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("WorkLocationAndTime", location);
			openActivity(SignCheckWorkLocationActivity.class, bundle, REQUEST_CHECK_LOCATION);
			return;
		}
		// 设为自己的打卡地点
		AttendanceApi.getInstance(self).deleteSite("signin/saveUserSite", location.getId(),
				new HttpRequest.ResponseCallback<String>() {
					@Override
					public void onSuccess(String result) {
						showToast(R.string.fkb_sign_in_SAVE_SUCCESS);
						Intent intent = new Intent();
						intent.putExtra("findUserSite", location);
						// The result code is REQUEST_OPEN_USER_SITE rather than RESULT_OK, so the
						// caller has to check for that value.
						setResult(SignActivity.REQUEST_OPEN_USER_SITE, intent);
						finish();
					}

					@Override
					public void onFailure(int statusCode, String message) {
						showToast(message);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 添加、修改、删除之后都重新加载
		if (requestCode == REQUEST_ADD_LOCATION || requestCode == REQUEST_CHECK_LOCATION) {
			loadLocations();
		}
	}
}
