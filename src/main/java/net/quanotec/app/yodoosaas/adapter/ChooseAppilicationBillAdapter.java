/*
 * Lists application bills for single selection, with a category icon, update time, name, remark
 * and a check mark on the selected row. A preselected bill, given by uuid, is matched to a
 * position whenever items are added. A row click records the position, reports the bill's name to
 * the hosting ChooseApplicationBillActivity, and redraws the list so that only that row stays
 * checked.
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

import net.quanotec.app.yodoosaas.activity.ChooseApplicationBillActivity;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.controller.BillCateManager;
import net.quanotec.app.yodoosaas.entity.BillCate;
import net.quanotec.app.yodoosaas.entity.RelationApplicationBill;

/**
 * Description: 选择申请单据适配器。
 */

public class ChooseAppilicationBillAdapter extends ArrayAdapter<RelationApplicationBill> {

    /**
     * A value of -1 means nothing is selected. Every other value is a list index.
     */
    private int selectedPosition = -1;
    /**
     * The add methods match this uuid against the items to set selectedPosition. It must be set
     * before the items are added to take effect.
     */
    private String selectedUuid;

    public void setSelectedUuid(String selectedUuid) {
        this.selectedUuid = selectedUuid;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Returns null when nothing is selected or when the stored position is outside the current
     * item count.
     */
    public RelationApplicationBill getSelectedBill() {
        return selectedPosition >= 0 && selectedPosition < getCount() ? getItem(getSelectedPosition()) : null;
    }

    public ChooseAppilicationBillAdapter(Context context) {
        super(context, 1);
    }

    /**
     * Auto-notify is turned off so that super.add does not redraw before the selection is found.
     * The first item whose uuid equals selectedUuid becomes selected; for example, selectedUuid
     * "b" among a, b, c gives 1. With no match, the old position stays. The final
     * notifyDataSetChanged turns auto-notify back on and redraws once.
     */
    @Override
    public void add(RelationApplicationBill object) {
        setNotifyOnChange(false);
        super.add(object);
        int count = getCount();
        for (int i = 0; i < count; i++) {
            RelationApplicationBill item = getItem(i);
            if (item.getUuid().equals(selectedUuid)) {
                selectedPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Works like add, but scans after the whole collection has been appended, so there is one
     * redraw for the batch.
     */
    @Override
    public void addAll(Collection<? extends RelationApplicationBill> collection) {
        setNotifyOnChange(false);
        super.addAll(collection);
        int count = getCount();
        for (int i = 0; i < count; i++) {
            RelationApplicationBill item = getItem(i);
            if (item.getUuid().equals(selectedUuid)) {
                selectedPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;

        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_choose_application_bill, null);
            vh = new ViewHolder();
            vh.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            vh.topLine = convertView.findViewById(R.id.line_top);
            vh.bottomLine = convertView.findViewById(R.id.line_bottom);
            vh.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            vh.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            vh.remarkText = (TextView) convertView.findViewById(R.id.tv_remark);
            vh.checkBox = (CheckedTextView) convertView.findViewById(android.support.design.R.id.checkbox);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // The top divider is hidden on the first row, and the bottom divider is shown only on the
        // last row.
        vh.topLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        boolean isLast = position == getCount() - 1;
        vh.bottomLine.setVisibility(isLast ? View.VISIBLE : View.GONE);

        RelationApplicationBill bill = getItem(position);
        int type = bill.getType();
        BillCateManager cm = BillCateManager.getInstance(getContext());
        BillCate cate = cm.findCate(type);
        // Uses the category name when BillCateManager knows the type and otherwise the bill's own
        // type name. The icon is set only when a category is found.
        final String name = cate != null ? cate.getName() : bill.getTypeName();
        if (cate != null) {
            vh.iconView.setImageResource(cate.getIcon());
        }
        vh.timeText.setText(CommonConfig.minuteFormat.format(new Date(bill.getUpdateOn())));
        vh.nameText.setText(name);
        vh.remarkText.setText(bill.getRemark());
        // Only the row whose index equals selectedPosition is checked, so at most one row shows a
        // check.
        vh.checkBox.setChecked(selectedPosition == position);

        // A click does not update selectedUuid, so a later add or addAll that finds selectedUuid
        // moves the selection back to that bill. The context is cast to
        // ChooseApplicationBillActivity, so the adapter must be built with that activity.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                ((ChooseApplicationBillActivity) getContext()).showSelectedBill(name);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Caches the child views of an inflated row so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView iconView;
        View topLine;
        View bottomLine;
        TextView timeText;
        TextView nameText;
        TextView remarkText;
        CheckedTextView checkBox;
    }

}
