/*
 * Shows DiDiOrder entries as rows of item_didi_travel with a tappable check image, reusing rows
 * through a ViewHolder tag. bindView derives the check image and enabled state from fkbStatus.
 * Taps flip both ifflag and fkbStatus on the order and then notify the OnCheckChangeListener.
 * getCheckedOrders later collects the orders whose ifflag is set, so the order objects carry the
 * selection between binding, tapping and reading.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.entity.DiDiOrder;
import net.quanotec.app.yodoosaas.util.DateUtil;

public class DiDiOrderAdapter extends BaseAdapter {
    private Context context;
    private List<DiDiOrder> orders;
    /**
     * Told after every tap on a check image; it is not null-checked, so setListener must run
     * before any row can be tapped.
     */
    private OnCheckChangeListener listener;

    @Override
    public Object getItem(int position) {
        return getOrder(position);
    }

    public DiDiOrderAdapter(Context context, List<DiDiOrder> orders) {
        super();
        this.context = context;
        this.orders = orders;
    }

    /**
     * Empties the held list in place; because that is the list passed to the constructor or
     * setOrders, the caller's list is emptied too.
     */
    public void clearOrders() {
        orders.clear();
        notifyDataSetChanged();
    }

    public void setOrders(List<DiDiOrder> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    /**
     * Returns null when no list is held, otherwise a new list, possibly empty, of the orders whose
     * ifflag is true, in list order. It reads ifflag rather than fkbStatus; taps keep the two in
     * step.
     */
    public List<DiDiOrder> getCheckedOrders() {
        List<DiDiOrder> checkedOrders = null;
        if (orders != null) {
            checkedOrders = new ArrayList<>();
            for (DiDiOrder order : orders) {
                if (order.isIfflag()) {
                    checkedOrders.add(order);
                }
            }
        }
        return checkedOrders;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    public DiDiOrder getOrder(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_didi_travel, null);
            holder = new ViewHolder();
            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.lineBottom =  convertView.findViewById(R.id.line_bottom);
            holder.check = (ImageView) convertView.findViewById(R.id.iv_check);
            holder.check.setTag(false);
            holder.date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.status = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // With 3 orders, row 0 shows neither divider, row 1 only the top one and row 2 both.
        holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        holder.lineBottom.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);
        bindView(holder, orders.get(position));
        return convertView;
    }

    static class ViewHolder {
        View lineTop;
        View lineBottom;
        ImageView check;
        TextView date;
        TextView type;
        TextView price;
        TextView status;
    }

    private void bindView(final ViewHolder holder, final DiDiOrder order) {
        // payType "0" hides the check and status; the click handler tests the same value again
        // before acting.
        if ("0".equals(order.getPayType())) {
            holder.check.setVisibility(View.GONE);
            holder.status.setVisibility(View.GONE);
        } else {
            holder.check.setVisibility(View.VISIBLE);
            holder.status.setVisibility(View.VISIBLE);
            int fkbStatus = order.getFkbStatus();
            // fkbStatus 1 shows already-checked, 2 shows checked, and 0 or any other value shows
            // not-checked; the tag is true only for 2.
            if (fkbStatus == 1) {
                holder.check.setImageResource(R.drawable.already_checked);
            } else if (fkbStatus == 0) {
                holder.check.setImageResource(R.drawable.not_check);
            } else if (fkbStatus == 2) {
                holder.check.setImageResource(R.drawable.checked);
            } else {
                holder.check.setImageResource(R.drawable.not_check);
            }
            holder.check.setTag(fkbStatus == 2);
            // Status 1 disables the check image so it takes no taps.
            holder.check.setEnabled(order.getFkbStatus() != 1);
            holder.check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!"0".equals(order.getPayType())) {
                        // Each tap flips the state: a checked row (tag true) becomes ifflag false
                        // with fkbStatus 0, an unchecked one becomes ifflag true with fkbStatus 2.
                        if ((Boolean) holder.check.getTag()) {
                            order.setIfflag(false);
                            holder.check.setTag(false);
                            holder.check.setImageResource(R.drawable.not_check);
                            order.setFkbStatus(0);
                        } else {
                            order.setIfflag(true);
                            holder.check.setTag(true);
                            holder.check.setImageResource(R.drawable.checked);
                            order.setFkbStatus(2);
                        }
                        listener.onCheckChanged();
                    }
                }
            });
            holder.status.setText(order.getFkbStatus() == 1 ? context.getString(R.string.title_amortized) : context.getString(R.string.title_unamortized));
        }
        holder.date.setText(order.getPayTime());
        // The yuan sign is fixed here; no currency field of the order is read.
        holder.price.setText("¥ " + order.getActualPrice());
        holder.type.setText(DateUtil.getTaxiTypeName(context, order.getUseCarType()));
    }

    public void setListener(OnCheckChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCheckChangeListener {
        void onCheckChanged();
    }
}
