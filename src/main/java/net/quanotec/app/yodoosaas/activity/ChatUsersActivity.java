/*
 * Splits the members of a group into two lists, those who have read a message and those who have
 * not. The intent carries the member ids in "groupUser" and the read record as text in "reasUser".
 * The current user is left out of both lists. The two counts are filled in once both adapters are
 * complete.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.ChatUserAdapter;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.User;

/**
 * 群消息的已读/未读成员: "groupUser"为群成员, "reasUser"为已读成员的记录({成员=时间, ...})
 */
public class ChatUsersActivity extends BaseActivity {

	private ListView readList;
	private ListView unreadList;
	private TextView readCountText;
	private TextView unreadCountText;
	private ChatUserAdapter readAdapter;
	private ChatUserAdapter unreadAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_users);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		readList = (ListView) findViewById(R.id.lv_read);
		unreadList = (ListView) findViewById(R.id.lv_unread);
		readCountText = (TextView) findViewById(R.id.tv_read_count);
		unreadCountText = (TextView) findViewById(R.id.tv_unread_count);
		readAdapter = new ChatUserAdapter(this);
		unreadAdapter = new ChatUserAdapter(this);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		setTitle(R.string.title_message_receipt);
		setBackTitleRes(R.string.back);
		readList.setAdapter(readAdapter);
		unreadList.setAdapter(unreadAdapter);

		List<String> readers = parseReaders(getIntentBundle().getString("reasUser"));
		ArrayList<String> members = getIntentBundle().getStringArrayList("groupUser");
		UserManager userManager = UserManager.getInstance(this);
		String myId = userManager.getCurrentUserId();
		// A missing member list leaves both lists empty and both counts at 0.
		if (members != null) {
			for (String member : members) {
				// 发送者自己不算在内
				if (member.equals(myId)) {
					continue;
				}
				User user = userManager.getUser(member);
				// Membership is decided by exact id match against the parsed reader keys.
				if (readers.contains(member)) {
					readAdapter.add(user);
				} else {
					unreadAdapter.add(user);
				}
			}
		}
		// The counts are read after the loop, so they match what each adapter holds.
		readCountText.setText(getString(R.string.lable_read_members, readAdapter.getCount()));
		unreadCountText.setText(getString(R.string.lable_unread_members, unreadAdapter.getCount()));
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
	}

	/**
	 * 取出记录中的成员id: "{chat1=1500000000000, chat2=...}"
	 */
	private static List<String> parseReaders(String value) {
		List<String> readers = new ArrayList<String>();
		// A null or empty record means nobody has read the message yet.
		if (TextUtils.isEmpty(value)) {
			return readers;
		}
		String body = value.trim();
		// The braces are removed only when both are present. A record without braces is still
		// split the same way.
		if (body.startsWith("{") && body.endsWith("}")) {
			body = body.substring(1, body.length() - 1);
		}
		for (String entry : body.split(",")) {
			// The key is the text before the first "=", trimmed. For example, "{a=1, b=2}" gives
			// "a=1" and " b=2", which yield "a" and "b". Entries with an empty key are skipped.
			String key = entry.split("=")[0].trim();
			if (!TextUtils.isEmpty(key)) {
				readers.add(key);
			}
		}
		return readers;
	}
}
