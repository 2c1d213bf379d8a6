/*
 * Shows suppliers as a plain list of names, reusing row views through a ViewHolder stored in each
 * view's tag; only the first row shows the top divider.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.activity.SupplierActivity;
import net.quanotec.app.yodoosaas.entity.Supplier;

public class SupplierAdapter extends ArrayAdapter<Supplier> {

    public SupplierAdapter(SupplierActivity activity) {
        // The resource id is not used for inflation, because getView inflates item_supplier
        // itself.
        super(activity, 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_supplier, null);
            holder = new ViewHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.lineTopView = convertView.findViewById(R.id.line_top);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Supplier bean = getItem(position);
        holder.nameView.setText(bean.getName());
        // Visibility is set on every bind, because a recycled view may have been the first row
        // before.
        holder.lineTopView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

        convertView.setBackgroundResource(R.drawable.quanotec_tv_click_white);
        return convertView;
    }

    /**
     * Holds the name view and the top divider so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView nameView;
        View lineTopView;
    }

}
