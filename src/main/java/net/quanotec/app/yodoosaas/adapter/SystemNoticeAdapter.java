/*
 * Fills a list with system notices, each row showing the title, the owner's remark name with the
 * creation time, and a status icon unless the notice's status is 1. Rows are reused through a
 * tagged ViewHolder, and the divider and bottom line are adjusted by position so the first and
 * last rows differ from inner rows.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.Date;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.SystemNotice;
import net.quanotec.app.yodoosaas.entity.User;

public class SystemNoticeAdapter extends ArrayAdapter<SystemNotice> {

	/**
	 * Left indent of the divider for every row except the first, read once from a dimension
	 * resource.
	 */
	private int lineMargin;

	public SystemNoticeAdapter(BaseActivity activity) {
		super(activity, 1);
		lineMargin = activity.getResources().getDimensionPixelSize(
				R.dimen.notice_item_line_margin);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SystemNoticeViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_notice, null);
			holder = new SystemNoticeViewHolder();
			holder.lineView = convertView.findViewById(R.id.view_line);
			holder.bottomLine = convertView.findViewById(R.id.line_bottom);
			holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
			holder.ownerTimeText = (TextView) convertView.findViewById(R.id.tv_owner_time);
			holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_status);
			convertView.setTag(holder);
		} else {
			holder = (SystemNoticeViewHolder) convertView.getTag();
		}

		LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) holder.lineView.getLayoutParams();
		// The first row's divider starts at the left edge; every later row's is indented by
		// lineMargin.
		if (position == 0) {
			lineParams.leftMargin = 0;
		} else {
			lineParams.leftMargin = lineMargin;
		}
		holder.lineView.setLayoutParams(lineParams);
		// Only the last row shows the bottom line; with three notices, only position 2 gets it.
		boolean lastType = (position == getCount() - 1);
		holder.bottomLine.setVisibility(lastType ? View.VISIBLE : View.GONE);

		SystemNotice notice = getItem(position);
		String title = notice.getTitle();
		UserManager userManager = UserManager.getInstance(getContext());
		User owner = userManager.getUserById(notice.getUserId());
		int status = notice.getStatus();

		holder.titleText.setText(title);
		holder.avatar.setImageResource(R.drawable.icon_notice);
		// The owner's remark name leads the line, followed by a space and the formatted time.
		StringBuffer ownerTimeBuffer = new StringBuffer(owner.getRemark()).append(" ");
		// Date(long) takes milliseconds since the epoch, so getCreateDate is read that way before
		// formatting with CommonConfig.minuteFormat.
		Date date = new Date(notice.getCreateDate());
		ownerTimeBuffer.append(CommonConfig.minuteFormat.format(date));
		holder.ownerTimeText.setText(ownerTimeBuffer);
		// Status 1 hides the status icon; any other value shows it.
		holder.statusIcon.setVisibility(status == 1 ? View.GONE : View.VISIBLE);
		return convertView;
	}

	static class SystemNoticeViewHolder {
		View lineView;
		View bottomLine;
		TextView titleText;
		TextView ownerTimeText;
		TextView statusText;
		ImageView avatar;
		ImageView statusIcon;
	}
}
