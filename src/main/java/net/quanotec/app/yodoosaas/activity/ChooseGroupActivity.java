/*
 * Lets the user check a group from the locally stored groups and returns the ids of the checked
 * groups to the caller. The adapter is built in initListener with an onSelectionChanged override.
 * That override relabels the save button with the count, enables or disables it in single-check
 * mode and redraws the avatar row. Typing in the search header filters the adapter, and save
 * returns getCheckedGroupIds.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.CheckableGroupAdapter;
import net.quanotec.app.yodoosaas.db.GroupManager;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.util.AppUtils;
import net.quanotec.app.yodoosaas.view.SearchBarView;

/**
 *
 * 选择群组
 *
 */
public class ChooseGroupActivity extends BaseActivity implements TextWatcher{
	private ListView groupListView;
	private CheckableGroupAdapter adapter;
	/**
	 * Ids passed in under "newmembers". They are left out of what save returns and out of the
	 * count shown on the button.
	 */
	private List<String> existingMembers;

	private LinearLayout memberContainer;
	private Button saveButton;

	private SearchBarView headerHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_group);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		headerHolder = new SearchBarView(this, this);

		groupListView = (ListView) findViewById(R.id.lv_group);
		memberContainer = (LinearLayout) findViewById(R.id.ll_user_container);
		saveButton = (Button) findViewById(R.id.btn_save);
		existingMembers = new ArrayList<>();
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		super.setTitle(R.string.title_choose_group);
		super.setBackTitleRes(R.string.back);
		headerHolder.setTouchView(groupListView);

		// Defaults to true when the extra is absent. In that mode save stays disabled until at
		// least one group is checked.
		final boolean signleChecked = getIntentBundle().getBoolean("signleChecked", true);
		String[] selected = getIntentBundle().getStringArray("newmembers");
		if (selected != null) {
			existingMembers.addAll(Arrays.asList(selected));
		}
		adapter = new CheckableGroupAdapter(this, R.layout.item_pick_group, new ArrayList<Group>(),
				existingMembers){
			@Override
			public void onSelectionChanged() {
				List<String> checkedUsers = getCheckedGroupIds();
				int checkedCount = checkedUsers.size();
				// For example, with 3 new groups checked the button shows the sure label formatted
				// with 3; with none checked it shows the plain label.
				saveButton.setText(checkedCount == 0 ? getString(R.string.btn_sure) : getString(
						R.string.btn_sure_, checkedCount));
				if (signleChecked) {
					saveButton.setEnabled(checkedCount > 0);
				}
				AppUtils.showAvatarList(ChooseGroupActivity.this, memberContainer, checkedUsers, true);

			}
		};

		// The adapter is always in single selection, whatever the signleChecked extra says; that
		// extra only controls the save button.
		adapter.setSingleSelect(true);
		
		
		// The search bar is added as a non-selectable header before setAdapter, since older
		// ListView versions reject headers added afterwards.
		groupListView.addHeaderView(this.headerHolder.getRootView(), null, false);
		groupListView.setAdapter(adapter);

		List<Group> groups = GroupManager.getInstance(self).getGroups();
		// The groups go both to the adapter's separate group store and, after clearing, to its
		// displayed rows.
		adapter.replaceGroups(groups);
		adapter.clear();
		adapter.addAll(groups);

		// Initial state: the button is enabled only when single-check mode is off.
		saveButton.setEnabled(!signleChecked);
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Filtering runs after each edit and uses the whole current text.
		adapter.getFilter().filter(s);
	}

	public void save(View v) {
		List<String> checkedUsers = getCheckedGroupIds();
		// The ids go back as a String array under the same "newmembers" key the caller used for
		// existing members.
		String[] members = checkedUsers.toArray(new String[checkedUsers.size()]);
		Intent data = new Intent();
		data.putExtra("newmembers", members);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Collects the checked group ids, skipping groups already passed in as
	 * members and any duplicates.
	 */
	private List<String> getCheckedGroupIds() {
		List<String> checkedList = new ArrayList<>();
		for (int i = 0, len = adapter.checked.length; i < len; i++) {
			String userSysId = adapter.getItem(i).getEasemobId();
			if (existingMembers.contains(userSysId)) {
				continue;
			}
			if (adapter.checked[i] && !checkedList.contains(userSysId)) {
				checkedList.add(userSysId);
			}
		}
		return checkedList;
	}
}
