/*
 * Lists users as rows with an avatar and the user's remark as the name, showing a top divider on
 * every row except the first and a bottom divider only on the last.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AvatarLoader;

/**
 * Description: 选择用户适配器。
 */

public class ChatUserAdapter extends ArrayAdapter<User> {

	/**
	 * The resource id is unused because getView inflates item_schedule_user itself.
	 */
	public ChatUserAdapter(Context context) {
		super(context, 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;

		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_schedule_user, null);
			vh = new ViewHolder();
			vh.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
			vh.nicknameText = (TextView) convertView.findViewById(R.id.tv_nickname);
			vh.topLine = convertView.findViewById(R.id.line);
			vh.bottomLine = convertView.findViewById(R.id.line_bottom);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		if (position == 0) {
			vh.topLine.setVisibility(View.GONE);
		} else {
			vh.topLine.setVisibility(View.VISIBLE);
		}

		if (position == getCount() - 1) {
			vh.bottomLine.setVisibility(View.VISIBLE);
		} else {
			vh.bottomLine.setVisibility(View.GONE);
		}

		User item = getItem(position);
		vh.nicknameText.setText(item.getRemark());
		// The adapter's context is cast to BaseActivity, so it must be built with such an
		// activity, or a ClassCastException is thrown here. The avatar is looked up by the user's
		// Easemob id.
		AvatarLoader.showAvatarById((BaseActivity) getContext(), item.getEasemobId(), vh.avatarView);

		return convertView;
	}

	static class ViewHolder {
		ImageView avatarView;
		TextView nicknameText;
		View topLine;
		View bottomLine;
	}

}
