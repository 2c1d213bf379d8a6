/*
 * Lists schedules that conflict with the one whose scheduleId came in the intent, loaded 20 at a
 * time from YodooApi. page holds the next page to request; a reload resets it to 1, and each
 * successful response moves it on by one. Tapping a row sends that schedule back as JSON with
 * result code 65 and a "fromConflict" flag. If a screen opened from here returned RESULT_OK, the
 * list reloads and finish reports RESULT_OK to this screen's caller.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.adapter.ConflictAdapter;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.entity.Schedule;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.RTPullListView;

public class ConflictActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, HttpRequest.ResponseCallback<List<Schedule>>, RTPullListView.OnGetMoreListener {
	@ViewInject(R.id.lv_schedule)
	private RTPullListView listView;
	@ViewInject(R.id.refresh_schedule)
	private SwipeRefreshLayout refreshLayout;

	private ConflictAdapter adapter;

	/**
	 * Set once any screen opened from here returns RESULT_OK; finish reads it.
	 */
	private boolean dataChanged;

	private int scheduleId;

	/**
	 * The next page to request; only a successful response advances it, so after a failure
	 * onGetMore asks for the same page again.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conflict);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		adapter = new ConflictAdapter(this);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		setTitle(R.string.title_schedule_time_conflict);
		setBackTitleRes(R.string.back);

		Bundle bundle = getIntentBundle();
		scheduleId = bundle.getInt("scheduleId");

		listView.setPageSize(20);
		listView.setRefreshable(false);
		listView.setAdapter(adapter);

		onRefresh();
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		refreshLayout.setOnRefreshListener(this);
		listView.setOnGetMoreListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onSuccess(List<Schedule> t) {
		refreshLayout.setRefreshing(false);
		// Page 1 means a reload, so old rows are cleared before the new ones are added.
		if (page == 1) {
			adapter.clear();
		}
		adapter.addAll(t);
		listView.onLoadFinished(t.size());

		// Example: the first response arrives with page 1, so the rows replace the list and page
		// becomes 2; the next onGetMore asks for page 2.
		page++;
	}

	@Override
	public void onFailure(int statusCode, String error) {
		refreshLayout.setRefreshing(false);

		if (page == 1) {
			adapter.clear();
		}

		listView.onLoadFinished(0);
	}

	@Override
	public void onGetMore() {
		// Same query as onRefresh, using the current page, 20 rows and the scheduleId from the
		// intent.
		YodooApi.getInstance(self).queryConflictSchedules(true, page, 20, scheduleId, this);
	}

	@Override
	public void onRefresh() {
		page = 1;
		YodooApi.getInstance(self).queryConflictSchedules(true, page, 20, scheduleId, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		String jsonSchedule = JsonUtil.toJson(parent.getItemAtPosition(position));
		bundle.putString("schedule", jsonSchedule);
		bundle.putBoolean("fromConflict", true);

		// Returns the tapped schedule with result code 65; finish below replaces that code with
		// RESULT_OK when dataChanged is set.
		setResult(65, new Intent().putExtras(bundle));
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			dataChanged = true;
			onRefresh();
		}
	}

	@Override
	public void finish() {
		// Runs for every way out of the screen, including the back button, so the caller learns of
		// changes made in screens opened from here.
		if (dataChanged)
			setResult(RESULT_OK);
		super.finish();
	}

}
