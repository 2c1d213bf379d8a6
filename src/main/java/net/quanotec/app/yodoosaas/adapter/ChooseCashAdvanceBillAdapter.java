/*
 * Lists cash-advance bills as checkable rows in multi-choice or single-choice mode, with one flag
 * per row in checked. The selection arrives as bill uuids. addAll rebuilds checked to the new item
 * count, and refreshChecked marks each row whose uuid is in selectedUuids. setSelectedUuids
 * reapplies the marks only when checked already matches the count. A tap toggles a row, or in
 * single-choice mode checks only the tapped row, and getChecked hands out the array so callers can
 * read the chosen positions.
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.controller.BillCateManager;
import net.quanotec.app.yodoosaas.entity.BillCate;
import net.quanotec.app.yodoosaas.entity.RelationCashAdvanceBill;

public class ChooseCashAdvanceBillAdapter extends ArrayAdapter<RelationCashAdvanceBill> {

    private boolean singleChoice;
    /**
     * Uuids to pre-check, copied in from the caller, so later changes to the caller's list do not
     * affect it.
     */
    private List<String> selectedUuids = new ArrayList<String>();
    private boolean[] checked;

    public ChooseCashAdvanceBillAdapter(Context context) {

        super(context, 1);
    }

    public void selectAll() {

        if (this.checked != null) {
            for (int i = 0; i < this.checked.length; i++) {
                this.checked[i] = true;
            }
            notifyDataSetChanged();
        }
    }

    public boolean[] getChecked() {

        return this.checked;
    }

    public void setSelectedUuids(List<String> uuids) {

        this.selectedUuids.clear();
        // A null list clears the selection instead of failing.
        if (uuids != null)
            this.selectedUuids.addAll(uuids);
        int count = getCount();
        // If addAll has not yet built checked, or the count has changed since, no marks are
        // applied here; the next addAll applies them from selectedUuids.
        if (this.checked != null && this.checked.length == count)
            refreshChecked();
    }

    @Override
    public void addAll(Collection<? extends RelationCashAdvanceBill> collection) {

        // Turning auto-notify off keeps super.addAll from redrawing before checked is resized;
        // refreshChecked then redraws once.
        setNotifyOnChange(false);
        super.addAll(collection);
        // The array covers the full count, including items added earlier, so every row is
        // re-marked from selectedUuids and earlier taps are replaced.
        this.checked = new boolean[getCount()];
        refreshChecked();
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

        RelationCashAdvanceBill item = getItem(position);
        int type = item.getType();
        BillCate cate = BillCateManager.getInstance(getContext()).findCate(type);
        holder.iconView.setImageResource(cate.getIcon());
        holder.timeText.setText(CommonConfig.minuteFormat.format(new Date(item.getUpdateOn())));
        holder.nameText.setText(cate.getName());
        holder.remarkText.setText(item.getRemark());
        // The length check lets rows beyond the array, such as those added by paths other than
        // addAll, draw unchecked instead of indexing past it.
        holder.checkBox.setChecked(this.checked != null && this.checked.length > position && this.checked[position]);

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In single choice with 4 rows, a tap on position 2 sets checked to false, false,
                // true, false.
                if (singleChoice) {
                    for (int i = 0; i < checked.length; i++) {
                        checked[i] = i == position;
                    }
                } else {
                    checked[position] = !checked[position];
                }
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    public void setSingleChoice(boolean singleChoice) {

        this.singleChoice = singleChoice;
        notifyDataSetChanged();
    }

    private void refreshChecked() {

        int count = getCount();
        for (int i = 0; i < count; i++) {
            RelationCashAdvanceBill item = getItem(i);
            String uuid = item.getUuid();
            // contains compares uuid strings with equals, so a match needs the same text, not the
            // same object.
            this.checked[i] = this.selectedUuids.contains(uuid);
        }
        notifyDataSetChanged();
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
