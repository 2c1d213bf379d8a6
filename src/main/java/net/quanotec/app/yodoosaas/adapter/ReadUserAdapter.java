/*
 * Shows the users who have read a notice as grid cells, each with an avatar and the remark name
 * looked up from the user id held as the item. Every cell gets the same fixed width, one sixth of
 * the screen width.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AvatarLoader;

/**
 * 通知已读人员列表适配器
 */
public class ReadUserAdapter extends ArrayAdapter<String> {

	private LayoutInflater inflater;
	private AbsListView.LayoutParams itemParams;
	private BaseActivity activity;

	public ReadUserAdapter(BaseActivity activity) {
		super(activity, -1);
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		// On a 1080-pixel-wide screen each cell is 180 pixels wide, with its height wrapping the
		// content.
		int gridWidth = activity.screenWidth / 6;
		itemParams = new AbsListView.LayoutParams(gridWidth, AbsListView.LayoutParams.WRAP_CONTENT);
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call and convertView is not reused, which the ViewHolder
		// lint suppression covers.
		convertView = inflater.inflate(R.layout.item_notice_read, null);
		ReadUserViewHolder holder = new ReadUserViewHolder();
		holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
		holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
		convertView.setTag(holder);
		String userId = getItem(position);

		// The item string is a user id, resolved through UserManager to get the displayed remark
		// name.
		User user = UserManager.getInstance(getContext()).getUser(userId);
		AvatarLoader.showAvatarById(activity, userId, holder.icon);
		holder.nameText.setText(user.getRemark());
		convertView.setLayoutParams(itemParams);
		return convertView;
	}

	static class ReadUserViewHolder {
		ImageView icon;
		TextView nameText; // 姓名
	}
}
