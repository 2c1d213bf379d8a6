/*
 * Builds the message tab: a list of chat conversations from the EaseMob chat manager, preceded by
 * a search header and a header with three work-reminder slots. Each slot keeps a list of pushed
 * WilddogResult items in infos. These lists are filled at start from MainActivity and later
 * through onListResult, and showInfos redraws a slot's count and first message. refresh rebuilds
 * the conversation rows whenever the tab becomes visible or a conversation is deleted from the
 * swipe menu. Tapping a slot opens WorkMessageNoticeActivity with a copy of that slot's list, and
 * tapping a conversation opens the matching screen or chat.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import net.quanotec.app.base.swipemenulistview.SwipeMenu;
import net.quanotec.app.base.swipemenulistview.SwipeMenuCreator;
import net.quanotec.app.base.swipemenulistview.SwipeMenuItem;
import net.quanotec.app.base.swipemenulistview.SwipeMenuListView;
import net.quanotec.app.yodoosaas.activity.LoginWebActivity;
import net.quanotec.app.yodoosaas.activity.MainActivity;
import net.quanotec.app.yodoosaas.activity.MessageFkbActivity;
import net.quanotec.app.yodoosaas.activity.MessageSysActivity;
import net.quanotec.app.yodoosaas.activity.SearchActivity;
import net.quanotec.app.yodoosaas.activity.WorkMessageNoticeActivity;
import net.quanotec.app.yodoosaas.adapter.MessageListAdapter;
import net.quanotec.app.yodoosaas.db.GroupManager;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.Notice;
import net.quanotec.app.yodoosaas.entity.WilddogResult;
import net.quanotec.app.yodoosaas.util.ActivityUtils;
import net.quanotec.app.yodoosaas.util.ChatLauncher;

/**
 * 消息: 工作提醒(待办、预警、通知)和聊天会话列表
 */
