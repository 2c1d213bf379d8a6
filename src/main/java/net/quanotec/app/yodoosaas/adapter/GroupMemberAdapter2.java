/*
 * Lays out a group's member avatars as square grid cells followed by action tiles that depend on
 * who is viewing. With no group one add tile follows the members; for the group owner an add tile
 * and then a delete tile follow them; for anyone else only an add tile does, and getCount and
 * getView must agree on these positions. editMode, set from outside, turns member taps into
 * removal requests sent through GroupManager, whose success path refreshes the host; that path and
 * the owner's long press cast the host to GroupSetActivity, so the adapter must run inside one.
 * Outside edit mode a member tap opens that member's profile.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.util.NetUtils;
import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.DeleteMemberActivity;
import net.quanotec.app.yodoosaas.activity.DialogActivity;
import net.quanotec.app.yodoosaas.activity.GroupSetActivity;
import net.quanotec.app.yodoosaas.activity.UserInfoActivity;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.db.GroupManager;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AvatarLoader;
import net.quanotec.app.yodoosaas.util.ContactPicker;

/**
 * 群成员头像网格展示
 */
public class GroupMemberAdapter2 extends ArrayAdapter<String> {

	private BaseActivity activity;
	private User currentUser;
	private Group group;
	private Resources resources;
	private int itemWidth, itemLayout;

	/**
	 * Read on every getView: true hides both action tiles and shows delete badges; a successful
	 * removal sets it back to false, but this adapter does not call notifyDataSetChanged
	 * afterwards.
	 */
	public boolean editMode;

	public GroupMemberAdapter2(BaseActivity activity, int itemLayout,
			List<String> items, Group group, int columns) {
		super(activity, itemLayout, items);
		this.activity = activity;
		this.group = group;
		this.itemLayout = itemLayout;

		editMode = false;

		resources = getContext().getResources();
		currentUser = UserManager.getInstance(this.activity).getCurrentUser();

		// 设置的间隔值
		int horizontalPadding = resources
				.getDimensionPixelSize(R.dimen.verticalSpacing);
		// Same square-cell split as the avatar grid: screen width minus (columns + 1) paddings,
		// divided by columns.
		itemWidth = (this.activity.screenWidth - horizontalPadding
				* (columns + 1))
				/ columns;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MemberViewHolder holder = new MemberViewHolder();
		// A new view is inflated on every call, so convertView and the holder tag are not reused.
		convertView = View.inflate(activity, itemLayout, null);

		holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
		holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
		holder.deleteBadge = (ImageView) convertView
				.findViewById(R.id.badge_delete);
		convertView.setTag(holder);

		LinearLayout avatarItem = (LinearLayout) convertView
				.findViewById(R.id.button_avatar);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				itemWidth, itemWidth);
		holder.avatar.setLayoutParams(params); // 这里设置显示的大小

