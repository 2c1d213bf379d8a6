/*
 * Lists expense entries as checkable rows showing a category icon, creation time, currency, name,
 * amount, standard text and a source icon. Checked state is one boolean per position. addAll
 * rebuilds it and marks it from the expense ids given to setSelectedIds, taps toggle a row, and
 * selectAll checks every row. Before a row is drawn, any travelList entry with the same id copies
 * its temp travel id onto the item. The category is looked up in CostCateManager by the item's
 * temp type.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.text.TextUtils;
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
import net.quanotec.app.yodoosaas.constant.InvoiceConverter;
import net.quanotec.app.yodoosaas.controller.CostCateManager;
import net.quanotec.app.yodoosaas.entity.CostCate;
import net.quanotec.app.yodoosaas.entity.ExpensesList;

public class ChooseExpensesAdapter extends ArrayAdapter<ExpensesList> {
    private boolean[] checked;
    /**
     * Ids to pre-check, copied from the caller's list.
     */
    private List<Integer> selectedIds = new ArrayList<Integer>();
    private Context context;
    /**
     * Starts empty; setTravelList swaps in the caller's own list object rather than a copy.
     */
    private List<ExpensesList> travelList = new ArrayList<ExpensesList>();

    public ChooseExpensesAdapter(Context context) {
        super(context, 1);
        this.context = context;
    }

    public void setSelectedIds(List<Integer> selectedIds) {
        this.selectedIds.clear();
        // A null list clears the selection instead of failing.
        if (selectedIds != null)
            this.selectedIds.addAll(selectedIds);
        int count = getCount();
        // Marks are applied here only once addAll has sized checked to the current count;
        // otherwise the next addAll applies them.
        if (checked != null && checked.length == count)
            refreshChecked();
    }

    @Override
    public void addAll(Collection<? extends ExpensesList> collection) {
        // Stops super.addAll from redrawing before checked matches the new count; refreshChecked
        // then does the single redraw.
        setNotifyOnChange(false);
        super.addAll(collection);
        // Every position is re-marked from selectedIds, so taps made before this call are
        // replaced.
        checked = new boolean[getCount()];
        refreshChecked();
    }

    public void selectAll() {
        if (checked != null) {
            for (int i = 0; i < checked.length; i++)
                checked[i] = true;
            notifyDataSetChanged();
        }
    }

    public boolean[] getChecked() {
        return this.checked;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(),
                    R.layout.item_choose_expenses, null);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.cnyText = (TextView) convertView.findViewById(R.id.tv_cny);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.amountText = (TextView) convertView
                    .findViewById(R.id.tv_amount);
            holder.checkBox = (CheckedTextView) convertView
                    .findViewById(R.id.checkbox);
            holder.exceedText = (TextView) convertView
                    .findViewById(R.id.tv_exceed_standard);
            holder.resourceIcon = (ImageView) convertView.findViewById(R.id.iv_choose_expenses_resource);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        boolean lastItem = position == getCount() - 1;
        holder.lineBottom.setVisibility(lastItem ? View.VISIBLE : View.GONE);

        ExpensesList item = getItem(position);
        //添加行程
        if (travelList.size() > 0) {
            for (ExpensesList travel : travelList) {
                // Each matching travel entry is copied in turn, so if two share an id the later
                // value stays; the item itself is changed, so the value remains after the row
                // scrolls away.
                if (item.getId() == travel.getId()) {
                    item.setTempTravelid(travel.getTempTravelid());
                }
            }
        }

        int saveStatus = item.getSaveStatus();
        CostCate cate = CostCateManager.getInstance(getContext()).getCostCateById(item.getTempType());

        String tempName = item.getTempName();
        // An empty or null tempName falls back to the category name.
        String name = TextUtils.isEmpty(tempName) ? cate.getName() : tempName;
        holder.iconView.setImageResource(cate.getDrawableTop());
        holder.timeText.setText(CommonConfig.minuteFormat.format(new Date(item.getCreatedOn())));
        holder.cnyText.setText(item.getCurrencyCode());
        holder.nameText.setText(name);
        // The name view is selected only when saveStatus is 1; any other value clears it, which
        // also resets recycled rows.
        holder.nameText.setSelected(saveStatus == 1);
        holder.amountText.setText(CommonConfig.amountFormat.format(item.getAmount()));
        holder.exceedText.setText(item.getStandard());

        // 金额统一蓝色
        int themeID = R.color.def_blue;
        // Every row uses the same blue amount color, whatever its status.
        holder.amountText.setTextColor(context.getResources().getColor(themeID));
        // The length check lets positions beyond checked draw unchecked.
        holder.checkBox.setChecked(this.checked != null && this.checked.length > position && this.checked[position]);

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checked[position] = !checked[position];
                notifyDataSetChanged();
            }
        });
        //设置来源渠道图标
        int ditchIcon = InvoiceConverter.getTravelIcon(item.getDitchType());
        // A result of 0 or less means there is no source icon, and the view is hidden so a
        // recycled row does not keep an old icon.
        if (ditchIcon > 0) {
            holder.resourceIcon.setVisibility(View.VISIBLE);
            holder.resourceIcon.setImageResource(ditchIcon);
        } else {
            holder.resourceIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    private void refreshChecked() {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            ExpensesList item = getItem(i);
            int id = item.getId();
            // id is boxed to Integer, so contains compares by value; with selectedIds 5 and 9 and
            // rows with ids 9 and 3, checked becomes true, false.
            this.checked[i] = this.selectedIds.contains(id);
        }
        notifyDataSetChanged();
    }

    public void setTravelList(List<ExpensesList> travelList) {
        // No redraw happens here, so the new list takes effect the next time rows are bound.
        this.travelList = travelList;
    }


    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {

        ImageView iconView;
        View lineTop, lineBottom;
        TextView timeText;
        TextView cnyText;
        TextView nameText;
        TextView amountText;
        TextView exceedText;
        CheckedTextView checkBox;
        ImageView resourceIcon;
    }

}
