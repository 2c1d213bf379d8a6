/*
 * Splits a notice's recipients into unread and read tabs. The notice id comes from the intent
 * bundle under "noticeId" and is queried once. The reply is sorted by status into two lists of
 * chat ids, which fill two fragments swapped inside one container, and the tab buttons show the
 * counts.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.NoticeUser;
import net.quanotec.app.yodoosaas.fragment.NoticeBaseFragment;
import net.quanotec.app.yodoosaas.fragment.ReadedNoticeFragment;
import net.quanotec.app.yodoosaas.fragment.UnreadNoticeFragment;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class NoticeReadActivity extends BaseActivity implements View.OnClickListener,
		HttpRequest.ResponseCallback<List<NoticeUser>> {
	@ViewInject(R.id.btn_unread)
	private Button unreadButton;
	@ViewInject(R.id.btn_readed)
	private Button readedButton;

	private View selectedView;
	private NoticeBaseFragment currentFragment;
	private NoticeBaseFragment unreadFragment;
	private NoticeBaseFragment readedFragment;

	/**
	 * These list instances are handed to the fragments through setItems, then cleared and refilled
	 * in place when data arrives.
	 */
	private List<String> unreadNames = new ArrayList<String>();
	private List<String> readedNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_read);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		unreadFragment = new UnreadNoticeFragment();
		readedFragment = new ReadedNoticeFragment();
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		setTitle(R.string.title_notice);
		setBackTitleRes(R.string.back);

		// Both labels start at zero until the query answers.
		unreadButton.setText(getString(R.string.btn_notice_unread, 0));
		readedButton.setText(getString(R.string.btn_notice_readed, 0));

		// Selecting the unread tab first sets currentFragment, so onSuccess knows which fragment
		// to refresh.
		onClick(unreadButton);

		YodooApi.getInstance(self).queryNoticeUsers(getIntentBundle().getInt("noticeId"), this);
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_unread:
			// setItems runs on every tab tap, so a tab that was hidden when data arrived picks up
			// the current list here.
			switchTab(unreadFragment, v);
			unreadFragment.setItems(unreadNames);
			break;
		case R.id.btn_readed:
			switchTab(readedFragment, v);
			readedFragment.setItems(readedNames);
			break;
		}
	}

	@Override
	public void onSuccess(List<NoticeUser> users) {
		UserManager userManager = UserManager.getInstance(self);
		unreadNames.clear();
		readedNames.clear();

		for (NoticeUser noticeUser : users) {
			int status = noticeUser.getStatus();
			String id = userManager.buildChatId(noticeUser.getUserId());
			// Status 0 counts as unread, and any other value counts as read.
			if (status == 0) {
				unreadNames.add(id);
			} else {
				readedNames.add(id);
			}
		}

		int unreadCount = unreadNames.size(), readedCount = readedNames.size();

		unreadButton.setText(getString(R.string.btn_notice_unread, unreadCount));
		readedButton.setText(getString(R.string.btn_notice_readed, readedCount));

		// Only the visible fragment is refreshed. The other one receives its list when its tab is
		// tapped.
		if (currentFragment == unreadFragment) {
			unreadFragment.setItems(unreadNames);
		} else if (currentFragment == readedFragment) {
			readedFragment.setItems(readedNames);
		}

	}

	/**
	 * On failure the labels keep their zero counts and both lists stay empty.
	 */
	@Override
	public void onFailure(int errorCode, String errorMessage) {
	}

	/*
	 * Switch tab
	 */
	private void switchTab(NoticeBaseFragment fragment, View view) {
		// Nothing happens for a null, already visible or already current fragment. Each fragment
		// is added to fl_container on its first use and is afterwards only hidden or shown, so it
		// keeps its state, and the selected mark moves to the tapped button.
		if (fragment == null || fragment.isVisible() || currentFragment == fragment) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (!fragment.isAdded()) {
			ft.add(R.id.fl_container, fragment);
		}
		if (currentFragment != null) {
			ft.hide(currentFragment);
		}
		ft.show(fragment).commit();
		currentFragment = fragment;
		if (selectedView != null) {
			selectedView.setSelected(false);
		}
		view.setSelected(true);
		selectedView = view;
	}

}
