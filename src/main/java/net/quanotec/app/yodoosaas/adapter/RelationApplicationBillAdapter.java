/*
 * Shows related application bills as rows of icon, last-update time, type name and remark, reusing
 * the cash bill row layout. Each bind copies the bill's values straight into the view holder kept
 * on the row's tag.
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
import net.quanotec.app.yodoosaas.entity.RelationBaseApplicationBill;

public class RelationApplicationBillAdapter extends ArrayAdapter<RelationBaseApplicationBill> {

    public RelationApplicationBillAdapter(Context context) {
        super(context, 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BillViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_cash_bill, null);
            holder = new BillViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.type = (TextView) convertView.findViewById(R.id.tv_type);
            convertView.setTag(holder);
        }else{
            holder = (BillViewHolder) convertView.getTag();
        }
        RelationBaseApplicationBill bill  = getItem(position);
        // getIcon gives a drawable resource id, which goes straight to setImageResource.
        holder.icon.setImageResource(bill.getIcon());
        long date = bill.getUpdatedOn();
        // updatedOn is epoch milliseconds, shown to the minute with CommonConfig.minuteFormat.
        holder.time.setText(CommonConfig.minuteFormat.format(new Date(date)));
        holder.name.setText(bill.getTypeName());
        // The type view shows the bill's remark.
        holder.type.setText(bill.getRemark());
        return convertView;
    }

    static class BillViewHolder {
        ImageView icon;
        TextView time;
        TextView name;
        TextView type;
    }

}
