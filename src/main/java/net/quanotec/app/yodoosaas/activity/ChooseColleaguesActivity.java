/*
 * Lets the user pick colleagues from the contact list and either returns their chat ids to the
 * caller or forwards an existing chat message to them. Setup reads options from the intent bundle,
 * builds an exclusion list and a checkable adapter, then onRefresh loads users from memory or the
 * server and passes them through filterUsers into setUsers. Selections are gathered by
 * getCheckedIds and used by save, which either sets the activity result or, when a forward message
 * id is present, asks for confirmation and calls forwardMessage for each recipient. Search and
 * group pickers are opened with request code 63, and their picks come back through
 * onActivityResult. The conversation field is shared state: forwardMessage sets it and the send
 * methods add their messages to it.
 */
package net.quanotec.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.PathUtil;
import com.yodoo.fkb.brcc.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.adapter.CheckableUserAdapter;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.db.GroupManager;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AppUtils;
import net.quanotec.app.yodoosaas.util.CacheCleaner;
import net.quanotec.app.yodoosaas.util.ContactPicker;
import net.quanotec.app.yodoosaas.util.DrawableUtil;
import net.quanotec.app.yodoosaas.util.FileUtils2;
import net.quanotec.app.yodoosaas.util.UserCache;
import net.quanotec.app.yodoosaas.view.IOSDialog;
import net.quanotec.app.yodoosaas.view.SearchBarView;
import net.quanotec.app.yodoosaas.view.Sidebar;

/**
 * 选择同事
 */
public class ChooseColleaguesActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		TextWatcher, View.OnClickListener, HttpRequest.ResponseCallback<List<User>> {

	/**
	 * Divider line inside the group header; only assigned when createGroupHeader runs, so
	 * updateEmptyView does nothing when no group header was added.
	 */
	private View emptyView;

    /**
     * Set to true when the intent carries no groupId, i.e. the picker is not adding members to an
     * existing group.
     */
    protected boolean isNoGroup;

	private ListView listView;

	private CheckableUserAdapter adapter;

	private SearchBarView searchBox;

	/**
	 * Chat ids the adapter must not offer and getCheckedIds must skip: existing group members,
	 * already added members, outside members and, unless canSelectSelf is set, the current user.
	 */
	private List<String> excludedIds;

	private Button cleanButton;

	private LinearLayout userContainer;

	private Button saveButton;

	/**
	 * Ids passed in as "chose_check"; they are shown disabled, and while this is non-null saving
	 * needs at least two checked users.
	 */
	private String[] checkedMembers;

	/**
	 * A non-empty value switches the screen into forward mode, where saving sends this message
	 * instead of returning ids.
	 */
	private String forwardMsgId;

	private String[] outsideMembers;

	private boolean showClean;

	private boolean canSelectSelf;

	private boolean showCurrent;

	/**
	 * Target conversation for the send methods; forwardMessage points it at one recipient before
	 * sending, so its value depends on the last recipient handled.
	 */
	private EMConversation conversation;

