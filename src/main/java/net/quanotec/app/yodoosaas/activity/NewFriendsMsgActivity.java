/*
 * Lists the stored contact invitation messages, loaded from InviteMessgeDao, in a ListView through
 * InviteMessageAdapter. While setting up, it also sets to 0 the userId of the "item_new_friends"
 * entry in the application's Easemob user map.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.adapter.InviteMessageAdapter;
import net.quanotec.app.yodoosaas.db.InviteMessgeDao;
import net.quanotec.app.yodoosaas.domain.ContactRequest;
import net.quanotec.app.yodoosaas.domain.EasemobUser;

/**
 * 新的朋友 申请与通知
 */
public class NewFriendsMsgActivity extends BaseActivity {
	private ListView friendsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends_msg);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		friendsList = (ListView) findViewById(R.id.list);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		setTitle(R.string.Application_and_notify);
		// 设置adapter
		InviteMessgeDao dao = new InviteMessgeDao(this);
		// The messages are read once when the screen is set up, so the list does not update while
		// the screen stays open.
		List<ContactRequest> msgs = dao.loadInviteMessages();
		InviteMessageAdapter adapter = new InviteMessageAdapter(this, 1, msgs);
		friendsList.setAdapter(adapter);
		((EasemobUser) YodooApplication.getInstance().getEasemobUsers().get("item_new_friends"))
				.setUserId(0);
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
	}
}
