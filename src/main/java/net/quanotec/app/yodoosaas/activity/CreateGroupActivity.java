/*
 * Collects a group name and introduction, then asks GroupManager to create the group on the server
 * for the current user, with the members passed in by the launching screen. The save button in the
 * title bar starts the request, and this activity receives the result as the response callback. On
 * success the new group is handed back to the caller as JSON and the screen closes. The public
 * checkbox only toggles whether the invite option row is shown.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.db.GroupManager;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class CreateGroupActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
		HttpRequest.ResponseCallback<Group> {

	@ViewInject(R.id.et_group_name)
	private EditText groupNameEdit;
	@ViewInject(R.id.et_group_introduction)
	private EditText introductionEdit;
	@ViewInject(R.id.cb_public)
	private CheckBox publicCheckBox;
	@ViewInject(R.id.ll_open_invite)
	private LinearLayout inviteLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeGestureEnabled(false);
		setContentView(R.layout.activity_create_group);
	}

	@Override
	public void initData(Bundle savedInstanceState) {}

	@Override
	public void initListener(Bundle savedInstanceState) {
		setTitle(R.string.The_new_group_chat);
		getRightButton().setVisibility(View.VISIBLE);
		getRightButton().setText(R.string.button_save);
	}
	@Override
	public void initEvents(Bundle savedInstanceState) {
		publicCheckBox.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void onRightBtnClick(View view) {
		super.onRightBtnClick(view);
		// Both fields are trimmed, so a name of only spaces counts as empty and is rejected; the
		// introduction may be empty.
		String groupname = getTrimmedText(groupNameEdit);
		String desc = getTrimmedText(introductionEdit);

		if (TextUtils.isEmpty(groupname)) {
			showToast(R.string.Group_name_cannot_be_empty);
		} else {
			// Member ids come from the "newmembers" string array in the bundle this activity was
			// started with.
			String[] members = getIntentBundle().getStringArray("newmembers");

			int userId = YodooApplication.getInstance().getCurrentUser().getId();
			// The progress dialog opens before the request, and both onSuccess and onFailure
			// dismiss it.
			showProgress(self, R.string.lable_creating).show();
			GroupManager.getInstance(self).createGroupOnServer(userId, groupname, desc, members, this);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// INVISIBLE, not GONE, so the layout keeps the row's space and does not jump when a public
		// group is chosen.
		inviteLayout.setVisibility(isChecked ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void onSuccess(Group group) {
		dismissProgress();
		Intent intent = new Intent();
		// The caller receives the group serialized as JSON under the "group" extra, with
		// RESULT_OK.
		intent.putExtra("group", JsonUtil.toJson(group));
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onFailure(int errorCode, String errorMsg) {
		// On failure only the dialog closes; the screen stays open so the user can press save
		// again.
		dismissProgress();
	}
	
}
