/*
 * Lists daily-expense application bills for picking one, with a checked mark on the chosen row. A
 * preset choice is given as a uuid through setSelectedUuid. add and addAll turn it into
 * selectedPosition by scanning the list after each insert, so the uuid must be set before items
 * are added. Tapping a row moves selectedPosition to it, passes the bill's category name to the
 * ChooseDailyApplicationBillActivity host, and redraws. getSelectedBill returns the bill at that
 * position, or null when there is none.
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

import java.util.Collection;
import java.util.Date;

import net.quanotec.app.yodoosaas.activity.ChooseDailyApplicationBillActivity;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.controller.BillCateManager;
import net.quanotec.app.yodoosaas.entity.BillCate;
import net.quanotec.app.yodoosaas.entity.RelationDailyExpensesApplicationBill;

public class ChooseDailyApplicationAdapter extends ArrayAdapter<RelationDailyExpensesApplicationBill> {

    /**
     * -1 means no row is chosen.
     */
    private int selectedPosition = -1;
    /**
     * Read only by add and addAll; setting it alone neither moves selectedPosition nor redraws.
     */
    private String selectedUuid;

    public ChooseDailyApplicationAdapter(Context context) {

        super(context, 1);
    }

    public void setSelectedUuid(String uuid) {

        this.selectedUuid = uuid;
    }

    public int getSelectedPosition() {

        return selectedPosition;
    }

    public RelationDailyExpensesApplicationBill getSelectedBill() {

        // The bounds check returns null for -1 and for a position left past the end after the list
        // shrinks.
        return selectedPosition >= 0 && selectedPosition < getCount() ? getItem(getSelectedPosition()) : null;
    }

    @Override
    public void add(RelationDailyExpensesApplicationBill bill) {

        // Auto-notify is off so the insert and the scan end in a single redraw.
        setNotifyOnChange(false);
        super.add(bill);
        int count = getCount();
        for (int i = 0; i < count; i++) {
            RelationDailyExpensesApplicationBill item = getItem(i);
            // equals against a null selectedUuid is false, so nothing is preselected; if no uuid
            // matches, selectedPosition keeps its earlier value.
            if (item.getUuid().equals(this.selectedUuid)) {
                this.selectedPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void addAll(Collection<? extends RelationDailyExpensesApplicationBill> collection) {

        setNotifyOnChange(false);
        super.addAll(collection);
        // Same scan as in add, run once over the whole list after the batch is inserted.
        int count = getCount();
        for (int i = 0; i < count; i++) {
            RelationDailyExpensesApplicationBill item = getItem(i);
            if (item.getUuid().equals(this.selectedUuid)) {
                this.selectedPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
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
        boolean lastItem = position == getCount() - 1;
        holder.lineBottom.setVisibility(lastItem ? View.VISIBLE : View.GONE);

        RelationDailyExpensesApplicationBill item = getItem(position);
        int type = item.getType();
        // Declared final so the click listener can pass this row's category name to the activity.
        final BillCate cate = BillCateManager.getInstance(getContext()).findCate(type);
        holder.iconView.setImageResource(cate.getIcon());
        holder.timeText.setText(CommonConfig.minuteFormat.format(new Date(item.getUpdateOn())));
        holder.nameText.setText(cate.getName());
        holder.remarkText.setText(item.getRemark());
        // At most one row draws as checked, the one at selectedPosition.
        holder.checkBox.setChecked(this.selectedPosition == position);

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectedPosition = position;
                ((ChooseDailyApplicationBillActivity) getContext()).showSelectedBill(cate.getName());
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    static class ViewHolder {

        ImageView iconView;
        View lineTop, lineBottom;
        TextView timeText;
        TextView nameText;
        TextView remarkText;
        CheckedTextView checkBox;
    }

}
