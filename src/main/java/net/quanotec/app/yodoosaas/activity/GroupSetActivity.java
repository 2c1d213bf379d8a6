/*
 * Shows and edits the settings of one group chat whose id arrives as the "groupId" intent extra:
 * the member grid, name, owner, pin and mute switches, clearing history, and leaving or dissolving
 * the group. Screen state comes from GroupManager. initListener starts a group reload whose list
 * callback, onSuccess, redraws everything through refreshGroupInfo, and each successful server
 * call (rename, add, remove, dissolve) ends in refreshGroupInfo or finish. The four confirm
 * dialogs all report to the single onClick(DialogInterface, int), which tells them apart by
 * identity. Owner transfer spans three steps: the picker result stores newOwnerId, the confirm
 * sets transferPending, and the next list callback broadcasts the owner change.
 */
package net.quanotec.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.yodoo.fkb.brcc.android.R;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.GroupMemberAdapter2;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.controller.ChatMessageStore;
import net.quanotec.app.yodoosaas.db.GroupManager;
import net.quanotec.app.yodoosaas.db.InviteMessgeDao;
import net.quanotec.app.yodoosaas.db.UnreadConversationCache;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.ChatLauncher;
import net.quanotec.app.yodoosaas.util.ContactPicker;
import net.quanotec.app.yodoosaas.util.DrawableUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.ClearRecodeDialog;
import net.quanotec.app.yodoosaas.view.EditDialog;
import net.quanotec.app.yodoosaas.view.ExpandGridView;
import net.quanotec.app.yodoosaas.view.IOSDialog;
import net.quanotec.app.yodoosaas.view.Progress;