		// For a new group the last cell is the add tile and every earlier cell is a member.
		if (group == null) { // 新建群组
			if (position == getCount() - 1) {
				holder.avatar.setImageResource(R.drawable.btn_add_user);
				holder.nameView.setVisibility(View.INVISIBLE);
				avatarItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sends the id just before the add tile, which is the last member, in both
						// id arrays, with request code 0x3f.
						ContactPicker.startChooseWithChecked(activity, null,
								new String[] { getItem(position - 1) }, null,
								new String[] { getItem(position - 1) }, 0x3f);
					}
				});
			} else {
				String easemobId = getItem(position);
				final User user = UserManager.getInstance(activity).getUser(
						easemobId);
				convertView.setVisibility(View.VISIBLE);
				avatarItem.setVisibility(View.VISIBLE);
				AvatarLoader.showUserAvatar(activity, user, holder.avatar);
				holder.avatar.setClickable(false);
				holder.nameView.setVisibility(View.VISIBLE);
				holder.nameView.setText(user.getRemark());
				final String name = easemobId;
				avatarItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A status of -1 keeps the profile closed and shows a toast instead.
						if (user.getStatus() == -1) {
							activity.showToast(R.string.toast_user_not_org_user);
						} else {
							Bundle args = new Bundle();
							args.putString("easemobId", name);
							activity.openActivity(UserInfoActivity.class, args);
						}
					}
				});
			}
		} else if (group.getOwnerId() == currentUser.getId()
				&& position == getCount() - 1) { // 群主删除群成员
			// Owner's last cell is the delete tile, e.g. an owner with 3 members gets count 5,
			// positions 0 to 2 as members, 3 as add and 4 as delete.
			holder.avatar.setImageResource(R.drawable.btn_delete_user);
			holder.nameView.setVisibility(View.INVISIBLE);
			// INVISIBLE keeps the cell's space, so hiding the tile in edit mode does not shift any
			// member position.
			if (editMode) {
				convertView.setVisibility(View.INVISIBLE);
			} else {
				convertView.setVisibility(View.VISIBLE);
				holder.deleteBadge.setVisibility(View.INVISIBLE);
			}
			avatarItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends every member id held by the group, not just the cells shown, under the
					// key newmembers, with request code 255.
					List<String> deleteList = group.getUserIms();
					Bundle args = new Bundle();
					args.putStringArray("newmembers", deleteList
							.toArray(new String[deleteList.size()]));
					args.putString("title",
							resString(R.string.title_delete_group_member));
					activity.openActivity(DeleteMemberActivity.class, args,
							255);
				}
			});
		} else if ((group.getOwnerId() == currentUser.getId() && position == getCount() - 2)
				|| (group.getOwnerId() != currentUser.getId() && position == getCount() - 1)) { // 添加群成员
			// The add tile sits just before the delete tile for the owner (count - 2) and last for
			// anyone else, e.g. a non-owner with 3 members gets count 4 and the add tile at
			// position 3.
			holder.avatar.setImageResource(R.drawable.btn_add_user);
			holder.nameView.setVisibility(View.INVISIBLE);
			if (editMode) {
				convertView.setVisibility(View.INVISIBLE);
			} else {
				convertView.setVisibility(View.VISIBLE);
				holder.deleteBadge.setVisibility(View.INVISIBLE);
			}
			avatarItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String gid = group.getEasemobId();
					// The picker receives the group's id and request code 0x3f.
					ContactPicker.startChooseColleagues(activity, gid, 0x3f);
				}
			});
		} else {
			// Every action tile index is at or past the member count, so in this branch position
			// is always a valid item index.
			final String easemobId = getItem(position);
			final User member = UserManager.getInstance(activity).getUser(
					easemobId);
			convertView.setVisibility(View.VISIBLE);
			avatarItem.setVisibility(View.VISIBLE);

			AvatarLoader.showUserAvatar(activity, member, holder.avatar);
			holder.avatar.setClickable(false);
			holder.nameView.setVisibility(View.VISIBLE);
			// The name comes from a second lookup of the same id rather than from member.
			holder.nameView.setText(UserManager.getInstance(activity)
					.getUser(easemobId).getRemark());

			// The badge is set both ways so each cell matches the current editMode.
			if (editMode) {
				holder.deleteBadge.setVisibility(View.VISIBLE);
			} else {
				holder.deleteBadge.setVisibility(View.INVISIBLE);
			}

			final String notSelfMessage = resString(R.string.not_delete_myself);
			final String confirmMessage = resString(R.string.confirm_the_members);

			avatarItem.setOnClickListener(new View.OnClickListener() {

				// Built once per member listener: success hides progress, leaves edit mode and
				// hands the updated group to the host; failure only hides progress, so edit mode
				// stays on.
				HttpRequest.ResponseCallback<Group> callback = new HttpRequest.ResponseCallback<Group>() {
					@Override
					public void onSuccess(Group data) {
						activity.dismissProgress();
						editMode = false;
						((GroupSetActivity) activity).refreshGroupInfo(data);
					}

					@Override
					public void onFailure(int status, String err) {
						activity.dismissProgress();
					}
				};

				@Override
				public void onClick(View v) {
					if (editMode) {
						// Members cannot remove themselves; a dialog shows the message instead.
						if (currentUser.getEasemobId().equals(easemobId)) {
							activity.startActivity(new Intent(activity,
									DialogActivity.class).putExtra(
									DialogActivity.DialogExtraKeys.CONTENT,
									notSelfMessage));
						} else {
							// Removal needs a network; without one only a toast appears and no
							// request is sent.
							if (!NetUtils.hasNetwork(getContext()))
								activity.showToast(R.string.network_unavailable);
							else
								removeMember(easemobId);
						}
					} else {
						if (member.getStatus() == -1) {
							activity.showToast(R.string.toast_user_not_org_user);
						} else {
							Bundle args = new Bundle();
							args.putString("easemobId", easemobId);
							activity.openActivity(UserInfoActivity.class, args);
						}
					}
				}

				/**
				 * 删除人
				 */
				protected void removeMember(String userName) {
					// Progress is shown before the request so either callback path has a dialog to
					// dismiss.
					activity.showProgress(getContext(), R.string.Are_removed)
							.show();
					GroupManager.getInstance(activity).removeMember(
							group.getEasemobId(), userName, callback);
				}
			});

			avatarItem.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Long press on yourself is consumed with no action; on another member the
					// owner gets an action dialog under request code 4 and the id is stored in the
					// host's extraText; for non-owners false is returned, leaving the press
					// unhandled.
					boolean consumed = true;
					if (!currentUser.getEasemobId().equals(easemobId)) {
						if (group.getOwnerId() == currentUser.getId()) {
							Intent intent = new Intent(getContext(),
									DialogActivity.class);
							intent.putExtra(
									DialogActivity.DialogExtraKeys.CONTENT,
									easemobId);
							intent.putExtra(
									DialogActivity.DialogExtraKeys.SHOW_ACTIONS,
									true);
							activity.startActivityForResult(intent, 4);
							((GroupSetActivity) activity).extraText = easemobId;
						} else {
							consumed = false;
						}
					}
					return consumed;
				}
			});
		}
		return convertView;
	}

	private String resString(int strId) {
		return resources.getString(strId);
	}

	@Override
	public int getCount() {
		int size;
		if (group == null) {
			size = super.getCount() + 1;
		} else {
			// The current user's id is taken here and compared with the group's owner id to choose
			// between one and two action tiles.
			int ownerId = currentUser.getId();
			if (group.getOwnerId() != ownerId) {
				// Member count plus one add tile; a new group with no members still reports 1.
				size = super.getCount() + 1;
			} else {
				size = super.getCount() + 2;
			}
		}
		return size;
	}

	private static class MemberViewHolder {
		ImageView avatar;
		ImageView deleteBadge;
		TextView nameView;
	}

}
