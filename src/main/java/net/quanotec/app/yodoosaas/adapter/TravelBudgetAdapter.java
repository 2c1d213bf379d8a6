/*
 * Lists the budget lines of a trip, one row per Budget, showing its project, the formatted amount
 * and the currency.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.entity.Budget;

public class TravelBudgetAdapter extends ArrayAdapter<Budget> {

    public TravelBudgetAdapter(Context context) {
        super(context, 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TravelBudgetViewHolder holder;

        // Child views are looked up once per new row and kept in the tag, so recycled rows skip
        // the lookups.
        if (null == convertView) {
            convertView = View.inflate(getContext(), R.layout.item_travel_budget, null);
            holder = new TravelBudgetViewHolder();

            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.cny = (TextView) convertView.findViewById(R.id.tv_cny);

            convertView.setTag(holder);
        } else {
            holder = (TravelBudgetViewHolder) convertView.getTag();
        }

        Budget item = getItem(position);

        holder.name.setText(item.getBillProject());
        // The amount goes through the shared amountFormat, so every row shows numbers in the same
        // style.
        holder.amount.setText(CommonConfig.amountFormat.format(item.getAmount()));
        // The cny view receives the item's currency string as given.
        holder.cny.setText(item.getCurrency());

        return convertView;
    }

    static class TravelBudgetViewHolder {

        public TextView name;

        public TextView amount;

        public TextView cny;
    }
}
