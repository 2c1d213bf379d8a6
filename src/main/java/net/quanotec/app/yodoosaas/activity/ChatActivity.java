/*
 * Chat screen for one conversation, either a single peer (chatType 1) or a group (chatType 2).
 * Text, image and location messages are built by createMessage, which tags each with a random
 * "msgId", and are then passed through sendMessage, which adds them to the SDK conversation and
 * refreshes the list when the send result arrives. While the page is resumed it takes SDK chat
 * events and command messages, marks incoming messages read, and writes read receipts to the
 * Wilddog "reads" node keyed by msgId and reader. Copy, delete, forward and withdraw come back
 * from ContextMenuActivity through onActivityResult. A static currentInstance keeps only one chat
 * page alive at a time.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.wilddog.client.DataSnapshot;
import com.wilddog.client.ValueEventListener;
import com.wilddog.client.Wilddog;
import com.wilddog.client.WilddogError;
import com.yodoo.fkb.brcc.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quanotec.app.yodoosaas.AppSession;
import net.quanotec.app.yodoosaas.adapter.ChatMessageAdapter;
import net.quanotec.app.yodoosaas.adapter.ExpressionAdapter;
import net.quanotec.app.yodoosaas.api.WilddogPaths;
import net.quanotec.app.yodoosaas.controller.AppController;
import net.quanotec.app.yodoosaas.controller.ChatMessageStore;
import net.quanotec.app.yodoosaas.db.GroupManager;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.listener.MessageListenerHolder;
import net.quanotec.app.yodoosaas.util.ContactPicker;
import net.quanotec.app.yodoosaas.util.SmileUtils;
import net.quanotec.app.yodoosaas.view.PictureSelectDialog;

/**
 * 聊天页面: 单聊(chatType 1, "easemobId")或群聊(chatType 2, "groupId")
 */
