/*
 * Lets the user pick colleagues from the locally stored groups: the expandable list shows each
 * group with its members, a search bar filters it, and each change to the checks updates the save
 * button count and the row of avatars. Members already in the group named by "groupId" are
 * excluded, as is the current user unless "canSelectedSelf" is true. The ids checked before
 * ("oldmembers") are checked again on start. On save the checked ids, without excluded ones and
 * duplicates, go back under "newmembers".
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.GroupContactAdapter;
import net.quanotec.app.yodoosaas.db.GroupManager;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.util.AppUtils;
import net.quanotec.app.yodoosaas.view.SearchBarView;

/**
 * 按群组选择同事: 展开群组勾选成员, 确定后以"newmembers"返回所选成员
 */
public class ChooseByGroupActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

	private ExpandableListView groupListView;
	private LinearLayout userContainer;
	private Button saveButton;
	private SearchBarView searchBar;
	private GroupContactAdapter adapter;
	/** 不能再选的成员: 已在群内的, 以及自己 */
	private List<String> excludedIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_by_group);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		searchBar = new SearchBarView(this, this);
		groupListView = (ExpandableListView) findViewById(R.id.elv_group);
		userContainer = (LinearLayout) findViewById(R.id.ll_user_container);
		saveButton = (Button) findViewById(R.id.btn_save);
		excludedIds = new ArrayList<String>();
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		setTitle(R.string.lable_choose_by_group);
		setBackTitleRes(R.string.back);
		Bundle bundle = getIntentBundle();
		String groupId = bundle.getString("groupId");
		// Without a groupId, the current user is the only one who can end up excluded.
		if (groupId != null) {
			List<String> members = GroupManager.getInstance(self).getGroup2(groupId).getUserIms();
			if (members != null) {
				excludedIds.addAll(members);
			}
		}
		if (!bundle.getBoolean("canSelectedSelf", false)) {
			excludedIds.add(UserManager.getInstance(self).getCurrentUserId());
		}

		// The subclass rebuilds the selection from the check state on every change; with 3 people
		// checked the button shows btn_sure_ filled with 3, with none it shows the plain btn_sure
		// text.
		adapter = new GroupContactAdapter(this, excludedIds) {
			@Override
			public void onSelectionChanged() {
				List<String> ids = getCheckedIds();
				int count = ids.size();
				saveButton.setText(count == 0 ? getString(R.string.btn_sure) : getString(R.string.btn_sure_, count));
				AppUtils.showAvatars(ChooseByGroupActivity.this, userContainer, ids);
			}
		};
		searchBar.setTouchView(groupListView);
		// The search bar goes in as a header that cannot be selected, so it scrolls with the
		// groups.
		groupListView.addHeaderView(searchBar.getRootView(), null, false);
		groupListView.setAdapter(adapter);

		List<Group> groups = GroupManager.getInstance(self).getGroups();
		adapter.setAllGroups(groups);
		adapter.setGroups(groups);
		String[] oldMembers = bundle.getStringArray("oldmembers");
		// A missing "oldmembers" becomes an empty array, so updateSelection never gets null.
		adapter.updateSelection(oldMembers == null ? new String[0] : oldMembers);
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		saveButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		List<String> ids = getCheckedIds();
		Intent data = new Intent();
		data.putExtra("newmembers", ids.toArray(new String[ids.size()]));
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 所有群里勾选的成员, 去掉不能选的和重复的
	 */
	private List<String> getCheckedIds() {
		List<String> ids = new ArrayList<String>();
		// Empty until initListener has built the adapter.
		if (adapter == null) {
			return ids;
		}
		for (int g = 0; g < adapter.checkedChildren.length; g++) {
			boolean[] children = adapter.checkedChildren[g];
			for (int c = 0; c < children.length; c++) {
				String id = adapter.getChildItem(g, c);
				// One person can sit in several groups; if "u1" is checked in both group A and
				// group B, the contains check keeps a single "u1", in the order first met.
				if (children[c] && id != null && !excludedIds.contains(id) && !ids.contains(id)) {
					ids.add(id);
				}
			}
		}
		return ids;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		adapter.getFilter().filter(s);
	}
}
