/*
 * Shows unconfirmed schedules in a paged list, 20 per request, and acts as its own callback for
 * YodooApi.queryUnconfirmedSchedules. A swipe refresh resets pageIndex to 1, and each successful
 * response appends its page and advances pageIndex, so onGetMore asks for the next page. Tapping a
 * schedule opens its detail with request code 223. A RESULT_OK coming back reloads the list and is
 * passed on to this screen's caller in finish.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.adapter.UnconfirmScheduleAdapter;
import net.quanotec.app.yodoosaas.api.HttpRequest.ResponseCallback;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.entity.Schedule;
import net.quanotec.app.yodoosaas.util.ActivityUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.RTPullListView;

/**
 * 待确认日程列表界面
 */
public class NoScheduleActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener, AdapterView.OnItemClickListener, ResponseCallback<List<Schedule>>,
		RTPullListView.OnGetMoreListener {

	@ViewInject(R.id.lv_schedule)
	private RTPullListView scheduleList;
	private UnconfirmScheduleAdapter scheduleAdapter;
	private SwipeRefreshLayout refreshLayout;

	@ViewInject(R.id.view_none_cost)
	private View noneView;
	@ViewInject(R.id.btn_record)
	private Button recordButton;
	@ViewInject(R.id.tv_prompt)
	private TextView promptText;
	/**
	 * Set once any detail screen returns RESULT_OK, so the caller learns that schedules changed.
	 */
	private boolean resultChanged;
	/**
	 * Page number the next request asks for; it advances only after a successful response.
	 */
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_schedule);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		scheduleAdapter = new UnconfirmScheduleAdapter(self);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_schedule);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		setTitle(R.string.title_no_schedule);
		setBackTitleRes(R.string.back);
		scheduleList.setPageSize(20);
		// The list's own pull refresh is turned off because the surrounding SwipeRefreshLayout
		// handles refreshing.
		scheduleList.setRefreshable(false);
		scheduleList.setAdapter(scheduleAdapter);
		recordButton.setVisibility(View.GONE);
		promptText.setText(R.string.lable_none_no_schedule);
		// Loads the first page as soon as the screen is set up.
		onRefresh();
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		refreshLayout.setOnRefreshListener(this);
		scheduleList.setOnGetMoreListener(this);
		scheduleList.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		YodooApi.getInstance(self).queryUnconfirmedSchedules(false, pageIndex, 20, this);
	}

	@Override
	public void onSuccess(List<Schedule> t) {
		refreshLayout.setRefreshing(false);
		// The first page replaces the contents and later pages append; for example, a refresh asks
		// for page 1, then after 20 results pageIndex becomes 2 for the next get-more.
		if (pageIndex == 1) {
			scheduleAdapter.clear();
		}
		scheduleAdapter.addAll(t);
		scheduleList.finishLoad(t.size());
		pageIndex++;
		updateEmptyView(scheduleAdapter.getCount());
	}

	@Override
	public void onFailure(int code, String reason) {
		refreshLayout.setRefreshing(false);
		// pageIndex is not advanced, so the next get-more asks for the same page again; a failed
		// first page leaves the list empty and shows the empty view.
		if (pageIndex == 1) {
			scheduleAdapter.clear();
		}
		scheduleList.finishLoad(0);
		updateEmptyView(scheduleAdapter.getCount());
	}

	@Override
	public void onGetMore() {
		YodooApi.getInstance(self).queryUnconfirmedSchedules(true, pageIndex, 20, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Schedule schedule = (Schedule) parent.getItemAtPosition(position);
		ActivityUtils.openScheduleDetail(this, schedule, false, false, schedule.getStartDate(), 223);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 65 carries a "schedule" string and a "fromConflict" flag, and the detail is
		// opened again for that schedule with start time 0 and the same request code; without data
		// nothing happens.
		if (resultCode == 65) {
			if (data == null) {
				return;
			}
			boolean isFromConflict = data.getBooleanExtra("fromConflict", false);
			ActivityUtils.openScheduleDetail(this, data.getStringExtra("schedule"), false, isFromConflict, 0L, 223);
		}
		// Any RESULT_OK from the detail reloads from the first page.
		if (resultCode == RESULT_OK) {
			resultChanged = true;
			onRefresh();
		}
	}

	@Override
	public void finish() {
		// Reports RESULT_OK only if some detail screen returned RESULT_OK during this visit;
		// otherwise the result is left as is.
		if (resultChanged) {
			setResult(RESULT_OK);
		}
		super.finish();
	}

	/**
	 * 设置空数据刷新界面
	 * 
	 * @param count
	 */
	private void updateEmptyView(int count) {
		if (count == 0) {
			noneView.setVisibility(View.VISIBLE);
		} else {
			noneView.setVisibility(View.GONE);
		}
	}
}
