/*
 * Lists the user's groups with a search header, pull-to-refresh and a create-group button. Data
 * flows from GroupManager.loadGroups into onSuccess, which refills the adapter. Loads start from
 * initListener, on every resume, on each pull and on request 79. Text typed in the search header
 * filters the adapter, and tapping a row opens that group's chat.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.easemob.chat.EMMessage;
import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.GroupAdapter;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.db.GroupManager;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.util.ChatLauncher;
import net.quanotec.app.yodoosaas.util.ContactPicker;
import net.quanotec.app.yodoosaas.view.SearchBarView;

/**
 * 群组列表
 */
public class GroupsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, TextWatcher,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, HttpRequest.ResponseCallback<List<Group>> {

	private ListView listView;
	private GroupAdapter groupAdapter;
	private SwipeRefreshLayout refreshLayout;

	private SearchBarView headerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groups);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		headerView = new SearchBarView(this, this);
		listView = (ListView) findViewById(R.id.list);
		groupAdapter = new GroupAdapter(this, R.layout.row_group, new ArrayList<Group>());
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_group);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		// 标题栏
		setTitle(R.string.title_my_groups);
		setBackTitleRes(R.string.back);
		// 右上角创建群
		getRightButton().setVisibility(View.VISIBLE);
		getRightButton().setText(R.string.btn_create_group);
		// 搜索条
		headerView.setTouchView(listView);
		// The header is added as not selectable, so taps on it do not reach onItemClick, and
		// getItemAtPosition on the list resolves positions past it.
		listView.addHeaderView(headerView.getRootView(), null, false);
		listView.setAdapter(groupAdapter);

		onRefresh();

	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		listView.setOnItemClickListener(this);
		refreshLayout.setOnRefreshListener(this);
		listView.setOnScrollListener(this);
	}

	@Override
	public void onRightBtnClick(View v) {
		super.onRightBtnClick(v);
		// Request code 63 carries the picked colleagues back to onActivityResult.
		ContactPicker.startChooseColleagues(self, 63);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 63: // 创建群
			if (data != null) {
				String[] ims = ContactPicker.getNewMembers(data);
				// No pick shows a toast, one pick opens a one-to-one chat and closes this list,
				// and two or more picks create a group.
				if (ims == null || ims.length == 0) {
					showToast(R.string.toast_min_choose_one_people);
				} else if (ims.length == 1) {
					ChatLauncher.startChat(self, ims[0], EMMessage.ChatType.Chat);
					finish();
				} else {
					createGroup(ims);
				}
			}
			break;
		case 79: // 刷新数据
			onRefresh();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Group item = (Group) parent.getItemAtPosition(position);
		ChatLauncher.startChat(self, item.getEasemobId(), EMMessage.ChatType.GroupChat);
	}

	@Override
	public void onRefresh() {
		GroupManager.getInstance(self).loadGroups(this);
	}

	@Override
	public void onSuccess(List<Group> data) {
		refreshLayout.setRefreshing(false);
		// The fresh list first goes to replaceGroups, then the adapter's shown items are emptied
		// and refilled with the same list.
		groupAdapter.replaceGroups(data);

		// 刷新数据
		groupAdapter.clear();
		groupAdapter.addAll(data);
	}

	@Override
	public void onFailure(int errorCode, String msg) {
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		groupAdapter.getFilter().filter(s);
	}

	@Override
	public void onResume() {
		super.onResume();
		onRefresh(); // 刷新数据
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Pull-to-refresh is enabled only while the list is at its very top, with the first item
		// visible and the header at y 0, so a downward swipe mid-list scrolls instead of
		// reloading.
		if (firstVisibleItem == 0 && headerView.getRootView().getY() == 0) {
			refreshLayout.setEnabled(true);
		} else {
			refreshLayout.setEnabled(false);
		}

	}

	private void createGroup(String[] ims) {
		showProgress(self, R.string.lable_creating).show();
		// On success the list reloads and the new group's chat opens by its chat id; on failure
		// only the progress closes.
		GroupManager.getInstance(self).createGroup(ims, new HttpRequest.ResponseCallback<Group>() {
			@Override
			public void onSuccess(Group data) {
				dismissProgress();
				onRefresh();
				ChatLauncher.startChat(self, data.getEasemobId(), EMMessage.ChatType.GroupChat);
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				dismissProgress();
			}
		});
	}

}
