/*
 * Lets the user pick group members to remove and returns their ids to the caller. Candidate ids
 * arrive in the newmembers string array; the current user is left out and the rest become user
 * objects for the adapter. Each change in the adapter's selection relabels the save button with
 * the count and redraws the chosen avatars. save sends the ticked ids back under the same
 * newmembers key with RESULT_OK.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.GroupMemberAdapter;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.util.AppUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 删除群组成员
 */
public class DeleteMemberActivity extends BaseActivity {

	@ViewInject(R.id.lv_contact) private ListView memberListView;// 成员列表
	private GroupMemberAdapter memberAdapter;// 成员适配器
	@ViewInject(R.id.ll_user_container) private LinearLayout userContainer;// 已选择的用户布局
	@ViewInject(R.id.btn_save) private Button saveButton;// 保存按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete_member);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		memberAdapter = new GroupMemberAdapter(self) {
			@Override
			public void onSelectionChanged() {
				List<String> selectedMembers = getSelectedMembers();
				int length = selectedMembers.size();
				// With nothing selected the plain delete label shows; otherwise the count fills
				// btn_delete_, e.g. three ticked rows give that label with 3.
				saveButton.setText(length == 0 ? DeleteMemberActivity.this.getString(R.string.btn_delete) : DeleteMemberActivity.this.getString(R.string.btn_delete_, length));
				AppUtils.showAvatars(DeleteMemberActivity.this, userContainer, selectedMembers);
			}
		};
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		setBackTitleRes(R.string.back);
		setTitle(getIntentBundle().getString("title"));
		saveButton.setText(R.string.btn_delete);
		saveButton.setEnabled(true);
		List<String> originals = new ArrayList<String>();
		String[] originailItems = getIntentBundle().getStringArray("newmembers");
		if (originailItems != null)
			originals.addAll(Arrays.asList(originailItems));
		List users = new ArrayList<>();
		UserManager um = UserManager.getInstance(self);
		for (String s : originals) {
			// The current user is never offered for removal.
			if (s.equals(um.getCurrentUser().getEasemobId()))
				continue;
			users.add(um.getUser(s));
		}
		memberAdapter.addAll(users);
		memberListView.setAdapter(memberAdapter);
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
	}

	public void save(View view) {
		List<String> list = getSelectedMembers();
		String[] newmembers = list.toArray(new String[list.size()]);
		Intent intent = new Intent();
		intent.putExtra("newmembers", newmembers);
		setResult(RESULT_OK, intent);
		finish();
	}

	private List<String> getSelectedMembers() {
		// Walks the adapter's selected flags by position, skipping unticked rows and ids already
		// added, so each id appears once, in list order.
		int length = memberAdapter.selected.length;
		List<String> newUsers = new ArrayList<String>();
		for (int i = 0; i < length; i++) {
			String easemobId = memberAdapter.getItem(i).getEasemobId();
			if (!memberAdapter.selected[i] || newUsers.contains(easemobId))
				continue;
			newUsers.add(easemobId);
		}
		return newUsers;
	}

}
