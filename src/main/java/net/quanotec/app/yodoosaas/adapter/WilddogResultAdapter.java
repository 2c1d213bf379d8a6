/*
 * Shows result entries in the work-message row layout, with an icon picked by category, content
 * text chosen by a network setting, and the send date placed in the nickname slot. The time column
 * is always hidden and the unread badge always invisible. Row views are recycled through a holder
 * kept in the view tag, so every field is set on each call.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.controller.WorkMessageManager2;
import net.quanotec.app.yodoosaas.entity.WilddogResult;
import net.quanotec.app.yodoosaas.util.NetworkUtil;

/**
 * Wilddog 结果列表
 *
 *
 */
public class WilddogResultAdapter extends ArrayAdapter<WilddogResult> {

	private BaseActivity activity;

	public WilddogResultAdapter(BaseActivity activity) {
		// The layout id given to the superclass does not shape rows; getView inflates its own
		// layout.
		super(activity, 1);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ResultViewHolder holder;
		int size = getCount();
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_work_message, null);
			holder = new ResultViewHolder();
			holder.line = convertView.findViewById(R.id.line);
			holder.topLine = convertView.findViewById(R.id.line_top);
			holder.bottomLine = convertView.findViewById(R.id.line_bottom);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.nicknameView = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
			holder.unreadBadge = convertView.findViewById(R.id.unread_msg_number);
			convertView.setTag(holder);
		} else {
			holder = (ResultViewHolder) convertView.getTag();
		}

		// A single row shows both top and bottom lines and no middle line; in longer lists the
		// middle line separates every row after the first.
		holder.line.setVisibility(position != 0 ? View.VISIBLE : View.GONE);
		holder.topLine.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		holder.bottomLine.setVisibility(position == size - 1 ? View.VISIBLE : View.GONE);
		WilddogResult result = getItem(position);

		WorkMessageManager2 mgr = WorkMessageManager2.getInstance(activity);

		int category = result.getCategory();
		holder.avatar.setImageResource(mgr.getIconRes(category));
		// NetworkUtil.useTempContent decides which of the result's two content fields is shown.
		boolean temp = NetworkUtil.useTempContent(activity);
		holder.contentView.setText(temp ? result.getContentTemp() : result.getContent());
		// Reset on every call because a recycled row may come from an adapter state that showed
		// it.
		holder.unreadBadge.setVisibility(View.INVISIBLE);
		String sendDate = result.getSendDate();
		// An empty or null date clears the text, so a recycled row does not keep an earlier date.
		if (TextUtils.isEmpty(sendDate)) {
			holder.nicknameView.setText(null);
		} else {
			holder.nicknameView.setText(sendDate);
		}
		holder.timeView.setVisibility(View.GONE);
		return convertView;
	}

	static class ResultViewHolder {
		View line;
		View topLine;
		View bottomLine;
		View unreadBadge;
		ImageView avatar;
		TextView nicknameView;
		TextView timeView;
		TextView contentView;
	}

}
