/*
 * Lists business bills as timeline rows showing a category icon and name, the last update time and
 * the remark. Each bill's type is looked up in the BillCateManager singleton to get its icon and
 * name. The connecting lines above and below each row are switched on or off by row position.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.Date;

import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.controller.BillCateManager;
import net.quanotec.app.yodoosaas.entity.BillCate;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;

public class UnsubmitedAdapter extends ArrayAdapter<BusinessBillList> {

	static class SubmitedViewHolder {
		ImageView ivIcon;
		View lineTop;
		View lineBottom;
		TextView tvDate;
		TextView tvStatus;
		TextView tvName;
		TextView tvType;
		
	}

	/**
	 * Field initializers run after the superclass constructor, so getContext already returns the
	 * passed context here.
	 */
	private int amortizeLineMargin = getContext().getResources().getDimensionPixelSize(R.dimen.amortize_line_margin);

	public UnsubmitedAdapter(Context context) {
		super(context, 1);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubmitedViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_submited, null);
			holder = new SubmitedViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.lineTop = convertView.findViewById(R.id.line_top);
			holder.lineBottom = convertView.findViewById(R.id.line_bottom);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
			convertView.setTag(holder);
		} else {
			holder = (SubmitedViewHolder) convertView.getTag();
		}
		
		// The top line is hidden on the first row, and the bottom line is shown only on the last.
		// With three rows, row 0 has no top line and only row 2 shows a bottom line.
		holder.lineTop.setVisibility(position == 0 ? View.GONE :View.VISIBLE);
		boolean isLast = position == getCount() - 1;
		holder.lineBottom.setVisibility(isLast ?   View.VISIBLE: View.GONE);
		BusinessBillList item = getItem(position);
		int type = item.getType();
		// The category is used without a null check, so each bill type must resolve to a category.
		BillCate cate = BillCateManager.getInstance(getContext()).findCate(type);
		Date updateOn = new Date(item.getUpdateOn());
		String date = CommonConfig.minuteFormat.format(updateOn);
		holder.ivIcon.setImageResource(cate.getIcon());
		holder.tvDate.setText(date);
		// The status label is hidden on every row of this list.
		holder.tvStatus.setVisibility(View.GONE);
		holder.tvName.setText(cate.getName());
		holder.tvType.setText(item.getRemark());
		return convertView;
	};
	
}