public class ChatActivity extends BaseActivity implements EMEventListener, View.OnClickListener, TextWatcher,
		AdapterView.OnItemClickListener, MessageListenerHolder.MessageListener {

	/** 表情每行个数 */
	public static final int smileColumns = 7;

	private static final int REQUEST_CONTEXT_MENU = 3;
	private static final int REQUEST_LOCATION = 1;
	private static final int REQUEST_GROUP_SET = 2;

	/**
	 * These events are registered in onResume and unregistered in onPause, so this page only
	 * handles them while it is in the foreground.
	 */
	private static final EMNotifierEvent.Event[] CHAT_EVENTS = new EMNotifierEvent.Event[] {
			EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage,
			EMNotifierEvent.Event.EventDeliveryAck, EMNotifierEvent.Event.EventReadAck,
			EMNotifierEvent.Event.EventNewCMDMessage };

	/**
	 * Only one chat page exists at a time. A new page finishes the previous one in onCreate, and
	 * onDestroy clears this field only if it still points to that page.
	 */
	public static ChatActivity currentInstance;

	/** 正在退出或解散本群 */
	public boolean isLeaving;
	/** 正在播放(操作)的消息id; 这条消息被撤回时页面得到通知 */
	public String draftText;
	/** 消息已读记录: msgId下为读过的成员 */
	public DataSnapshot lastSnapshot;

	/**
	 * Holds the peer's easemob id in single chat, or the group id in group chat.
	 */
	private String toChatUsername;
	/**
	 * 1 means single chat. Any other value is treated as a group conversation when the
	 * conversation is loaded.
	 */
	private int chatType;
	private EMConversation conversation;

	private ListView listView;
	private EditText editText;
	private View sendButton;
	private View moreButton;
	private View moreLayout;
	private GridView expressionGrid;
	private ChatMessageAdapter adapter;
	private PictureSelectDialog pictureDialog;

	/** 本条文字里@到的成员 */
	private final List<String> mentionedUsers = new ArrayList<String>();

	/**
	 * Stays null if the lookup in initListener throws. markRead then writes nothing.
	 */
	private Wilddog readsRef;
	private final ValueEventListener readsListener = new ValueEventListener() {
		@Override
		public void onDataChange(DataSnapshot snapshot) {
			// Keeps the latest read records for the adapter and markRead, and redraws the list so
			// read states update live.
			lastSnapshot = snapshot;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onCancelled(WilddogError error) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Finishes any other chat page that is still open before this one takes the static slot.
		if (currentInstance != null && currentInstance != this) {
			currentInstance.finish();
		}
		currentInstance = this;
		setContentView(R.layout.activity_chat);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		listView = (ListView) findViewById(R.id.list);
		editText = (EditText) findViewById(R.id.et_sendmessage);
		sendButton = findViewById(R.id.btn_send);
		moreButton = findViewById(R.id.btn_more);
		moreLayout = findViewById(R.id.ll_more);
		expressionGrid = (GridView) findViewById(R.id.gv_expression);

		Bundle bundle = getIntentBundle();
		// A missing "chatType" defaults to single chat, and the id is read from "easemobId" or
		// "groupId" to match.
		chatType = bundle.getInt("chatType", 1);
		toChatUsername = chatType == 1 ? bundle.getString("easemobId") : bundle.getString("groupId");
		conversation = EMChatManager.getInstance().getConversationByType(toChatUsername,
				chatType == 1 ? EMConversation.EMConversationType.Chat : EMConversation.EMConversationType.GroupChat);
		adapter = new ChatMessageAdapter(this, toChatUsername);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		setTitle(getChatName());
		setBackTitleRes(R.string.btn_message);
		getRightImageButton().setVisibility(View.VISIBLE);
		getRightImageButton().setImageResource(chatType == 1 ? R.drawable.btn_user_info : R.drawable.btn_group_set);

		listView.setAdapter(adapter);
		conversation.markAllMessagesAsRead();
		// Opening a group clears its stored "someone @ you" marker, because the user is now
		// looking at it.
		if (chatType == 2) {
			ChatMessageStore.clearAtUser(this, toChatUsername);
		}

		List<String> expressions = new ArrayList<String>();
		// Builds the names ee_1 to ee_20 plus a delete key. That is 21 items, which fill exactly 3
		// rows of 7 columns.
		for (int i = 1; i <= 20; i++) {
			expressions.add("ee_" + i);
		}
		expressions.add("delete_expression");
		expressionGrid.setNumColumns(smileColumns);
		ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, expressions);
		expressionAdapter.setOnItemClickListener(this);
		expressionGrid.setAdapter(expressionAdapter);
		expressionGrid.setVisibility(View.GONE);
		moreLayout.setVisibility(View.GONE);

		String draft = UserManager.getInstance(this).getChatContent(toChatUsername);
		// Restores the saved draft with its emoji codes drawn as images, and puts the cursor at
		// the end.
		if (!TextUtils.isEmpty(draft)) {
			editText.setText(SmileUtils.getSmiledText(this, draft, (int) editText.getTextSize()));
			editText.setSelection(editText.length());
		}
		// Called here because the restored draft may already need the send button instead of the
		// more button.
		updateSendButton();

		String forwardMsgId = getIntentBundle().getString("forward_msg_id");
		if (!TextUtils.isEmpty(forwardMsgId)) {
			// A "forward_msg_id" extra sends a copy of that message into this conversation as soon
			// as the page opens.
			forwardMessage(forwardMsgId);
		}

		// If the "reads" reference cannot be obtained, the error is only printed and the chat
		// works without read receipts.
		try {
			readsRef = WilddogPaths.getInstance(this).getOrgChildRef("reads");
			readsRef.addValueEventListener(readsListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter.clearMessages();
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		editText.addTextChangedListener(this);
		editText.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		findViewById(R.id.iv_emoticons).setOnClickListener(this);
		findViewById(R.id.btn_picture).setOnClickListener(this);
		findViewById(R.id.btn_location).setOnClickListener(this);
		findViewById(R.id.btn_voice_call).setOnClickListener(this);
		findViewById(R.id.btn_video_call).setOnClickListener(this);
		// 群聊没有语音、视频通话
		findViewById(R.id.btn_voice_call).setVisibility(chatType == 1 ? View.VISIBLE : View.GONE);
		findViewById(R.id.btn_video_call).setVisibility(chatType == 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Takes back the static slots on every resume, since another page may have replaced them
		// while this one was paused.
		currentInstance = this;
		MessageListenerHolder.listener = this;
		((AppSession) AppController.getInstance()).setCurrentActivity(this);
		EMChatManager.getInstance().registerEventListener(this, CHAT_EVENTS);
		if (chatType == 2) {
			// The group name may have been changed on another screen, so it is read again.
			setTitle(getChatName());
		}
		conversation.markAllMessagesAsRead();
		// Writes receipts for messages that arrived while the page was paused, after the SDK marks
		// them read.
		markRead();
		adapter.refreshMessages();
		if (MainActivity.currentInstance != null) {
			MainActivity.currentInstance.refreshUnreadBadge();
		}
	}

	@Override
	public void onPause() {
		EMChatManager.getInstance().unregisterEventListener(this);
		((AppSession) AppController.getInstance()).removeCurrentActivity(this);
		// The draft is not saved while the user is quitting or dismissing the group, so no draft
		// remains for a chat that is going away.
		if (!isLeaving) {
			UserManager.getInstance(this).saveChatContent(toChatUsername, editText.getText().toString());
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Clears the shared references only if they still point here, so a newer chat page keeps
		// its own registration.
		if (currentInstance == this) {
			currentInstance = null;
		}
		if (MessageListenerHolder.listener == this) {
			MessageListenerHolder.listener = null;
		}
		if (readsRef != null) {
			readsRef.removeEventListener(readsListener);
		}
		super.onDestroy();
	}

	public String getChatId() {
		return toChatUsername;
	}

	public ListView getChatListView() {
		return listView;
	}

	/**
	 * 返回按钮上的文字, 主页用它显示未读数
	 */
	public void setTitleText(CharSequence text) {
		setBackTitle(text);
	}

	private String getChatName() {
		if (chatType == 1) {
			// Single chat shows the user's remark, and group chat shows the group name from
			// GroupManager.
			return UserManager.getInstance(this).getUser(toChatUsername).getRemark();
		}
		return GroupManager.getInstance(this).getGroup2(toChatUsername).getGroupName();
	}

	@Override
	public void onRightIbClick(View view) {
		Bundle bundle = new Bundle();
		if (chatType == 1) {
			bundle.putString("easemobId", toChatUsername);
			openActivity(UserInfoActivity.class, bundle);
		} else {
			bundle.putString("groupId", toChatUsername);
			// Group settings are opened for a result so that the title and list are refreshed when
			// the user returns (REQUEST_GROUP_SET).
			openActivity(GroupSetActivity.class, bundle, REQUEST_GROUP_SET);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_send:
				sendText(editText.getText().toString());
				break;
			case R.id.btn_more:
				// The more panel and the emoticon grid exclude each other. Opening one hides the
				// other and the keyboard, and tapping the input hides both.
				hideKeyboard();
				expressionGrid.setVisibility(View.GONE);
				moreLayout.setVisibility(moreLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				break;
			case R.id.iv_emoticons:
				hideKeyboard();
				moreLayout.setVisibility(View.GONE);
				expressionGrid.setVisibility(expressionGrid.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				break;
			case R.id.et_sendmessage:
				moreLayout.setVisibility(View.GONE);
				expressionGrid.setVisibility(View.GONE);
				break;
			case R.id.btn_picture:
				moreLayout.setVisibility(View.GONE);
				if (pictureDialog == null) {
					pictureDialog = new PictureSelectDialog(this);
				}
				pictureDialog.show();
				break;
			case R.id.btn_location:
				moreLayout.setVisibility(View.GONE);
				openActivity(GaodeMapActivity.class, REQUEST_LOCATION);
				break;
			case R.id.btn_voice_call:
				moreLayout.setVisibility(View.GONE);
				startCall(false);
				break;
			case R.id.btn_video_call:
				moreLayout.setVisibility(View.GONE);
				startCall(true);
				break;
			default:
				break;
		}
	}

	/**
	 * 给单聊的对方打语音或视频电话
	 */
	public void startCall(boolean video) {
		// Calls are only started from single chat, where toChatUsername is a user id and not a
		// group id.
		if (chatType != 1) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("username", toChatUsername);
		bundle.putBoolean("isComingCall", false);
		openActivity(video ? VideoCallActivity.class : VoiceCallActivity.class, bundle);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String name = (String) expressionGrid.getAdapter().getItem(position);
		// The delete item sends a DEL key event, so it removes one character or emoji span before
		// the cursor, just like the keyboard would.
		if ("delete_expression".equals(name)) {
			editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
			return;
		}
		try {
			// Reflection reads the public static String field of SmileUtils that has the item's
			// name, for example "ee_3", to get its text code. An unknown name throws and the click
			// is ignored.
			String expression = (String) SmileUtils.class.getField(name).get(null);
			// getSelectionStart returns -1 when there is no cursor, so it is clamped to 0 and the
			// code goes at the start.
			int start = Math.max(editText.getSelectionStart(), 0);
			editText.getText().insert(start, expression);
			// The whole text is rendered again so the new code appears as an image. The cursor is
			// then placed after the insert, clamped to the new length.
			editText.setText(SmileUtils.getSmiledText(this, editText.getText(), (int) editText.getTextSize()));
			editText.setSelection(Math.min(start + expression.length(), editText.length()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 群聊中长按头像: 在输入框里@这个人
	 */
	public void mentionUser(EMMessage message) {
		// Mentions only make sense in a group. In single chat a long press on an avatar does
		// nothing here.
		if (chatType != 2) {
			return;
		}
		String from = message.getFrom();
		// Each sender is recorded once, even if they are mentioned several times. sendAtCommands
		// later checks that "@name" is still in the text.
		if (!mentionedUsers.contains(from)) {
			mentionedUsers.add(from);
		}
		String name = UserManager.getInstance(this).getUser(from).getRemark();
		editText.getText().insert(Math.max(editText.getSelectionStart(), 0), "@" + name + " ");
		editText.requestFocus();
	}

	/**
	 * 长按消息: 打开上下文菜单
	 */
	public void showContextMenu(EMMessage message, int position) {
		// Remembers which message the menu is open for, so onMessageRemoved can react if that
		// message is withdrawn.
		draftText = message.getMsgId();
		Bundle bundle = new Bundle();
		bundle.putInt("type", message.getType().ordinal());
		bundle.putInt("position", position);
		bundle.putSerializable("direct", message.direct);
		// Passes the message type, direction and "indiana" flag, which let the menu decide which
		// actions to offer. The position is passed so the result can find the message again.
		bundle.putBoolean("isIndiana", message.getBooleanAttribute("indiana", false));
		openActivity(ContextMenuActivity.class, bundle, REQUEST_CONTEXT_MENU);
	}

	@Override
	public void onMessageRemoved() {
		// 正在操作的消息被对方撤回了
		draftText = null;
		// Closes any open context menu, because the message it acts on no longer exists.
		finishActivity(REQUEST_CONTEXT_MENU);
		adapter.refreshMessages();
	}

	// ---------------------------------------------------------------- 发送

	private EMMessage createMessage(EMMessage.Type type) {
		EMMessage message = EMMessage.createSendMessage(type);
		// Every outgoing message gets its own UUID "msgId". Read receipts, @ commands and withdraw
		// commands use this id to refer to the message.
		message.setAttribute("msgId", UUID.randomUUID().toString());
		if (chatType == 2) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.setReceipt(toChatUsername);
		return message;
	}

	private void sendText(String content) {
		// Whitespace-only input is not sent and the draft is kept.
		if (TextUtils.isEmpty(content.trim())) {
			return;
		}
		EMMessage message = createMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		sendMessage(message);
		// Mention commands go out only after the text itself has been sent, so they can carry its
		// msgId.
		if (chatType == 2 && !mentionedUsers.isEmpty()) {
			sendAtCommands(message);
		}
		// Mentions are cleared after every send, so an @ can never carry over to the next message.
		mentionedUsers.clear();
		editText.setText("");
		UserManager.getInstance(this).saveChatContent(toChatUsername, "");
	}

	/**
	 * 告诉被@的成员: 这个群里有人@了他
	 */
	private void sendAtCommands(EMMessage message) {
		String text = ((TextMessageBody) message.getBody()).getMessage();
		for (String userId : mentionedUsers) {
			String name = UserManager.getInstance(this).getUser(userId).getRemark();
			// Skips anyone whose "@name" the user deleted before sending. For example, if "@Li"
			// was removed, no command goes to Li.
			if (!text.contains("@" + name)) {
				continue;
			}
			EMMessage cmd = EMMessage.createSendMessage(EMMessage.Type.CMD);
			cmd.addBody(new CmdMessageBody("AT_USER"));
			// Each mentioned member gets their own command. The group id goes in "easemobId" and
			// the text's msgId in "msgId", so the member's app can find the group and the message.
			cmd.setAttribute("easemobId", toChatUsername);
			cmd.setAttribute("msgId", message.getStringAttribute("msgId", null));
			cmd.setReceipt(userId);
			EMChatManager.getInstance().sendMessage(cmd, null);
		}
	}

	public void sendImage(String path) {
		sendImageMessage(path, false);
	}

	public void sendImageMessage(String path, boolean sendOriginal) {
		// A missing or deleted file is reported with a toast and no message is created.
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			showToast(R.string.cant_find_pictures);
			return;
		}
		EMMessage message = createMessage(EMMessage.Type.IMAGE);
		ImageMessageBody body = new ImageMessageBody(new File(path));
		body.setSendOriginalImage(sendOriginal);
		message.addBody(body);
		sendMessage(message);
	}

	/**
	 * 图片选择页(4089)选好的图片
	 */
	@Override
	public void onImagesSelected(ArrayList<String> paths) {
		for (String path : paths) {
			sendImage(path);
		}
	}

	private void sendLocation(double latitude, double longitude, String address) {
		EMMessage message = createMessage(EMMessage.Type.LOCATION);
		message.addBody(new LocationMessageBody(address, latitude, longitude));
		sendMessage(message);
	}

	/**
	 * 放进会话并发送; 结果回来后刷新列表
	 */
	private void sendMessage(EMMessage message) {
		// The status is set to CREATE before the message is added, so the list shows it as sending
		// until a callback refreshes it.
		message.status = EMMessage.Status.CREATE;
		conversation.addMessage(message);
		adapter.clearMessages();
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// Success and failure both redraw the list on the UI thread. The SDK callback is
				// not assumed to run on it, and the redraw shows either the sent state or the
				// failed state.
				refreshOnUiThread();
			}

			@Override
			public void onError(int code, String error) {
				refreshOnUiThread();
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	private void refreshOnUiThread() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.refreshMessages();
			}
		});
	}

	/**
	 * 转发一条消息到本会话
	 */
	private void forwardMessage(String msgId) {
		// An unknown msgId is ignored, and message types other than text, image and location are
		// not forwarded.
		EMMessage forward = EMChatManager.getInstance().getMessage(msgId);
		if (forward == null) {
			return;
		}
		switch (forward.getType()) {
			case TXT:
				EMMessage text = createMessage(EMMessage.Type.TXT);
				text.addBody(new TextMessageBody(((TextMessageBody) forward.getBody()).getMessage()));
				// A text message is rebuilt as a new message with its own msgId. Only the
				// "indiana" flag is copied over.
				if (forward.getBooleanAttribute("indiana", false)) {
					text.setAttribute("indiana", true);
				}
				sendMessage(text);
				break;
			case IMAGE:
				// An image is forwarded from its local file. If that file is gone,
				// sendImageMessage shows a toast and sends nothing.
				sendImageMessage(((ImageMessageBody) forward.getBody()).getLocalUrl(), false);
				break;
			case LOCATION:
				LocationMessageBody body = (LocationMessageBody) forward.getBody();
				sendLocation(body.getLatitude(), body.getLongitude(), body.getAddress());
				break;
			default:
				break;
		}
	}

	/**
	 * 撤回自己发出的消息: 通知对方删除, 本地换成一条撤回提示
	 */
	private void withdraw(EMMessage message) {
		EMMessage cmd = createMessage(EMMessage.Type.CMD);
		cmd.addBody(new CmdMessageBody("WITHDRAW"));
		// The command names the message by its "msgId" attribute, falling back to the SDK id when
		// the attribute is missing. It also carries the SDK id as "realMessageId".
		cmd.setAttribute("msgId", message.getStringAttribute("msgId", message.getMsgId()));
		cmd.setAttribute("realMessageId", message.getMsgId());
		cmd.setAttribute("chatType", chatType);
		// The command takes the withdrawn message's time, and is then saved locally as read in
		// place of that message, where it serves as the withdrawal notice.
		cmd.setMsgTime(message.getMsgTime());
		EMChatManager.getInstance().sendMessage(cmd, null);
		conversation.removeMessage(message.getMsgId());
		cmd.setUnread(false);
		EMChatManager.getInstance().saveMessage(cmd);
		adapter.refreshMessages();
	}

	/**
	 * 在已读记录里记下: 我读过了对方发来的消息
	 */
	private void markRead() {
		if (readsRef == null) {
			return;
		}
		String myId = UserManager.getInstance(this).getCurrentUserId();
		for (EMMessage message : conversation.getAllMessages()) {
			String msgId = message.getStringAttribute("msgId", null);
			// A receipt is written only for received, non-command messages that have a msgId, and
			// only when the snapshot has no entry for this user yet. Before the first snapshot
			// arrives, every such message is written.
			if (message.direct == EMMessage.Direct.RECEIVE && message.getType() != EMMessage.Type.CMD
					&& !TextUtils.isEmpty(msgId) && !TextUtils.isEmpty(myId)
					&& (lastSnapshot == null || lastSnapshot.child(msgId).child(myId).getValue() == null)) {
				// The value is the current time in milliseconds, stored under
				// reads/<msgId>/<myId>. ChatUsersActivity later reads these keys to list who has
				// read a message.
				readsRef.child(msgId).child(myId).setValue(System.currentTimeMillis());
			}
		}
	}

	// ---------------------------------------------------------------- 事件

	@Override
	public void onEvent(EMNotifierEvent event) {
		switch (event.getEvent()) {
			case EventNewMessage: {
				EMMessage message = (EMMessage) event.getData();
				// Single-chat messages are matched by sender, and group messages by their
				// recipient, which is the group id.
				String chatId = message.getChatType() == EMMessage.ChatType.Chat ? message.getFrom() : message.getTo();
				if (toChatUsername.equals(chatId)) {
					conversation.markAllMessagesAsRead();
					markRead();
					adapter.clearMessages();
					// A message for this chat is read on the spot. Messages for other chats go to
					// the message manager instead.
					AppController.getInstance().getMessageManager().notifyMessage(message);
				} else {
					AppController.getInstance().getMessageManager().addMessage(message);
				}
				refreshBadge();
				break;
			}
			case EventOfflineMessage:
				// Offline messages are treated as belonging to this chat and marked read, without
				// checking which chat they came from.
				conversation.markAllMessagesAsRead();
				markRead();
				adapter.clearMessages();
				refreshBadge();
				break;
			case EventDeliveryAck:
			case EventReadAck:
				adapter.refreshMessages();
				break;
			case EventNewCMDMessage:
				handleCommand((EMMessage) event.getData());
				adapter.refreshMessages();
				refreshBadge();
				break;
			default:
				break;
		}
	}

	/**
	 * 本页在前台时由它处理命令消息(与主页相同)
	 */
	private void handleCommand(EMMessage message) {
		String action = ((CmdMessageBody) message.getBody()).action;
		if (TextUtils.isEmpty(action)) {
			return;
		}
		if (action.equals("AT_USER")) {
			// An @ for the group already on screen is not recorded, because the user is reading
			// it.
			if (!toChatUsername.equals(message.getStringAttribute("easemobId", null))) {
				ChatMessageStore.recordAtMessage(self, message);
			}
		} else if (action.equals("WITHDRAW")) {
			ChatMessageStore.removeMessage(self, message);
		} else if (action.equals("UNREAD_COUNT")) {
			ChatMessageStore.addUnreadForUsers(self, message);
		} else if (action.equals("MODIFY_GROUP_NAME") || action.equals("MODIFY_GROUP_OWNER")) {
			ChatMessageStore.addGroupMessage(self, message);
			// Only a rename of this group changes the title here, and only when the command
			// carries a non-empty name.
			if (toChatUsername.equals(message.getTo()) && action.equals("MODIFY_GROUP_NAME")) {
				String groupName = message.getStringAttribute("groupName", null);
				if (!TextUtils.isEmpty(groupName)) {
					setTitle(groupName);
				}
			}
		} else if (action.equals("GROUP_ADD_MEMBER") || action.equals("GROUP_REMOVE_MEMBER")
				|| action.equals("GROUP_MEMBER_QUIT")) {
			ChatMessageStore.addGroupMessageCopy(self, message);
		} else if (action.equals("WORKS")) {
			ChatMessageStore.recordMessageType(self, message);
		}
	}

	private void refreshBadge() {
		if (MainActivity.currentInstance != null) {
			MainActivity.currentInstance.refreshUnreadBadge();
		}
	}

	// ---------------------------------------------------------------- 返回结果

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The context menu is handled before the RESULT_OK check, because the menu returns the
		// chosen action as the result code.
		if (requestCode == REQUEST_CONTEXT_MENU) {
			draftText = null;
			if (data != null) {
				handleMenuResult(resultCode, data.getIntExtra("position", -1));
			}
			return;
		}
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case REQUEST_LOCATION:
				if (data != null) {
					String address = data.getStringExtra("address");
					if (TextUtils.isEmpty(address)) {
						showToast(R.string.unable_to_get_loaction);
					} else {
						// A result without an address shows a toast. Missing coordinates default
						// to 0.
						sendLocation(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0), address);
					}
				}
				break;
			case REQUEST_GROUP_SET:
				setTitle(getChatName());
				adapter.refreshMessages();
				break;
			// 重发: DialogActivity确定后带回消息位置
			case 5:
			case 6:
			case 7:
			case 8:
			case 10:
			case 14:
				// For these request codes the confirmation dialog returns a list position, and the
				// message at that position is sent again. A missing or negative position does
				// nothing.
				int position = data == null ? -1 : data.getIntExtra(DialogActivity.DialogExtraKeys.KEY_POSITION, -1);
				EMMessage message = position < 0 ? null : adapter.getMessage(position);
				if (message != null) {
					sendMessage(message);
				}
				break;
			default:
				break;
		}
	}

	private void handleMenuResult(int resultCode, int position) {
		EMMessage message = position < 0 ? null : adapter.getMessage(position);
		if (message == null) {
			return;
		}
		switch (resultCode) {
			// RESULT_FIRST_USER is 1, so copy, delete, forward and withdraw use result codes 1, 2,
			// 3 and 8. Copy only acts on text bodies.
			case RESULT_FIRST_USER: // 复制
				if (message.getBody() instanceof TextMessageBody) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setPrimaryClip(ClipData.newPlainText(null, ((TextMessageBody) message.getBody()).getMessage()));
				}
				break;
			case RESULT_FIRST_USER + 1: // 删除
				// The message is removed from the SDK conversation first, and then from the
				// adapter's list.
				conversation.removeMessage(message.getMsgId());
				adapter.deleteMessage(Math.max(position - 1, 0));
				break;
			case RESULT_FIRST_USER + 2: // 转发
				// Forwarding opens the contact picker with this message's SDK id. The chat chosen
				// there later receives it as "forward_msg_id".
				ContactPicker.startChooseForForward(self, message.getMsgId(), true, null, null);
				break;
			case RESULT_FIRST_USER + 7: // 撤回
				withdraw(message);
				break;
			default:
				break;
		}
	}

	// ---------------------------------------------------------------- 输入框

	private void updateSendButton() {
		// An empty input shows the more button, and any text shows the send button in its place.
		boolean empty = editText.length() == 0;
		sendButton.setVisibility(empty ? View.GONE : View.VISIBLE);
		moreButton.setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		updateSendButton();
	}
}
