/*
 * Shows one system notice taken from the intent bundle under "notice": its title, author and time,
 * read status, HTML body with images and links, audience range and attachment rows. After binding,
 * initListener asks the server for the notice's recipients, and the callback stores them in
 * noticeUsers. That list decides whether the right image button is visible, and tapping the button
 * requests a work group for the notice and opens its group chat through onSuccess. Tapping the
 * status text opens NoticeReadActivity with the notice id.
 */
package net.quanotec.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.yodoo.fkb.brcc.android.R;

import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.api.BaseHttpApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.controller.AffairsController;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.AppFile;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.NoticeUser;
import net.quanotec.app.yodoosaas.entity.SystemNotice;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.html.HtmlImageEncoder;
import net.quanotec.app.yodoosaas.html.HtmlImageGetter;
import net.quanotec.app.yodoosaas.util.CacheCleaner;
import net.quanotec.app.yodoosaas.util.ChatLauncher;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class NoticeDetailActivity extends BaseActivity implements View.OnClickListener,
		HttpRequest.ResponseCallback<Group> {

	@ViewInject(R.id.tv_title)
	private TextView titleView;
	@ViewInject(R.id.tv_owner_time)
	private TextView ownerTimeView;
	@ViewInject(R.id.tv_status)
	private TextView statusView;
	@ViewInject(R.id.tv_content)
	private TextView contentView;
	@ViewInject(R.id.tv_range)
	private TextView rangeView;
	@ViewInject(R.id.ll_enclosure)
	private LinearLayout enclosureLayout;

	private SystemNotice notice;
	private List<NoticeUser> noticeUsers;

	/**
	 * Stores the recipients for onRightIbClick and sets the right button's visibility. The flag
	 * stays true, which hides the button, for an empty list or for a single recipient who is both
	 * the sender and the current user. Every other case shows the button. Example: two recipients
	 * give false, so the button is VISIBLE.
	 */
	private BaseHttpApi.ResultCallback<List<NoticeUser>> userListCallback = new BaseHttpApi.ResultCallback<List<NoticeUser>>() {
		@Override
		public void onSuccess(List<NoticeUser> users) {
			noticeUsers = users;
			int currentUserId = UserManager.getInstance(self).getCurrentUser().getId();
			boolean showRightBtn = true;
			if (users.isEmpty()) {
				showRightBtn = true;
			} else {
				if (users.size() == 1) {
					if (currentUserId == notice.getUserId() && currentUserId == users.get(0).getUserId()) {
						showRightBtn = true;
					} else {
						showRightBtn = false;
					}
				} else {
					showRightBtn = false;
				}
			}
			// The flag is inverted here: true maps to GONE, false to VISIBLE.
			getRightImageButton().setVisibility(showRightBtn ? View.GONE : View.VISIBLE);
		}

		@Override
		public void onFailure(int errorCode, String errorMessage) {
			showToast(R.string.toast_notice_user_get_failure);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		setTitle(R.string.title_notice_detail);
		setBackTitleRes(R.string.back);
		getRightImageButton().setVisibility(View.GONE);
		getRightImageButton().setImageResource(R.drawable.draw_start_chat_white);

		// A missing notice closes the screen before any field is dereferenced, so the recipient
		// query is never sent either.
		notice = (SystemNotice) getIntentBundle().getSerializable("notice");
		if (notice == null) {
			finish();
			return;
		}

		Date date = new Date(notice.getCreateDate());

		titleView.setText(notice.getTitle());

		User user = UserManager.getInstance(self).getUserById(notice.getUserId());
		// The owner line is the sender's remark, a space, then the creation time formatted to the
		// minute by CommonConfig.minuteFormat.
		StringBuffer ownerTimeBuffer = new StringBuffer(user.getRemark()).append(" ").append(
				CommonConfig.minuteFormat.format(date));
		ownerTimeView.setText(ownerTimeBuffer);

		// The value comes from getUnreadUsers. Any non-zero count is formatted into the count
		// label, and zero shows the "all read" text instead.
		int readCount = notice.getUnreadUsers();
		String allReadText = getString(R.string.btn_notice_all_read);
		statusView.setText(readCount != 0 ? getString(R.string.lable_readed_count, readCount) : allReadText);

		// Images in the body are encoded before Html.fromHtml runs, and the image getter is bound
		// to contentView. LinkMovementMethod is what makes links in the rendered text respond to
		// taps.
		String content = HtmlImageEncoder.encodeImages(notice.getContent());
		HtmlImageGetter imgGetter = new HtmlImageGetter(this, contentView);
		contentView.setText(Html.fromHtml(content, imgGetter, null));
		contentView.setMovementMethod(LinkMovementMethod.getInstance());

		String range = notice.getDepartments();
		boolean isAllUser = notice.isAllUser();
		// A notice for all users shows the current user's organisation name, and any other notice
		// shows its departments string.
		rangeView.setText(getString(R.string.lable_notice_range,
				isAllUser ? UserManager.getInstance(self).getCurrentUser().getOrgName() : range));

		List<AppFile> enclosures = notice.getFileList();
		addEnclosures(enclosureLayout, enclosures);

		// This call is asynchronous, so noticeUsers stays null until it succeeds; onRightIbClick
		// checks for that.
		YodooApi.getInstance(self).queryNoticeUsers(notice.getId(), userListCallback);
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		statusView.setOnClickListener(this);
	}

	@Override
	public void onRightIbClick(View btn_right) {
		super.onRightIbClick(btn_right);
		// Without a loaded recipient list there is no chat partner to check, so the tap only shows
		// the failure toast.
		if (noticeUsers == null || noticeUsers.isEmpty()) {
			showToast(R.string.toast_notice_user_get_failure);
			return;
		}

		int size = noticeUsers.size();
		int senderId = notice.getUserId();
		UserManager userManager = UserManager.getInstance(self);
		int currentUserId = userManager.getCurrentUser().getId();
		boolean isSender = currentUserId == senderId;

		boolean showChatBtn = false;
		String chatId = null;
		// With one recipient, the sender chats with that recipient and anyone else chats with the
		// sender. With two, chatId ends up as the last listed user who is not the current user,
		// and it counts only if the sender is in the list. Example: sender 5, current user 7,
		// users [5, 7] gives chatId for 5 and containsSender true.
		if (size == 1) {
			showChatBtn = true;
			if (isSender) {
				/* Current user sent the notice: chat with its recipient */
				chatId = userManager.buildChatId(noticeUsers.get(0).getUserId());
			} else {
				/* Chat with the sender */
				chatId = userManager.buildChatId(senderId);
			}
		} else if (size == 2) {
			boolean containsSender = false;
			for (NoticeUser noticeUser : noticeUsers) {
				int userId = noticeUser.getUserId();
				if (userId == senderId) {
					containsSender = true;
				}
				if (userId == currentUserId) {
					continue;
				}
				chatId = userManager.buildChatId(userId);
			}
			showChatBtn = containsSender;
		}

		// A resolved partner whose status is -1 stops the flow with a toast. Every other path
		// sends the same createWorkGroup request for the notice, and chatId is used only for this
		// status check.
		if (showChatBtn && !TextUtils.isEmpty(chatId)) {
			User chatUser = userManager.getUser(chatId);
			if (chatUser.getStatus() == -1) {
				showToast(R.string.toast_user_not_org_user);
				return;
			} else {
				showProgress(self, R.string.Is_sending_a_request).show();
				YodooApi.getInstance(this).createWorkGroup(AffairsController.AffairsType.Notice,
						notice.getId(), this);
			}
		} else {
			showProgress(self, R.string.Is_sending_a_request).show();
			YodooApi.getInstance(this).createWorkGroup(AffairsController.AffairsType.Notice,
					notice.getId(), this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_status:
				Bundle bundle = new Bundle();
				bundle.putInt("noticeId", notice.getId());
				openActivity(NoticeReadActivity.class, bundle);
				break;

		}
	}

	@Override
	public void onSuccess(Group group) {
		dismissProgress();
		Bundle bundle = new Bundle();
		bundle.putSerializable("object", group);
		ChatLauncher.startChat(self, bundle, group.getEasemobId(), EMMessage.ChatType.GroupChat);
	}

	@Override
	public void onFailure(int errorCode, String errorMsg) {
		// Only the progress dialog is closed; no message is shown.
		dismissProgress();
	}

	/*
	 * Add enclosures
	 */
	@SuppressLint("InflateParams")
	private void addEnclosures(LinearLayout enclosureLayout, List<AppFile> fileList) {
		// Clearing first means a second call replaces the rows instead of duplicating them, and a
		// null list leaves the section empty. Each row's icon is chosen from the file name, and
		// tapping a row opens EnclosurePreviewActivity with "fileName" and the URL under
		// "enclosure".
		enclosureLayout.removeAllViews();
		if (fileList != null) {
			LayoutInflater inflater = LayoutInflater.from(self);
			for (int i = 0; i < fileList.size(); i++) {
				AppFile f = fileList.get(i);
				final String fileName = f.getFilename();
				final String fileUrl = f.getUrl();
				View view = inflater.inflate(R.layout.item_notice_enclosure, null);
				ImageView icon = (ImageView) view.findViewById(R.id.iv_icon);
				TextView name = (TextView) view.findViewById(R.id.tv_name);
				icon.setImageResource(CacheCleaner.getFileIconRes(fileName));
				name.setText(fileName);
				enclosureLayout.addView(view);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Bundle b = new Bundle();
						b.putString("fileName", fileName);
						b.putString("enclosure", fileUrl);
						openActivity(EnclosurePreviewActivity.class, b);
					}
				});
			}
		}
	}

}
