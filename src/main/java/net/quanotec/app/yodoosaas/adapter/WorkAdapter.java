/*
 * Lays out the main work screen's entries as a four-column grid. Each cell shows a name, an
 * optional icon and, for two item types, an unread marker. setItems copies the given list and
 * refreshes the grid, while setUnreadFlags only stores the flags, so they appear after the next
 * redraw. Cell width is a quarter of the screen width read from the hosting MainActivity. getView
 * pads the first and last rows with white spacers.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.MainActivity;
import net.quanotec.app.yodoosaas.entity.WorkItem;

/**
 * 
 * 工作（主界面）聚合项列表Adapter
 * 
 */
public class WorkAdapter extends BaseAdapter {
	static class WorkViewHolder {
		View lineTop;
		View lineRight;
		View viewWhiteTop;
		View viewWhiteBottom;
		TextView tvWork;
		TextView tvUnreadNumber;
		ImageView ivIcon;
	}

	private Context context;
	private List<WorkItem> items = new ArrayList<WorkItem>();

	private boolean hasUnreadMsg;//未读消息标记
	private boolean hasUnreadApproval;// 未读审批标记
	private AbsListView.LayoutParams itemLayoutParams;

	@Override
	public Object getItem(int i) {
		return getWorkItem(i);
	}

	public WorkAdapter(Context context) {
		this.context = context;
		// The context must be a MainActivity, since the cast reads its screenWidth. For example, a
		// 1080-pixel screen gives 270-pixel cells.
		int screenWidth = ((MainActivity) this.context).screenWidth;
		int width = screenWidth / 4;
		itemLayoutParams = new AbsListView.LayoutParams(width, AbsListView.LayoutParams.WRAP_CONTENT);

	}

	@Override
	public int getCount() {
		return items.size();
	}

	public WorkItem getWorkItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Copies into the adapter's own list, so later changes to the caller's list do not show here
	 * until setItems is called again.
	 */
	public void setItems(List<WorkItem> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh cell on every call and ignores convertView, so no cell carries state
		// over from another position.
		View v = View.inflate(context, R.layout.item_work_adapter, null);
		WorkViewHolder holder = new WorkViewHolder();
		holder.lineTop = v.findViewById(R.id.line_top);
		holder.viewWhiteTop = v.findViewById(R.id.view_white_top);
		holder.lineRight = v.findViewById(R.id.line_right);
		holder.tvWork = (TextView) v.findViewById(R.id.tv_work);
		holder.ivIcon = (ImageView) v.findViewById(R.id.iv_icon);
		holder.viewWhiteBottom = v.findViewById(R.id.view_white_buttom);
		holder.tvUnreadNumber = (TextView) v.findViewById(R.id.unread_msg_number);
		v.setTag(holder);
		v.setLayoutParams(itemLayoutParams);
		holder.lineTop.setVisibility(View.VISIBLE);
		boolean isRight = position % 4 == 3;
		if (isRight) {
			holder.lineRight.setVisibility(View.GONE);
		} else {
			holder.lineRight.setVisibility(View.VISIBLE);
		}
		holder.lineTop.setVisibility(View.GONE);
		holder.lineRight.setVisibility(View.GONE);
		// The spacers pad the top of the first row (positions 0 to 3) and the bottom of the last
		// row.
		holder.viewWhiteTop.setVisibility(position < 4 ? View.VISIBLE : View.GONE);// 第一行
		holder.viewWhiteBottom.setVisibility(isInLastRow(position) ? View.VISIBLE : View.GONE);
		WorkItem item = getWorkItem(position);
		holder.tvWork.setText(item.getName());
		int icon = item.getIcon();
		if (icon != 0) {
			holder.ivIcon.setVisibility(View.VISIBLE);
			holder.ivIcon.setImageResource(icon);
		} else {
			holder.ivIcon.setVisibility(View.GONE);
		}
		int type = item.getType();
		// Only these two item types switch the unread marker on or off. All other types keep the
		// layout's default visibility, since each cell is freshly inflated.
		if (type == 287) {
			holder.tvUnreadNumber.setVisibility(hasUnreadMsg ? View.VISIBLE : View.GONE);
		} else if (type == 319) {
			holder.tvUnreadNumber.setVisibility(hasUnreadApproval ? View.VISIBLE : View.GONE);
		}
		return v;
	}

	/**
	 * The row count is the item count divided by four, rounded up. With 10 items there are 3 rows,
	 * and positions 8 and 9, which are above (3-1)*4-1 = 7, count as the last row. With a single
	 * row, every position is in the last row.
	 */
	private boolean isInLastRow(int position) {
		boolean isInLastRow = false;
		int maxRow;
		if (getCount() % 4 == 0) {
			maxRow = getCount() / 4;
		} else {
			maxRow = getCount() / 4 + 1;
		}
		if (maxRow == 1) {
			isInLastRow = true;
		} else if (position > ((maxRow - 1) * 4 - 1)) {
			isInLastRow = true;

		}
		return isInLastRow;
	}

	public void setUnreadFlags(boolean hasUnreadMsg, boolean hasUnreadApproval) {
		this.hasUnreadMsg = hasUnreadMsg;
		this.hasUnreadApproval = hasUnreadApproval;
	}
}