public class MessageFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener,
		SwipeMenuCreator, SwipeMenuListView.OnMenuItemClickListener {

	/** 滑动删除按钮的背景色 */
	public static final Drawable DELETE_COLOR = new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x3F));

	/** 连接聊天服务器失败时的提示条 */
	public RelativeLayout errorLayout;
	public TextView errorText;

	private SwipeMenuListView messageList;
	private MessageListAdapter adapter;
	/**
	 * Passed to the adapter when it is built; this class never touches the list directly after
	 * that.
	 */
	private final List<Notice> notices = new ArrayList<Notice>();

	private View searchHeader;
	private View headerView;
	/** 工作提醒: 0 待办, 1 通知, 2 提醒, 与WorkMessageNoticeActivity的infos_type一致 */
	private final TextView[] countTexts = new TextView[3];
	private final TextView[] contentTexts = new TextView[3];
	/**
	 * One list per slot, indexed like countTexts. The three lists are created in initData, so
	 * calling showInfos earlier would fail at infos.get.
	 */
	private final List<List<WilddogResult>> infos = new ArrayList<List<WilddogResult>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_message, container, false);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		errorLayout = (RelativeLayout) findView(R.id.rl_error_item);
		errorText = (TextView) findView(R.id.tv_connect_errormsg);
		messageList = (SwipeMenuListView) findView(R.id.lv_message);
		searchHeader = View.inflate(getActivity(), R.layout.view_search_button, null);
		headerView = View.inflate(getActivity(), R.layout.view_message_header, null);
		countTexts[0] = (TextView) headerView.findViewById(R.id.tv_wait_count);
		countTexts[1] = (TextView) headerView.findViewById(R.id.tv_notify_count);
		countTexts[2] = (TextView) headerView.findViewById(R.id.tv_warning_count);
		contentTexts[0] = (TextView) headerView.findViewById(R.id.tv_wait_content);
		contentTexts[1] = (TextView) headerView.findViewById(R.id.tv_notify_content);
		contentTexts[2] = (TextView) headerView.findViewById(R.id.tv_warning_content);
		for (int i = 0; i < 3; i++) {
			infos.add(new ArrayList<WilddogResult>());
		}
		adapter = new MessageListAdapter(getBaseActivity(), R.layout.item_message, notices);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		errorLayout.setVisibility(View.GONE);
		// Headers are added before setAdapter and marked not selectable, so the positions
		// onItemClick receives count the two headers first.
		messageList.addHeaderView(searchHeader, null, false);
		messageList.addHeaderView(headerView, null, false);
		messageList.setAdapter(adapter);
		// currentInstance is a static reference; when it is null, every slot starts empty and
		// shows the no-message text.
		MainActivity main = MainActivity.currentInstance;
		if (main != null) {
			showInfos(0, main.getWarningResults());
			showInfos(1, main.getAlertResults());
			showInfos(2, main.getReminderResults());
		} else {
			for (int i = 0; i < 3; i++) {
				showInfos(i, null);
			}
		}
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		messageList.setOnItemClickListener(this);
		messageList.setMenuCreator(this);
		messageList.setOnMenuItemClickListener(this);
		searchHeader.setOnClickListener(this);
		headerView.findViewById(R.id.ll_wait).setOnClickListener(this);
		headerView.findViewById(R.id.ll_notify).setOnClickListener(this);
		headerView.findViewById(R.id.ll_warning).setOnClickListener(this);
		findView(R.id.tv_web_logined).setOnClickListener(this);
	}

	@Override
	public void onVisible() {
		super.onVisible();
		refresh();
	}

	/**
	 * 重新读取会话列表
	 */
	public void refresh() {
		// Does nothing when called before initData has made the adapter, or after the fragment has
		// left its activity, since findView and the user manager need both.
		if (adapter == null || getActivity() == null) {
			return;
		}
		// 网页版已登录时显示, 点击可退出网页登录
		findView(R.id.tv_web_logined).setVisibility(
				UserManager.getInstance(getActivity()).isWebLoggedIn() ? View.VISIBLE : View.GONE);
		adapter.clear();
		adapter.addAll(loadConversations());
	}

	/**
	 * 有消息的会话, 置顶的在前, 其余按最后一条消息的时间由新到旧
	 */
	private List<Notice> loadConversations() {
		Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
		List<Notice> list = new ArrayList<Notice>();
		if (conversations == null) {
			return list;
		}
		// Iterating a Hashtable's values view is not synchronized by itself; holding the table's
		// lock keeps other Hashtable calls from changing it mid-loop.
		synchronized (conversations) {
			for (EMConversation conversation : conversations.values()) {
				// Conversations without messages are skipped so they get no row.
				if (conversation.getMsgCount() != 0) {
					list.add(new Notice(conversation));
				}
			}
		}
		final GroupManager groupManager = GroupManager.getInstance(getActivity());
		Collections.sort(list, new Comparator<Notice>() {
			@Override
			public int compare(Notice lhs, Notice rhs) {
				// Pinned order comes first: the larger top time sorts earlier. For example, top
				// times 500 and 0 put the first conversation ahead, whatever their message times.
				long leftTop = groupManager.getTopTime(lhs.getUsername());
				long rightTop = groupManager.getTopTime(rhs.getUsername());
				if (leftTop != rightTop) {
					return leftTop > rightTop ? -1 : 1;
				}
				// Equal top times fall back to message time, newest first, so 300 comes before
				// 200. Equal times compare as 0, and because Collections.sort is stable, such
				// pairs keep their order.
				long leftTime = lhs.getMsgTime();
				long rightTime = rhs.getMsgTime();
				return leftTime == rightTime ? 0 : (leftTime > rightTime ? -1 : 1);
			}
		});
		return list;
	}

	@Override
	public void onListResult(int requestCode, List<WilddogResult> list) {
		super.onListResult(requestCode, list);
		// MainActivity: 1 提醒, 2 待办(预警), 3 通知
		switch (requestCode) {
			case 1:
				showInfos(2, list);
				break;
			case 2:
				showInfos(0, list);
				break;
			case 3:
				showInfos(1, list);
				break;
			default:
				break;
		}
	}

	private void showInfos(int type, List<WilddogResult> list) {
		// The slot's list is replaced rather than merged, so a null list empties it.
		List<WilddogResult> kept = infos.get(type);
		kept.clear();
		if (list != null) {
			kept.addAll(list);
		}
		// If the header views are not bound yet, only the kept list changes.
		if (countTexts[type] == null) {
			return;
		}
		int count = kept.size();
		// Counts above 99 are capped, so 120 shows "99+" and 7 shows "7". At zero the badge is set
		// to INVISIBLE, which keeps its space in the layout.
		countTexts[type].setText(count > 99 ? "99+" : String.valueOf(count));
		countTexts[type].setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
		// The preview is the first kept item's content, or the no-message string when the slot is
		// empty.
		contentTexts[type].setText(count > 0 ? kept.get(0).getContent() : getString(R.string.lable_null_msg));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_web_logined) {
			Bundle web = new Bundle();
			web.putSerializable("loginWebType", LoginWebActivity.LoginWebType.LOGINED_WEB);
			openActivity(LoginWebActivity.class, web);
			return;
		}
		if (v == searchHeader) { // 跳转到搜索页面, 不限内容类型: 消息及其他一并搜索
			ActivityUtils.openActivityWithTransition(getBaseActivity(), SearchActivity.class, new Bundle(), v,
					getString(R.string.transition_name_search));
			return;
		}
		int type;
		switch (v.getId()) {
			case R.id.ll_wait:
				type = 0;
				break;
			case R.id.ll_notify:
				type = 1;
				break;
			// Any other header click, which is the ll_warning row, maps to slot 2.
			default:
				type = 2;
				break;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("infos_type", type);
		// A copy goes into the bundle, so a later showInfos that clears the slot's list does not
		// also empty what the notice screen receives.
		bundle.putParcelableArrayList("infos", new ArrayList<WilddogResult>(infos.get(type)));
		openActivity(WorkMessageNoticeActivity.class, bundle);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition accounts for the two header rows, which never reach here because they
		// are not selectable.
		Notice notice = (Notice) parent.getItemAtPosition(position);
		String username = notice.getUsername();
		// Two fixed usernames mark system-style conversations: they are marked read here and open
		// their own screens instead of a chat.
		if ("message_fkb_id".equals(username)) {
			notice.getConversation().markAllMessagesAsRead();
			openActivity(MessageFkbActivity.class);
		} else if ("message_sys_id".equals(username)) {
			notice.getConversation().markAllMessagesAsRead();
			openActivity(MessageSysActivity.class);
		} else {
			ChatLauncher.startChat(getBaseActivity(), username,
					notice.isGroup() ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
		}
	}

	@Override
	public void create(SwipeMenu menu) {
		SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
		deleteItem.setBackground(DELETE_COLOR);
		deleteItem.setWidth(getResources().getDimensionPixelSize(R.dimen.delete_item_width));
		deleteItem.setTitleColor(Color.WHITE);
		deleteItem.setTitle(R.string.btn_delete);
		deleteItem.setTitleSize(16);
		menu.addMenuItem(deleteItem);
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		Notice notice = adapter.getItem(position);
		// Deletes the conversation through the chat manager, then rebuilds the list and, when the
		// host is MainActivity, the unread badge, so neither keeps counting it.
		EMChatManager.getInstance().deleteConversation(notice.getUsername(), notice.isGroup(), true);
		refresh();
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).refreshUnreadBadge();
		}
		return false;
	}
}
