/*
 * Shows string items as checkable rows with one fixed fee icon, keeping each row's checked state
 * in a boolean array indexed by position. The constructor starts the array empty, so callers must
 * call allocateChecked with the item count before rows are drawn, because getView and the click
 * listener index it directly. Tapping a row flips its flag and selectAll sets every flag, and both
 * then redraw the list.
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

public class ChooseCashAdvanceAdapter extends ArrayAdapter<String> {

    /**
     * One flag per row position; rows and flags line up only while the array length equals
     * getCount().
     */
    private boolean[] checked;

    public ChooseCashAdvanceAdapter(Context context) {

        super(context, 1);
        allocateChecked(0);
    }

    /**
     * Replaces the array with all-false flags and drops earlier choices; for example,
     * allocateChecked(4) gives four unchecked rows.
     */
    public void allocateChecked(int size) {

        this.checked = new boolean[size];
    }

    public void selectAll() {

        if (this.checked != null) {
            for (int i = 0; i < this.checked.length; i++) {
                this.checked[i] = true;
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_choose_cash_advance, null);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
            holder.checkBox = (CheckedTextView) convertView.findViewById(R.id.checkbox);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        boolean lastItem = position == getCount() - 1;
        holder.lineBottom.setVisibility(lastItem ? View.VISIBLE : View.GONE);

        // Every row gets the same icon, and the string item itself is not put into any view here.
        holder.iconView.setImageResource(R.drawable.img_icon_fee_reimbursement);
        holder.checkBox.setChecked(this.checked[position]);

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ChooseCashAdvanceAdapter.this.checked[position] = !ChooseCashAdvanceAdapter.this.checked[position];
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    static class ViewHolder {

        ImageView iconView;
        View lineTop, lineBottom;
        TextView dateText;
        TextView nameText;
        TextView typeText;
        CheckedTextView checkBox;
    }

}