	private View searchHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_colleagues);
	}

	@Override
	public void initData(Bundle savedInstance) {

		// The search header is inflated here but only attached to the list in initListener, and
		// only when this is not the search subclass.
		searchHeader = View.inflate(this, R.layout.view_search_button, null);
		listView = ((ListView) findViewById(R.id.lv_contact));
		userContainer = (LinearLayout) findViewById(R.id.ll_user_container);
		saveButton = (Button) findViewById(R.id.btn_save);
		excludedIds = new ArrayList<String>();
		cleanButton = ((Button) findViewById(R.id.btn_clean_user));
	}

	@Override
	public void initListener(Bundle savedInstance) {

		String lableTitle = getString(R.string.title_choose_colleagues);
		// Falls back to the default title when the caller passes no "title" extra.
		setTitle(getIntentBundle().getString("title", lableTitle));
		getBackButton().setCompoundDrawables(null, null, null, null);
		setBackTitleRes(R.string.btn_cancel);
		final Bundle bundle = getIntentBundle();
		String groupId = bundle.getString("groupId");
		final boolean singleChecked = bundle.getBoolean("signleChecked", false);
		/** 是否能够选择自己 */
		canSelectSelf = bundle.getBoolean("canSelectedSelf", false);
		/** 要转发的消息id */
		forwardMsgId = bundle.getString("forward_msg_id");
		showClean = bundle.getBoolean("showClean", false);
		/** 是否显示自己 */
		showCurrent = bundle.getBoolean("showCurrent", false);

		// The search subclass gets neither header, so it cannot open itself again or the group
		// picker.
		if (!(this instanceof SearchColleaguesActivity)) {
			listView.addHeaderView(searchHeader, null, false);
			// The group header is shown for multi-select or for forwarding; a plain single-select
			// pick gets only the search header.
			if (!singleChecked || !TextUtils.isEmpty(forwardMsgId)) {
				View header = createGroupHeader();
				listView.addHeaderView(header, null, false);
			}
		}

		if (groupId == null) {
			isNoGroup = true;
		} else {
			// Excludes everyone already in the group so they cannot be added twice.
			Group group = GroupManager.getInstance(self).getGroup2(groupId);
			excludedIds.addAll(group.getUserIms());
		}

		String[] extraIds = (getIntentBundle().getStringArray("newmembers"));
		if (extraIds != null) {
			excludedIds.addAll(Arrays.asList(extraIds));
		}

		// The current user is excluded before the adapter is built, because the adapter receives
		// this list by reference at construction.
		if (!canSelectSelf) {
			excludedIds.add(UserManager.getInstance(this).getCurrentUserId());
		}

		outsideMembers = (getIntentBundle().getStringArray("signOutSide"));
		if (outsideMembers != null) {
			excludedIds.addAll(Arrays.asList(outsideMembers));
		}

		// Runs after every check change and recomputes the button label, enabled state, avatar
		// strip and clear button from the current checked ids.
		adapter = new CheckableUserAdapter(this, R.layout.row_contact_with_checkbox, excludedIds) {
			@Override
			public void onSelectionChanged() {
				List<String> userIds = getCheckedIds();

				int count = userIds.size();
				saveButton.setText(
						count == 0 ? getString(R.string.btn_sure) : getString(R.string.btn_sure_, Integer.valueOf(count)));

				// The enabled checks run in order and later ones win; for example with single
				// select, a "chose_check" list and one user checked, this sets enabled, the next
				// check disables it (1 > 1 is false), and a set showClean would enable it again.
				if (singleChecked) {
					saveButton.setEnabled(count > 0);
				}

				if (checkedMembers != null) {
					saveButton.setEnabled(count > 1);
				}

				// Redraws the row of selected avatars above the list for the current selection.
				AppUtils.showAvatars(ChooseColleaguesActivity.this, userContainer, userIds);

				cleanButton.setVisibility(count > 0 && showClean ? View.VISIBLE : View.GONE);

				if (showClean) {
					saveButton.setEnabled(count > 0);
				}
			}
		};
		adapter.setSingleSelect(singleChecked);
		// In forward mode the adapter hides its first section header.
		adapter.setFirstHeaderHidden(!TextUtils.isEmpty(forwardMsgId));
		listView.setAdapter(adapter);

		String[] ids = getIntentBundle().getStringArray("oldmembers");
		if (ids != null) {
			// Pre-checks users the caller already picked, including ids handed back from the
			// search screen.
			adapter.setSelected(ids);
		}

		checkedMembers = getIntentBundle().getStringArray("chose_check");
		if (checkedMembers != null) {
			adapter.setDisabledIds(checkedMembers);
		}

		Sidebar sidebar = ((Sidebar) findViewById(R.id.sidebar));
		if (sidebar != null) {
			sidebar.setVisibility(View.GONE);
		}

		// Single select starts disabled because nothing is checked yet; multi-select may be saved
		// with no selection.
		saveButton.setEnabled(!singleChecked);

		// Loads the list only after the adapter and exclusions are in place, since onSuccess feeds
		// straight into the adapter.
		onRefresh();
	}

	@Override
	public void initEvents(Bundle savedInstance) {
		searchHeader.setOnClickListener(this);
	}

	/**
	 * Handles the save button in one of three ways: return the checked ids when outside members
	 * were given and at least one is checked, return them whenever not forwarding (even an empty
	 * array), or in forward mode ask for confirmation before forwarding.
	 */
	public void save(View view) {
		final List<String> userIds = getCheckedIds();
		final String[] userIdArray = userIds.toArray(new String[userIds.size()]);
		if (outsideMembers != null && userIdArray.length > 0) {
			Intent intent = new Intent();
			intent.putExtra("newmembers", userIdArray);
			setResult(RESULT_OK, intent);
			finish();
		} else if (TextUtils.isEmpty(forwardMsgId)) {
			Intent intent = new Intent();
			intent.putExtra("newmembers", userIdArray);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			// In forward mode with nothing checked the click does nothing and the screen stays
			// open.
			if (userIdArray.length > 0) {
				final IOSDialog dialog = new IOSDialog(self);
				dialog.setPositiveButton(R.string.btn_true, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Each checked user gets its own single-chat forward; the shared
						// conversation field is reassigned for each recipient.
						for (String tousername : userIdArray) {
							logError("tousername====" + tousername);
							// 1: 单聊
							forwardMessage(forwardMsgId, tousername, 1);
						}
						finish();

					}
				});
				dialog.setNegativeButton(R.string.btn_false, null);
				dialog.setTitle(R.string.lable_confirm_forword_to);
				// The dialog names only the first recipient, shown by that user's remark.
				dialog.setMessage(UserManager.getInstance(self).getUser(userIdArray[0]).getRemark());
				dialog.show();
			}
		}
	}

	public void cleanuser(View view) {
		adapter.clearSelection();
	}

	/**
	 * Uses users already held in memory when there are any; otherwise asks the server and gets the
	 * answer through onSuccess or onFailure of this callback.
	 */
	@Override
	public void onRefresh() {
		// 检查内存中有无user
		List<User> allUsers = UserManager.getInstance(self).getAllUsers();
		if (allUsers != null && allUsers.size() > 0) {
			onSuccess(allUsers);
		} else {
			// 从服务端获取
			UserManager.getInstance(self).refreshAllUsers(false, this);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Filters the list rows by the typed text and keeps focus in the search box if a subclass
		// registered one.
		adapter.getFilter().filter(s);
		if (searchBox != null) {
			searchBox.setSearchFocus(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled pickers or results without data are ignored, which keeps the current selection
		// unchanged.
		if ((null == data) || (resultCode != RESULT_OK)) {
			return;
		}

		switch (requestCode) {

		// 选择同事/群组的返回
		case 63: {
			final String[] pickedIds = ContactPicker.getNewMembers(data);
			// When not forwarding, the picked ids become the result of this screen straight away
			// instead of waiting for save.
			if (TextUtils.isEmpty(forwardMsgId)) {
				adapter.setSelected(pickedIds);
				Intent intent = new Intent();
				intent.putExtra("newmembers", pickedIds);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				final IOSDialog iosDialog = new IOSDialog(self);
				iosDialog.setPositiveButton(R.string.btn_true, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// In forward mode the picked ids are treated as group ids, so each one
						// gets a group-chat forward.
						for (String tousername : pickedIds) {
							logError("group id====" + tousername);
							// 2: 群聊
							forwardMessage(forwardMsgId, tousername, 2);
						}
						finish();
					}
				});
				iosDialog.setNegativeButton(R.string.btn_false, null);
				iosDialog.setTitle(R.string.lable_confirm_forword_to);
				// The dialog names only the first picked group.
				iosDialog.setMessage(GroupManager.getInstance(self).getGroup2(pickedIds[0]).getGroupName());
				iosDialog.show();
			}
			break;
		}

		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		// Passes the current checks as "oldmembers" so the search screen can show them
		// pre-selected, then opens it with request code 63.
		case R.id.fl_search:
			final Bundle bundle = getIntentBundle();
			List<String> ids = getCheckedIds();
			if (ids != null) {
				bundle.putStringArray("oldmembers", ids.toArray(new String[ids.size()]));
			}
			openActivity(SearchColleaguesActivity.class, getIntentBundle(), 63);
			break;
		default:
			break;
		}
	}

	public ListView getListView() {
		return listView;
	}

	public net.quanotec.app.yodoosaas.adapter.ContactAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void onSuccess(List<User> users) {
		// Filtering and sorting run before the adapter is refilled, so subclasses that override
		// either hook change what is shown.
		List<User> list = filterUsers(users);
		setUsers(list);
	}

	@Override
	public void onFailure(int statusCode, String message) {
		// On a failed server load the list keeps whatever it had and only the empty indicator is
		// updated.
		updateEmptyView();
	}

	// 此方法可被重写
	public void setUsers(Collection<User> users) {
		// Clearing first means each call fully replaces the list rather than appending to it.
		adapter.clear();
		adapter.addAll(users);
		updateEmptyView();
	}

	// 此方法可被重写
	public List<User> filterUsers(List<User> users) {
		List<User> list = new ArrayList<User>();
		User currentUser = YodooApplication.getInstance().getCurrentUser();
		for (User user : users) {
			String easemobId = user.getEasemobId();
			// A user is kept when not the "item_groups" entry and either self-selection is allowed
			// or it is not the current user; showCurrent keeps every user regardless, including
			// that entry.
			if ((!easemobId.equals("item_groups")
					&& (canSelectSelf || !easemobId.equals(currentUser.getEasemobId()))) || showCurrent) {
				list.add(user);
			}
		}

		// Sorts by department, then by header; a missing department or one equal to the "lately"
		// label counts as the empty string and so sorts ahead of every named department.
		Collections.sort(list, new Comparator<User>() {

			@Override
			public int compare(User lhs, User rhs) {
				String lhsDepartment = lhs.getDepartment();
				String rhsDepartment = rhs.getDepartment();
				final String lableLately = getString(R.string.lable_lately);
				if (TextUtils.isEmpty(lhsDepartment) || lhsDepartment.equals(lableLately)) {
					lhsDepartment = "";
				}
				if (TextUtils.isEmpty(rhsDepartment) || rhsDepartment.equals(lableLately)) {
					rhsDepartment = "";
				}
				if (lhsDepartment.equals(rhsDepartment)) {
					// Within one department, users are ordered by their header string.
					return lhs.getHeader().compareTo(rhs.getHeader());
				} else {
					return lhsDepartment.compareTo(rhsDepartment);
				}
			}

		});

		return list;
	}

	private List<String> getCheckedIds() {
		List<String> userIds;

		// The search subclass keeps its own chosen ids in the adapter, so it reads those instead
		// of scanning the checked array.
		if (this instanceof SearchColleaguesActivity) {
			userIds = adapter.getChosenIds();
			if (userIds == null) {
				userIds = new ArrayList<String>();
			}
		} else {
			userIds = new ArrayList<String>();
			// Each checked flag lines up with the adapter item at the same index; excluded ids are
			// skipped and duplicate ids are added only once.
			boolean[] checked = adapter.checked;
			int count = checked.length;
			for (int i = 0; i < count; i++) {
				User user = adapter.getItem(i);
				String id = user.getEasemobId();
				if (!excludedIds.contains(id) && checked[i]) {
					if (!userIds.contains(id)) {
						userIds.add(id);
					}
				}
			}
		}
		return userIds;
	}

	private void updateEmptyView() {
		if (emptyView != null) {
			// Shows the marker line when the list is empty and hides it otherwise.
			if (adapter.getCount() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	private View createGroupHeader() {
		// Builds the list row that opens group-based selection; the unread and header parts of the
		// reused layout are hidden.
		View header = View.inflate(self, R.layout.item_choose_group, null);

		ImageView avatarView = (ImageView) header.findViewById(R.id.iv_avatar);
		TextView nameView = (TextView) header.findViewById(R.id.tv_nickname);
		View unreadLabel = header.findViewById(R.id.line);
		View headLable = header.findViewById(R.id.tv_header);
		TextView unreadMsgNum = (TextView) header.findViewById(R.id.unread_msg_number);
		// The header's bottom line is kept as the empty-list marker that updateEmptyView toggles.
		emptyView = header.findViewById(R.id.line_bottom);
		header.findViewById(R.id.line_header).setVisibility(View.VISIBLE);
		avatarView.setImageResource(R.drawable.default_chatroom);
		avatarView.setVisibility(View.VISIBLE);
		// The label differs between choosing members by group and choosing a group to forward to.
		nameView.setText(TextUtils.isEmpty(forwardMsgId) ? R.string.lable_choose_by_group : R.string.lable_choose_group);
		unreadLabel.setVisibility(View.GONE);
		headLable.setVisibility(View.GONE);
		unreadMsgNum.setVisibility(View.GONE);
		nameView.setCompoundDrawables(null, null,
				DrawableUtil.getDrawable(self, R.drawable.draw_arrow_gray_right), null);
		nameView.setTextColor(getResources().getColor(R.color.def_blue));
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bd = getIntentBundle();
				List<String> ids = getCheckedIds();
				// Sends the current checks and the original groupId along, so the next screen
				// keeps the same selection and exclusions.
				bd.putStringArray("oldmembers", ids.toArray(new String[ids.size()]));
				bd.putString("groupId", getIntentBundle().getString("groupId"));
				// Outside forward mode members are picked by group; in forward mode whole groups
				// are picked as targets.
				if (TextUtils.isEmpty(forwardMsgId)) {
					openActivity(ChooseByGroupActivity.class, bd, 63);
				} else {
					openActivity(ChooseGroupActivity.class, bd, 63);
				}
			}
		});

		return header;
	}

	/**
	 * Resends a stored message to one recipient: chattype 1 is a single chat, 2 a group chat and 3
	 * a chat room, each chosen by its conversation type. Each message type is rebuilt from the
	 * stored message's body and handed to the matching send method, which adds it to the
	 * conversation set here.
	 */
	protected void forwardMessage(final String forward_msg_id, final String toUserName, final int chattype) {
		if (chattype == 1) { // 单聊
			conversation = EMChatManager.getInstance().getConversationByType(toUserName,
					EMConversation.EMConversationType.Chat);
		} else if (chattype == 2) { // 群聊
			conversation = EMChatManager.getInstance().getConversationByType(toUserName,
					EMConversation.EMConversationType.GroupChat);
		} else if (chattype == 3) { // 聊天室
			conversation = EMChatManager.getInstance().getConversationByType(toUserName,
					EMConversation.EMConversationType.ChatRoom);
		}
		// 获取转发的消息
		EMMessage forward_msg = EMChatManager.getInstance().getMessage(forward_msg_id);
		// 发送消息
		// 如果是图片消息，则需要下载图片并发送
		EMMessage.Type type = forward_msg.getType();
		switch (type) {
		case TXT:
			sendTextMessage(((TextMessageBody) forward_msg.getBody()).getMessage(), UserCache.isIndianaMessage(forward_msg),
					toUserName, chattype);
			break;
		case IMAGE:
			ImageMessageBody imgbody = ((ImageMessageBody) forward_msg.getBody());
			final String localUrl = imgbody.getLocalUrl();
			// An image is sent from the first path that exists: the stored local path, then a copy
			// in the image preview download folder, then a fresh download.
			if (TextUtils.isEmpty(localUrl) || !(new File(localUrl).exists())) {
				if (TextUtils.isEmpty(localUrl) || !(new File(ImagePreviewActivity.downloadDir + "/"
						+ getImageFileName(localUrl)).exists())) {
					// 本地图片不存在，才去从服务器去下载图片
					String remoteUrl = imgbody.getRemoteUrl();
					// With no remote URL there is nothing to download, so the thumbnail of the
					// local path is sent instead.
					if (TextUtils.isEmpty(remoteUrl) && !TextUtils.isEmpty(localUrl)) {
						sendImageMessage(FileUtils2.getThumbnailPath(localUrl), false, toUserName, chattype);
						break;
					}

					final String localPath = getImageLocalPath(remoteUrl);
					String secret = imgbody.getSecret();
					Map<String, String> maps = new HashMap<String, String>();
					if (!TextUtils.isEmpty(secret)) {
						// The secret from the original image body is sent as a "share-secret"
						// header with the download request.
						maps.put("share-secret", secret);
					}
					// The callback can fire after this method has moved on to other recipients, so
					// the target conversation is captured now and restored before sending.
					final EMConversation targetConversation = conversation;
					EMCallBack callback = new EMCallBack() {

						@Override
						public void onSuccess() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Back on the UI thread, the captured conversation is restored
									// so the image goes to this recipient even if the shared field
									// changed meanwhile.
									conversation = targetConversation;
									sendImageMessage(localPath, false, toUserName, chattype);
								}
							});
						}

						@Override
						public void onError(int error, String msg) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									conversation = targetConversation;
									// If the download fails, the local thumbnail is sent when a
									// local path exists; otherwise the user is told the picture
									// cannot be found.
									if (TextUtils.isEmpty(localUrl)) {
										showToast(R.string.cant_find_pictures);
									} else {
										sendImageMessage(FileUtils2.getThumbnailPath(localUrl), false, toUserName, chattype);
									}
								}
							});
						}

						@Override
						public void onProgress(int progress, String status) {

						}
					};
					EMChatManager.getInstance().downloadFile(remoteUrl, localPath, maps, callback);

				} else {
					sendImageMessage(ImagePreviewActivity.downloadDir + "/" + getImageFileName(localUrl), false, toUserName,
							chattype);
				}
			} else {
				sendImageMessage(localUrl, false, toUserName, chattype);
			}

			break;
		case LOCATION:
			LocationMessageBody locbody = (LocationMessageBody) forward_msg.getBody();
			String address = locbody.getAddress();
			sendLocationMessage(locbody.getLatitude(), locbody.getLongitude(), "", address, toUserName, chattype);
			break;
		case VOICE:
			VoiceMessageBody voiceBody = (VoiceMessageBody) forward_msg.getBody();
			// A voice message this user sent is resent from its local file as is; a received one
			// needs a successful status and an existing file first.
			if (forward_msg.direct == EMMessage.Direct.SEND) {
				sendVoiceMessage(voiceBody.getLocalUrl(), voiceBody.getFileName(), String.valueOf(voiceBody.getLength()),
						false, toUserName, chattype);
			} else {
				// 语音
				if (forward_msg.status == EMMessage.Status.SUCCESS) {
					File file = new File(voiceBody.getLocalUrl());
					if (file.exists() && file.isFile()) {
						sendVoiceMessage(voiceBody.getLocalUrl(), voiceBody.getFileName(), String.valueOf(voiceBody.getLength()),
								false, toUserName, chattype);
					} else {
						showToast(R.string.File_does_not_exist);
					}

				} else {
					showToast(R.string.File_does_not_exist);
				}
			}
			break;
		case FILE:
			FileMessageBody fileBody = (FileMessageBody) forward_msg.getBody();
			// A file is sent from its stored local path if that file exists, otherwise from the
			// attachment preview download folder by file name.
			if (!TextUtils.isEmpty(fileBody.getLocalUrl()) && new File(fileBody.getLocalUrl()).exists()) {
				sendFileMessage(Uri.fromFile(new File(fileBody.getLocalUrl())), toUserName, chattype);
			} else {
				String filename = fileBody.getFileName();
				String path = EnclosurePreviewActivity.downloadDir + "/" + filename;
				File file = new File(path);
				if (file.exists()) {
					sendFileMessage(Uri.fromFile(file), toUserName, chattype);
				} else {
					showToast(R.string.File_does_not_exist);
				}
			}

			break;
		default:
			break;
		}

		// When the source message belonged to a chat room, that room is left once the forward has
		// been issued.
		if (forward_msg.getChatType() == ChatType.ChatRoom) {
			EMChatManager.getInstance().leaveChatRoom(forward_msg.getTo());
		}
	}

	/**
	 * Works out the file name used for images in the preview download folder. For "a b.png" the
	 * space split gives "b.png"; for "/x/y/abc" the last path segment gives "abc", which becomes
	 * "abc.jpg" because it has no dot.
	 */
	private String getImageFileName(String localUrl) {

		String filename;
		if (!TextUtils.isEmpty(localUrl)) {
			String[] split = localUrl.split(" ");
			if (split.length > 1) {
				filename = split[1];
			} else {
				filename = localUrl.subSequence(localUrl.lastIndexOf("/") + 1, localUrl.length()).toString();
			}
		} else {
			filename = localUrl.subSequence(localUrl.lastIndexOf("/") + 1, localUrl.length()).toString();
		}

		if (!filename.contains(".")) {
			filename = filename + ".jpg";
		}

		return filename;
	}

	/**
	 * Maps a remote image path to a file in the chat library's image folder using its last
	 * segment; for "a/b/c" the result is the image folder path plus "/c".
	 */
	public String getImageLocalPath(String remotePath) {
		String localPath;
		if (remotePath.contains("/")) {
			localPath = PathUtil.getInstance().getImagePath().getAbsolutePath() + "/"
					+ remotePath.substring(remotePath.lastIndexOf("/") + 1);
		} else {
			localPath = PathUtil.getInstance().getImagePath().getAbsolutePath() + "/" + remotePath;
		}
		return localPath;
	}

	/**
	 * 发送文本消息
	 * 
	 * @param content
	 *            message content
	 */
	@SuppressLint("NewApi")
	public void sendTextMessage(String content, boolean isIndiana, String tousername, int chattype) {
		// Empty text is not sent and no message is shown to the user.
		if (!TextUtils.isEmpty(content)) {
			final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			// add attributes for message
			message.setAttribute("msgId", UUID.randomUUID().toString());
			// Chat type 1 leaves the message's default type, which is used for single chats.
			if (chattype == 2) {
				message.setChatType(ChatType.GroupChat);
			} else if (chattype == 3) {
				message.setChatType(ChatType.ChatRoom);
			}
			if (isIndiana) {
				// Keeps the "indiana" marker from the original message on the forwarded copy.
				message.setAttribute("indiana", true);
			}
			TextMessageBody txtBody = new TextMessageBody(content);
			// 设置消息body
			message.addBody(txtBody);
			// 设置要发给谁,用户username或者群聊groupid
			message.setReceipt(tousername);
			logError("toUserName==" + tousername);
			// 把messgage加到conversation中
			conversation.addMessage(message);
			try {
				EMChatManager.getInstance().sendMessage(message);
				EMChatManager.getInstance().saveMessage(message);
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 发送图片消息
	 * 
	 * @param filePath
	 *            image path
	 */
	public void sendImageMessage(String filePath, boolean isGif, String tousername, int chattype) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		// add attributes for message
		message.setAttribute("msgId", UUID.randomUUID().toString());
		if (chattype == 2) {
			message.setChatType(ChatType.GroupChat);
		} else if (chattype == 3) {
			message.setChatType(ChatType.ChatRoom);
		}
		message.setReceipt(tousername);
		ImageMessageBody body = new ImageMessageBody(new File(filePath));
		// 是否发送原图
		body.setSendOriginalImage(isGif);
		message.addBody(body);

		conversation.addMessage(message);
		try {
			EMChatManager.getInstance().sendMessage(message);
			EMChatManager.getInstance().saveMessage(message);
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送位置信息
	 */
	private void sendLocationMessage(double latitude, double longitude, String imagePath, String locationAddress,
			String tousername, int chattype) {

		final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.LOCATION);
		// add attributes for message
		message.setAttribute("msgId", UUID.randomUUID().toString());
		if (chattype == 2) {
			message.setChatType(ChatType.GroupChat);
		} else if (chattype == 3) {
			message.setChatType(ChatType.ChatRoom);
		}
		// The location body carries address, latitude and longitude; the imagePath argument is not
		// used in building it.
		LocationMessageBody locBody = new LocationMessageBody(locationAddress, latitude, longitude);
		message.addBody(locBody);
		message.setReceipt(tousername);
		conversation.addMessage(message);
		try {
			EMChatManager.getInstance().sendMessage(message);
			EMChatManager.getInstance().saveMessage(message);
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送文件
	 */
	private void sendFileMessage(Uri uri, String tousername, int chattype) {
		// The URI is turned back into a file path first; a missing path or file ends in the "file
		// does not exist" message.
		String filePath = CacheCleaner.UriPathResolver.resolvePath(self, uri);
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists()) {
				// 文件不能超过10M
				if (file.length() > 10485760L) {
					showToast(getResources().getString(R.string.The_file_is_not_greater_than_10_m));
					return;
				}
				final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.FILE);
				// add attributes for message
				message.setAttribute("msgId", UUID.randomUUID().toString());
				if (chattype == 2) {
					message.setChatType(ChatType.GroupChat);
				} else if (chattype == 3) {
					message.setChatType(ChatType.ChatRoom);
				}
				message.setReceipt(tousername);
				NormalFileMessageBody body = new NormalFileMessageBody(new File(filePath));
				message.addBody(body);
				conversation.addMessage(message);
				try {
					EMChatManager.getInstance().sendMessage(message);
					EMChatManager.getInstance().saveMessage(message);
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
				// Returning here skips the "file does not exist" message at the end, which is
				// reached only when no file was found.
				return;
			}
		}
		showToast(R.string.File_does_not_exist);
	}

	/**
	 * 发送语音
	 */
	private void sendVoiceMessage(String filePath, String fileName, String length, boolean isResend, String tousername,
			int chattype) {
		File file = new File(filePath);
		if (file.exists()) {
			try {
				EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
				// add attributes for message
				message.setAttribute("msgId", UUID.randomUUID().toString());
				if (chattype == 2) {
					message.setChatType(ChatType.GroupChat);
				} else if (chattype == 3) {
					message.setChatType(ChatType.ChatRoom);
				}
				message.setReceipt(tousername);
				// The duration arrives as text; a value that does not parse as an int throws and
				// is caught below, so the voice message is then not sent.
				int len = Integer.parseInt(length);
				VoiceMessageBody body = new VoiceMessageBody(new File(filePath), len);

				message.addBody(body);
				// As with the other types, the message is added to the current conversation before
				// it is sent and saved.
				conversation.addMessage(message);
				EMChatManager.getInstance().sendMessage(message);
				EMChatManager.getInstance().saveMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Lets a subclass register its search box so afterTextChanged can keep focus there while
	 * filtering.
	 */
	protected void setSearchBox(SearchBarView searchBox) {
		this.searchBox = searchBox;
	}
}
