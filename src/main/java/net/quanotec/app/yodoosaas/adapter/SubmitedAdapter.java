/*
 * Shows submitted bills as rows. For each BusinessBillList item it looks up the bill category by
 * type to get the icon and name, asks BillStatusManager for the approval text and color, and
 * formats the update time to the minute. The lines above and below each row depend on its
 * position: the first row has no top line and only the last row has a bottom line.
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
import net.quanotec.app.yodoosaas.controller.BillStatusManager;
import net.quanotec.app.yodoosaas.entity.BillCate;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;

public class SubmitedAdapter extends ArrayAdapter<BusinessBillList> {

    public SubmitedAdapter(Context context) {
        super(context, 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubmitedViewHolder holder;

        if (null == convertView) {
            convertView = View.inflate(getContext(), R.layout.item_submited, null);
            holder = new SubmitedViewHolder();

            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            holder.date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.type = (TextView) convertView.findViewById(R.id.tv_type);

            convertView.setTag(holder);
        } else {
            holder = (SubmitedViewHolder) convertView.getTag();
        }

        // For example, with 4 rows the top line shows on rows 1 to 3, and the bottom line shows
        // only on row 3.
        holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        holder.lineBottom.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);

        BusinessBillList item = getItem(position);

        int type = item.getType();
        int status = item.getBillApprovalStatus();

        BillStatusManager statusManager = BillStatusManager.getInstance(getContext());
        // Every item type must map to a category, because the result is dereferenced for its icon
        // and name without a check.
        BillCate cate = BillCateManager.getInstance(getContext()).findCate(type);
        // The date shown comes from getUpdateOn, read as epoch milliseconds, even though the
        // variable is named createDate.
        Date createDate = new Date(item.getUpdateOn());
        String strDate = CommonConfig.minuteFormat.format(createDate);

        holder.icon.setImageResource(cate.getIcon());
        holder.date.setText(strDate);
        // Text and color come from the same status code, so the label and its color always match.
        holder.status.setText(statusManager.getApprovalText(status));
        holder.status.setTextColor(statusManager.getApprovalColor(status));
        holder.name.setText(cate.getName());
        // The view named type shows the item's remark, not its type code.
        holder.type.setText(item.getRemark());

        return convertView;
    }

    static class SubmitedViewHolder {

        public ImageView icon;

        public View lineTop;

        public View lineBottom;

        public TextView date;

        public TextView status;

        public TextView name;

        public TextView type;
    }
}
