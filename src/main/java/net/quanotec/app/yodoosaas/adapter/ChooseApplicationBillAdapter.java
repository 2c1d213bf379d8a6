/*
 * Lists application bills as rows with a category icon, update time, type name and remark. Rows
 * are recycled through a ViewHolder kept in each row's tag. Divider lines are set per position, so
 * the first row hides its top line and only the last row shows a bottom line. Tapping a row stores
 * its position in selectedPosition and redraws the list, while every row keeps its checkbox
 * hidden.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.Date;

import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.controller.BillCateManager;
import net.quanotec.app.yodoosaas.entity.BillCate;
import net.quanotec.app.yodoosaas.entity.RelationApplicationBill;

public class ChooseApplicationBillAdapter extends ArrayAdapter<RelationApplicationBill> {

    /**
     * Index of the last tapped row; -1 means no row has been tapped yet.
     */
    private int selectedPosition = -1;

    public ChooseApplicationBillAdapter(Context context) {
        // getView is overridden and inflates its own layout, so the layout id given to the
        // superclass is not used for rows.
        super(context, 1);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_choose_application_bill, null);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.remarkText = (TextView) convertView.findViewById(R.id.tv_remark);
            holder.checkBox = (CheckedTextView) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        // With 3 rows, positions 0 and 1 hide the bottom line and position 2 shows it, so the list
        // ends with a single closing line.
        boolean lastItem = position == getCount() - 1;
        holder.lineBottom.setVisibility(lastItem ? View.VISIBLE : View.GONE);

        RelationApplicationBill item = getItem(position);
        int type = item.getType();
        // findCate may return no category for an unknown bill type; the row then shows no icon.
        BillCate cate = BillCateManager.getInstance(getContext()).findCate(type);
        if (cate != null)
            holder.iconView.setImageResource(cate.getIcon());
        else
            holder.iconView.setImageDrawable(null);
        // updateOn is read by Date as epoch milliseconds and printed with the shared minute
        // format.
        holder.timeText.setText(CommonConfig.minuteFormat.format(new Date(item.getUpdateOn())));
        holder.nameText.setText(item.getTypeName());
        // The remark is text and is shown as it is; a null remark leaves the view blank.
        holder.remarkText.setText(item.getRemark());
        holder.checkBox.setVisibility(View.GONE);

        // The listener is set again on each bind so a recycled row reports the position it shows
        // now, not the one it was first created for.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {

        ImageView iconView;
        View lineTop, lineBottom;
        TextView timeText;
        TextView nameText;
        TextView remarkText;
        CheckedTextView checkBox;
    }

}
