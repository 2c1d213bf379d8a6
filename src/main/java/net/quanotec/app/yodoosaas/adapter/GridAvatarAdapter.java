/*
 * Shows a grid of user avatars for a list of user ids, ending with an add tile that opens a
 * contact picker while the grid is unlocked and holds no more than maxVisible ids. getCount
 * decides how many cells exist, and getView repeats the same locked, empty and maxVisible tests to
 * decide whether a cell is the add tile or a member, so the two must change together. Tapping a
 * member removes its id from the list and redraws the grid. The picker is started with requestCode
 * so the activity can match its result.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AvatarLoader;
import net.quanotec.app.yodoosaas.util.ContactPicker;

/**
 * 网格形式显示头像或加号图标
 */
public class GridAvatarAdapter extends ArrayAdapter<String> {

	private BaseActivity activity;
	private Resources resources;
	private User currentUser;
	private int itemWidth;
	private int itemLayout;
	/**
	 * This is the same list reference handed to the superclass, so removing an id here also
	 * changes what getItem and super.getCount see.
	 */
	private List<String> items; // 传入用户列表集合
	public final int requestCode;
	/**
	 * Largest id count that still gets a trailing add tile; above it every cell is a member.
	 */
	private int maxVisible = 4;
	private boolean locked; // 禁用列表，可在外部手动调用setLocked控制禁用

	public boolean editMode;

	public GridAvatarAdapter(BaseActivity activity, int itemLayout,
			List<String> items, int columns, int maxVisible, int requestCode) {
		super(activity, itemLayout, items);
		this.activity = activity;
		this.itemLayout = itemLayout;

		editMode = false;

		resources = getContext().getResources();
		currentUser = UserManager.getInstance(this.activity).getCurrentUser();

		// 设置的间隔值
		int horizontalPadding = resources
				.getDimensionPixelSize(R.dimen.verticalSpacing);
		// Splits the screen into equal square cells with padding on both outer edges and between
		// columns, e.g. width 1080, padding 20 and 4 columns give (1080 - 20 * 5) / 4 = 245 px.
		itemWidth = (this.activity.screenWidth - horizontalPadding
				* (columns + 1))
				/ columns;

		this.items = items;
		this.requestCode = requestCode;
		this.maxVisible = maxVisible;

		locked = false;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AvatarViewHolder holder = new AvatarViewHolder();
		// A new view is inflated on every call and convertView is ignored, so the holder stored as
		// tag is never read back.
		convertView = View.inflate(activity, itemLayout, null);

		holder.avatar = (ImageView) convertView
				.findViewById(R.id.iv_user_avatar);
		holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
		holder.deleteBadge = (ImageView) convertView
				.findViewById(R.id.badge_delete);
		convertView.setTag(holder);

		LinearLayout avatarItem = (LinearLayout) convertView
				.findViewById(R.id.button_avatar);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				itemWidth, itemWidth);

		holder.avatar.setLayoutParams(params); // 这里设置显示的大小

		// A locked grid disables the tap target as well as dropping the add tile.
		avatarItem.setEnabled(!locked);

		// Unlocked and empty: getCount reports a single cell, and it becomes the add tile; the
		// picker gets no ids to pass in.
		if (!locked && (items == null || items.size() == 0)) {
			holder.avatar.setImageResource(R.drawable.ic_work_add);
			holder.nameView.setVisibility(View.INVISIBLE);
			avatarItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ContactPicker.startChooseColleagues(activity, 0, null, true, true,
							null, new String[0], requestCode);
				}
			});
		} else {// 当已有列表时
			// With 3 ids and maxVisible 4, getCount is 4 and position 3 is the add tile; with 5
			// ids there is no add tile and all five cells are members.
			if (!locked && items.size() <= maxVisible) {
				if (!locked && position == getCount() - 1) // 最后一位设为加号
				{

					holder.avatar.setImageResource(R.drawable.ic_work_add);
					holder.nameView.setVisibility(View.INVISIBLE);
					avatarItem.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The ids already in the grid are passed to the picker as an array.
							ContactPicker.startChooseSingle(
									activity,
									true,
									items.toArray(new String[items.size()]),
									requestCode);
						}
					});
				} else {

					final String id = getItem(position);

					final User user = UserManager.getInstance(activity)
							.getUser(id);
					convertView.setVisibility(View.VISIBLE);

					avatarItem.setVisibility(View.VISIBLE);

					AvatarLoader.showUserAvatar(activity, user, holder.avatar);
					holder.avatar.setClickable(false);
					holder.nameView.setVisibility(View.VISIBLE);
					holder.nameView.setText(user.getRemark());

					avatarItem.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Removal is by value, so with duplicate ids only the first match
							// goes; the redraw recomputes the count and whether the add tile
							// returns.
							items.remove(id);
							notifyDataSetChanged();
						}
					});
				}
			} else {
				final String id = getItem(position);

				final User user = UserManager.getInstance(activity)
						.getUser(id);
				convertView.setVisibility(View.VISIBLE);

				avatarItem.setVisibility(View.VISIBLE);

				AvatarLoader.showUserAvatar(activity, user, holder.avatar);
				holder.avatar.setClickable(false);
				holder.nameView.setVisibility(View.VISIBLE);
				holder.nameView.setText(user.getRemark());

				avatarItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						items.remove(id);
						notifyDataSetChanged();
					}
				});
			}
		}

		return convertView;
	}

	@Override
	public int getCount() {
		// Mirrors getView: one extra cell for the add tile when unlocked and empty or when the
		// list is at most maxVisible long, otherwise exactly one cell per id.
		int size;
		if (!locked && (items == null || items.size() == 0)) {
			size = super.getCount() + 1;
		} else {
			if (!locked && items.size() <= maxVisible) {
				size = items.size() + 1;
			} else {
				size = items.size();
			}

		}

		return size;
	}

	/**
	 * 禁用最后一位是加号的状态，配置为只读（列表），不可添加
	 */
	public void setLocked(boolean locked) {
		// Only stores the flag; cells already on screen keep their state until the list is
		// redrawn.
		this.locked = locked;
	}

	private static class AvatarViewHolder {
		ImageView avatar;
		ImageView deleteBadge;
		TextView nameView;
	}

}
