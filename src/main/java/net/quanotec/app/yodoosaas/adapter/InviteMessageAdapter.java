/*
 * Lists contact and group requests in a ListView and lets the user accept pending ones. getView
 * reuses rows through a ViewHolder tag and picks the button and message text from the request's
 * status; pending requests get an enabled agree button wired to acceptInvite. acceptInvite shows a
 * progress dialog, calls the chat SDK on a new thread, then returns to the UI thread to mark the
 * request AGREED, save the status through the adapter's InviteMessgeDao and disable the button, or
 * to show a failure toast. The context must be an Activity, since results are posted with
 * runOnUiThread.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.db.InviteMessgeDao;
import net.quanotec.app.yodoosaas.domain.ContactRequest;
import net.quanotec.app.yodoosaas.domain.ContactRequest.RequestStatus;
import net.quanotec.app.yodoosaas.util.AvatarLoader;

/**
 * 申请与通知adapter
 */
@SuppressLint("ShowToast")
public class InviteMessageAdapter extends ArrayAdapter<ContactRequest> {

	/**
	 * The activity given to the constructor, later cast back to Activity to post results with
	 * runOnUiThread.
	 */
	private Context context;
	private InviteMessgeDao messgeDao;

	public InviteMessageAdapter(BaseActivity activity, int textViewResourceId, List<ContactRequest> objs) {
		super(activity, textViewResourceId, objs);
		context = activity;

		// Created once per adapter and used only for the status update after a successful accept.
		messgeDao = new InviteMessgeDao(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Child views are inflated and looked up only for a new row; a recycled row carries its
		// holder in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_invite_msg, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.messageText = (TextView) convertView.findViewById(R.id.message);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.stateButton = (Button) convertView.findViewById(R.id.user_state);
			holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.ll_group);
			holder.groupNameText = (TextView) convertView.findViewById(R.id.tv_groupName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String strAdded = context.getResources().getString(R.string.Has_agreed_to_your_friend_request);
		String strAgree = context.getResources().getString(R.string.agree);
		String strAdd = context.getResources().getString(R.string.Request_to_add_you_as_a_friend);
		String strApply = context.getResources().getString(R.string.Apply_to_the_group_of);
		String strAccept = context.getResources().getString(R.string.Has_agreed_to);
		String strRefuse = context.getResources().getString(R.string.Has_refused_to);

		final ContactRequest msg = getItem(position);
		if (msg != null) {
			// 设置群组消息
			if (msg.getFromUser() != null) {
				// A request with a from-user is treated as a group request: the group area is
				// shown with getToUser as the group name.
				holder.groupLayout.setVisibility(View.VISIBLE);
				holder.groupNameText.setText(msg.getToUser());
			} else {
				holder.groupLayout.setVisibility(View.GONE);
			}
			holder.messageText.setText(msg.getRemark());
			holder.nameText.setText(msg.getRequestId());

			// 设置事件状态
			if (msg.getStatus() == RequestStatus.BEAGREED) {// 好友申请被同意
				holder.stateButton.setVisibility(View.INVISIBLE);// 不显示按钮
				holder.messageText.setText(strAdded);// 显示添加文字
			} else if (msg.getStatus() == RequestStatus.BEINVITEED || msg.getStatus() == RequestStatus.BEAPPLYED) { // 好友邀请申请等
				holder.stateButton.setVisibility(View.VISIBLE);// 显示按钮
				holder.stateButton.setEnabled(true);
				// Restores the default button look, since a recycled row may have had its
				// background removed by the AGREED or REFUSED branch.
				holder.stateButton.setBackgroundResource(android.R.drawable.btn_default);
				holder.stateButton.setText(strAgree);

				if (msg.getStatus() == RequestStatus.BEINVITEED) {// 好友邀请
					// Invitations fall back to the default text only when the remark is null,
					// while group applications below also fall back on an empty remark.
					if (msg.getRemark() == null) { // 设置默认邀请信息
						holder.messageText.setText(strAdd);
					}
				} else { // 入群申请
					if (TextUtils.isEmpty(msg.getRemark())) {
						holder.messageText.setText(strApply + msg.getToUser());
					}
				}

				// The listener is replaced on each bind so the button accepts the request
				// currently shown in this row, not one from an earlier use of the row.
				holder.stateButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// 同意该请求
						acceptInvite(holder.stateButton, msg);
					}
				});
			} else if (msg.getStatus() == RequestStatus.AGREED) {
				holder.stateButton.setVisibility(View.VISIBLE);
				holder.stateButton.setText(strAccept);
				holder.stateButton.setBackgroundDrawable(null);
				holder.stateButton.setEnabled(false);
			} else if (msg.getStatus() == RequestStatus.REFUSED) {
				holder.stateButton.setVisibility(View.VISIBLE);
				holder.stateButton.setText(strRefuse);
				holder.stateButton.setBackgroundDrawable(null);
				holder.stateButton.setEnabled(false);
			}
			AvatarLoader.showAvatarById((BaseActivity) getContext(), msg.getRequestId(), holder.avatar);
		}

		return convertView;
	}

	/**
	 * 同意接受请求
	 * 
	 * @param stateButton
	 * @param msg
	 */
	private void acceptInvite(final Button stateButton, final ContactRequest msg) {
		final ProgressDialog pd = new ProgressDialog(context);
		String stri = context.getResources().getString(R.string.Are_agree_with);
		final String strAgreed = context.getResources().getString(R.string.Has_agreed_to);
		final String strfailed = context.getResources().getString(R.string.Agree_with_failure);
		pd.setMessage(stri);
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		// The SDK calls run on a separate thread; every UI change is posted back through
		// runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					// No from-user means a friend invitation, accepted by request id; otherwise a
					// group application, accepted for the request id and the from-user.
					if (msg.getFromUser() == null) {
						// 调用sdk的同意方法
						EMChatManager.getInstance().acceptInvitation(msg.getRequestId());
					} else {
						EMGroupManager.getInstance().acceptApplication(msg.getRequestId(), msg.getFromUser());
					}
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							stateButton.setText(strAgreed);
							msg.setStatus(RequestStatus.AGREED);
							// 更新db
							ContentValues values = new ContentValues();
							// The enum ordinal is what gets stored, so reordering RequestStatus
							// would change the meaning of saved rows.
							values.put("status", msg.getStatus().ordinal());
							messgeDao.updateInviteMessage(msg.getRequestType(), values);
							stateButton.setBackgroundDrawable(null);
							stateButton.setEnabled(false);

						}
					});
				} catch (final Exception e) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							// Duration 1 is the value of Toast.LENGTH_LONG; the exception message
							// is appended to the failure text.
							Toast.makeText(context, strfailed + e.getMessage(), 1).show();
						}
					});

				}

			}
		}).start();
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView nameText;
		TextView messageText;
		Button stateButton;
		LinearLayout groupLayout;
		TextView groupNameText;
	}
}