@SuppressLint("NewApi")
public class GroupSetActivity extends BaseActivity implements DialogInterface.OnClickListener, View.OnTouchListener,
		ToggleButton.OnToggleChanged, HttpRequest.ResponseCallback<List<Group>>, ClearRecodeDialog.ClearRecordListener {

	/**
	 * Request codes for screens started from here; onActivityResult dispatches on them, and
	 * RESULT_MODIFY_NAME is passed as the request code to openTextEdit.
	 */
	public static final int REQUEST_ADD_MEMBER = 63;
	public static final int REQUEST_REMOVE_MEMBER = 255;
	public static final int REQUEST_TRANSFER_OWNER = 207;

	public static final int RESULT_MODIFY_NAME = 4081;

	/**
	 * Set to the newest screen in onCreate and not cleared anywhere in this class.
	 */
	protected static GroupSetActivity instance;
	@ViewInject(R.id.tv_member_count)
	private TextView memberCountView;
	private IOSDialog exitDialog;
	private IOSDialog clearRecordsDialog;

	@ViewInject(R.id.tv_group_name)
	private TextView groupNameView;
	@ViewInject(R.id.tv_owner)
	private TextView ownerView;

	@ViewInject(R.id.btn_exit_group)
	private Button exitButton;
	@ViewInject(R.id.rl_owner)
	private View ownerLayout;

	@ViewInject(R.id.gridview)
	private ExpandGridView gridView;
	private GroupMemberAdapter2 memberAdapter;

	@ViewInject(R.id.tb_top)
	private ToggleButton topToggle;
	@ViewInject(R.id.tb_disturb)
	private ToggleButton disturbToggle;

	private String groupId;

	private GroupManager groupDao;
	private EditDialog editDialog;
	private IOSDialog ownerTransferDialog;
	private ClearRecodeDialog clearRecodeDialog;
	/**
	 * View id from the last onClick(View); the edit dialog's confirm reads it to decide which
	 * field the typed text replaces.
	 */
	private int lastClickedId;
	/**
	 * Member id picked for ownership transfer; it is read when the transfer is confirmed and again
	 * when the reload callback broadcasts the change.
	 */
	private int newOwnerId;
	/**
	 * Set on confirming a transfer and cleared by the next onSuccess, so ordinary reloads do not
	 * broadcast an owner change.
	 */
	private boolean transferPending;

	public String extraText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_group_set);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		exitDialog = new IOSDialog(self);
		clearRecordsDialog = new IOSDialog(self);
		editDialog = new EditDialog(self);
		ownerTransferDialog = new IOSDialog(self);
		clearRecodeDialog = new ClearRecodeDialog(self);
		groupDao = GroupManager.getInstance(self);
	}

	@Override
	@SuppressLint("NewApi")
	public void initListener(Bundle savedInstanceState) {
		// 标题栏
		setTitle(R.string.title_group_set);
		setBackTitleRes(R.string.back);
		// 对话框
		exitDialog.setMessage(R.string.lable_exit_group_prompt);
		exitDialog.setNegativeButton(R.string.btn_cancel, null);
		exitDialog.setPositiveButton(R.string.btn_sure, this);

		clearRecordsDialog.setMessage(R.string.clear_all_records);
		clearRecordsDialog.setNegativeButton(R.string.btn_cancel, null);
		clearRecordsDialog.setPositiveButton(R.string.btn_sure, this);

		editDialog.setNegativeButton(R.string.btn_cancel, null);
		editDialog.setPositiveButton(R.string.btn_sure, this);

		ownerTransferDialog.setNegativeButton(R.string.btn_cancel, null);
		ownerTransferDialog.setPositiveButton(R.string.btn_sure, this);

		// 参数
		groupId = getIntentBundle().getString("groupId");
		// Switch states are seeded from the stored flags, and onToggle flips the stored flag
		// instead of writing the new value, so the two must start in step here.
		boolean isTop = groupDao.isTop(groupId);
		topToggle.setToggle(isTop);
		boolean isMuted = groupDao.isMuted(groupId);
		disturbToggle.setToggle(isMuted);

		// The reload calls onRequestSuccess, which fills the member grid; until then memberAdapter
		// is null, so touch and back handling skip the edit-mode check.
		groupDao.loadGroups(this);
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		gridView.setOnTouchListener(this);
		topToggle.setOnToggleChanged(this);
		disturbToggle.setOnToggleChanged(this);
		clearRecodeDialog.setItemClickListener(this);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (dialog == exitDialog) {
			deleteGroup(groupId);
		} else if (dialog == editDialog) {
			Group group = groupDao.getGroup2(groupId);
			String name = group.getGroupName();
			String desc = group.getDescription();
			// The name starts as the stored one and is replaced only when the group-name row was
			// the last view clicked; the description is always kept.
			switch (lastClickedId) {
			case R.id.rl_group_name:
				name = editDialog.getInputText();
				break;
			}
			if (TextUtils.isEmpty(name)) {
				showToast(R.string.Group_name_cannot_be_empty);
				return;
			}
			updateGroupName(groupId, name, desc);
		} else if (dialog == ownerTransferDialog) {
			// The flag must be set before the request so that the list callback knows to send
			// MODIFY_GROUP_OWNER; quitGroup reports back through this activity's onSuccess(List).
			transferPending = true;
			groupDao.quitGroup(newOwnerId, groupId, this);
		} else {
			// The remaining dialog with this listener is clearRecordsDialog, which clears the
			// group's conversation.
			groupDao.clearConversation2(groupId);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_top:
			// Clicking the row flips the toggle, which reaches onToggle() and writes the new state, so
			// the row and the switch stay in step.
			topToggle.toggle();
			break;
		case R.id.btn_clean_recode:
			clearRecodeDialog.showFrom(v);
			break;
		case R.id.rl_group_name:
			// For an unnamed group the placeholder sits in the hint and the text is empty, so hint
			// and text go to the editor separately; an empty hint becomes null.
			CharSequence tempText = groupNameView.getHint();
			// 先获取hint值
			String hint = TextUtils.isEmpty(tempText) ? null : tempText.toString();
			String value = getTrimmedText(groupNameView);
			// The edited text comes back through onActivityResult under RESULT_MODIFY_NAME.
			openTextEdit(getString(R.string.title_modify_group_name), hint, value, null, RESULT_MODIFY_NAME);
			break;
		case R.id.rl_owner:
			Bundle bundle = new Bundle();
			bundle.putString("groupId", groupId);
			// The chosen member comes back under REQUEST_TRANSFER_OWNER and is then confirmed
			// through ownerTransferDialog.
			openActivity(SwitchOwnerActivity.class, bundle, REQUEST_TRANSFER_OWNER);
			break;
		case R.id.rl_qrcode:

			// The numeric id is turned into text, so id 42 becomes "42", and sent as the inviter.
			String userId = "" + UserManager.getInstance(self).getCurrentUser().getId();

			bundle = new Bundle();
			bundle.putString("qrcode", groupId);
			bundle.putString("inviteBy", userId);
			openActivity(GroupQrcodeActivity.class, bundle);
			break;
		case R.id.rl_disturb:
			disturbToggle.toggle();
			break;
		case R.id.btn_exit_group:
			Group group2 = groupDao.getGroup2(groupId);
			int currentId = UserManager.getInstance(self).getCurrentUser().getId();
			// The owner sees the dissolve warning and everyone else sees the leave prompt, but
			// confirming calls deleteGroup in both cases.
			boolean isOwner = group2.getOwnerId() == currentId;
			exitDialog.setMessage(isOwner ? R.string.dissolution_group_hint
					: R.string.lable_exit_group_prompt);
			exitDialog.show();
			break;
		}
		// This is recorded after the switch, so it holds this click's id when a dialog opened by
		// the click is confirmed.
		lastClickedId = v.getId();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean flag = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch anywhere on the grid while members are in edit mode only leaves edit mode;
			// returning true consumes the down event so the grid does not also act on it.
			if (memberAdapter != null && memberAdapter.editMode) {
				memberAdapter.editMode = false;
				memberAdapter.notifyDataSetChanged();
				flag = true;
			}
			break;
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled results, and results without an intent, are ignored for every request.
		if (intent == null || resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_ADD_MEMBER: // 添加群成员
			String[] ims2 = ContactPicker.getNewMembers(intent);
			addMembers(ims2);
			break;
		case REQUEST_REMOVE_MEMBER: // 删除群成员
			String[] ims1 = ContactPicker.getNewMembers(intent);
			removeMembers(ims1);
			break;
		case RESULT_MODIFY_NAME: // 修改群名称
			Group group = groupDao.getGroup2(groupId);
			String desc = group.getDescription();
			String name = getEditContent(intent);
			if (TextUtils.isEmpty(name)) {
				showToast(R.string.Group_name_cannot_be_empty);
				return;
			}
			updateGroupName(groupId, name, desc);
			break;
		case REQUEST_TRANSFER_OWNER: // 移交群主
			String[] ims = ContactPicker.getNewMembers(intent);
			// Only the first picked member becomes the new owner, and that user's remark fills the
			// confirm message.
			if (ims != null && ims.length > 0) {
				User u = UserManager.getInstance(self).getUser(ims[0]);
				newOwnerId = u.getId();
				String message = getString(R.string.lable_sure_assignment, u.getRemark());
				ownerTransferDialog.setMessageText(message);
				ownerTransferDialog.show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackClick(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// A first back press in edit mode only leaves edit mode; the screen stays open.
		if (memberAdapter != null && memberAdapter.editMode) { // 如果在编辑模式
			memberAdapter.editMode = false;
			memberAdapter.notifyDataSetChanged();
		} else {
			// When ChatActivity has no current instance, the group chat is started before closing,
			// so back leads into it.
			if (ChatActivity.currentInstance == null) {
				ChatLauncher.startChat(self, groupId, EMMessage.ChatType.GroupChat);
			}
			super.onBackPressed();
		}

	}

	@Override
	public void onToggle(View view, boolean on) {
		// The new state in on is not used; the stored flag is flipped, which relies on it matching
		// the switch.
		switch (view.getId()) {
		case R.id.tb_top:
			groupDao.toggleTop(groupId);
			break;
		case R.id.tb_disturb:
			groupDao.toggleMuted(groupId);
			break;
		}

	}

	@Override
	public void onItemClick(View v, int position) {
		// Any item of the clear-records menu clears the whole group conversation, since position
		// is ignored.
		groupDao.clearConversation2(groupId);
		showToast(R.string.toast_chat_record_clear);
	}

	@Override
	public void onSuccess(List<Group> data) {
		// Reads this group from the cache by id rather than from the returned list.
		Group group = groupDao.getGroup2(groupId);
		refreshGroupInfo(group);
		
		if (transferPending) {
			String userIm = UserManager.getInstance(self).buildChatId(newOwnerId);
			groupDao.sendGroupCommand("MODIFY_GROUP_OWNER", groupId, null, userIm);
		}
		// Cleared on each success, so one confirmed transfer broadcasts once.
		transferPending = false;

	}

	@Override
	public void onFailure(int errorCode, String msg) {

	}

	public void refreshGroupInfo(Group group) {
		List<String> userIms = group.getUserIms();
		if (userIms == null) {
			userIms = new ArrayList<String>();
		}
		// 确保群主第一个
		String userIm = UserManager.getInstance(this).buildChatId(group.getOwnerId());
		// Moves the owner to the front when present but not first. For example, [a, b, owner]
		// becomes [owner, a, b], while an empty list, or one without the owner, is left as is.
		if (userIms.size() > 0 && !TextUtils.equals(userIm, userIms.get(0))
				&& userIms.contains(userIm)) {
			userIms.remove(userIm);
			userIms.add(0, userIm);
		}

		// 成员列表
		memberAdapter = new GroupMemberAdapter2(this, R.layout.item_user_grid, userIms, group, 6);
		gridView.setAdapter(memberAdapter);
		// 群成员数量
		memberCountView.setText(getString(R.string.lable_group_member, group.getUserCount()));

		String name = group.getGroupName();
		String rename = getString(R.string.lable_unnaming);
		// An unnamed group shows the placeholder only as a hint, which onClick later reads back.
		if (!group.isRenamed()) {
			groupNameView.setText(null);
			groupNameView.setHint(rename);
		} else {
			groupNameView.setText(name);
			groupNameView.setHint(null);
		}

		ownerView.setText(group.getOwnerName());

		// 我是不是群主
		int currentId = UserManager.getInstance(self).getCurrentUser().getId();
		boolean isOwner = group.getOwnerId() == currentId;
		// Only the owner can open the transfer screen, and the owner row shows a right arrow to
		// mark this.
		ownerLayout.setClickable(isOwner); // 可点击
		exitButton.setText(isOwner ? R.string.btn_dismiss_group : R.string.btn_exit_group);
		Drawable drawable = isOwner ? DrawableUtil.getDrawable(self, R.drawable.draw_arrow_gray_right)
				: null;
		ownerView.setCompoundDrawables(null, null, drawable, null); // 显示箭头

		// This closes the progress for add and remove, whose success paths do not close it
		// themselves.
		dismissProgress();
	}

	private void updateGroupName(String groupId, String groupName, String desc) {
		Progress progress = showProgress(self);
		progress.setMessage(R.string.Is_sending_a_request);
		progress.show();

		// On success the returned group redraws the screen and a MODIFY_GROUP_NAME group command
		// is sent with the server's name; on failure only the progress closes.
		groupDao.updateGroupInfo(groupId, groupName, desc, new HttpRequest.ResponseCallback<Group>() {
			@Override
			public void onSuccess(Group group) {
				refreshGroupInfo(group);
				dismissProgress();
				
				groupDao.sendGroupCommand("MODIFY_GROUP_NAME", GroupSetActivity.this.groupId, group.getGroupName(), null);
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				dismissProgress();

			}
		});
	}

	private void deleteGroup(String groupId) {

		showProgress(self).show();
		// The open chat is marked as leaving before the request, and the mark is reset if the
		// request fails.
		if (ChatActivity.currentInstance != null) {
			ChatActivity.currentInstance.isLeaving = true;
		}

		groupDao.dismissGroup(groupId, new HttpRequest.ResponseCallback<Group>() {
			@Override
			public void onSuccess(Group group) {
				// Ownership is read again from the cache to choose the dissolve toast; members who
				// only leave get no toast.
				Group group2 = groupDao.getGroup2(GroupSetActivity.this.groupId);
				int currentId = UserManager.getInstance(self).getCurrentUser().getId();
				boolean isOwner = group2.getOwnerId() == currentId;
				if (isOwner) {
					String msg = getString(R.string.lable_your_delete_group_name_message, group2.getGroupName());
					showToast(msg);
				}
				removeConversation(GroupSetActivity.this.groupId);

				dismissProgress();
				// Closes this screen and the current chat screen, returning RESULT_OK to the
				// caller.
				setResult(RESULT_OK);
				finish();
				if (ChatActivity.currentInstance != null) {
					ChatActivity.currentInstance.finish();
				}

			}

			@Override
			public void onFailure(int errorCode, String msg) {
				if (ChatActivity.currentInstance != null) {
					ChatActivity.currentInstance.isLeaving = false;
				}
				dismissProgress();
			}
		});

	}

	private void addMembers(final String[] ims) {

		showProgress(self, R.string.being_added).show();

		groupDao.addMembers(groupId, ims, new HttpRequest.ResponseCallback<Group>() {
			@Override
			public void onSuccess(Group data) {
				refreshGroupInfo(data);
				
				groupDao.sendMembersCommand("GROUP_ADD_MEMBER", groupId, ims);

				// After adding, the chat screen is restarted for the group and this screen closes.
				if (ChatActivity.currentInstance != null) {
					ChatActivity.currentInstance.finish();
				}

				ChatLauncher.startChat(self, groupId, EMMessage.ChatType.GroupChat);
				finish();
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				dismissProgress();

			}
		});

	}

	private void removeMembers(final String[] ims) {

		showProgress(self, R.string.deleting).show();
		groupDao.removeMembers(groupId, ims, new HttpRequest.ResponseCallback<Group>() {
			@Override
			public void onSuccess(Group data) {
				refreshGroupInfo(data);
				
				// Unlike adding, removal keeps this screen open.
				groupDao.sendMembersCommand("GROUP_REMOVE_MEMBER", groupId, ims);
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				dismissProgress();
			}
		});

	}

	private void removeConversation(final String conId) {
		// Deletes the conversation, invite messages, @ marks and unread count off the main thread,
		// then refreshes the main badge on the UI thread because that touches views.
		new Thread(new Runnable() {
			@Override
			public void run() {
				EMChatManager.getInstance().deleteConversation(conId, true, true);
				new InviteMessgeDao(self).deleteInviteMessages(conId);
				ChatMessageStore.clearAtUser(self, conId);

				// 清空未读消息缓存
				UnreadConversationCache.getInstance(self).removeUnread(conId);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (MainActivity.currentInstance != null) {
							MainActivity.currentInstance.refreshUnreadBadge();
						}
					}
				});
			}
		}).start();
	}

}
