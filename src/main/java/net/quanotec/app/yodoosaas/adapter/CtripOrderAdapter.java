/*
 * Adapts a list of CtripOrderList entries to rows of item_travel_booking_ctrip for an AdapterView,
 * reusing inflated rows through a ViewHolder kept as the row's tag. getView inflates or recycles a
 * row, then bindView fills the icon, type, route, date and price from the order. Orders whose
 * orderStatus is not 0 also get a check image the user can tap. Taps write the choice back into
 * the order through setIfflag, so the list itself carries the selection, and setOrders replaces it
 * wholesale.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.entity.CtripOrderList;
import net.quanotec.app.yodoosaas.util.DateUtil;

public class CtripOrderAdapter extends BaseAdapter {
    private Context context;
    /**
     * Backing list, held by reference rather than copied; getCount, getItem and getView all read
     * it, so it must not be null.
     */
    private List<CtripOrderList> orders;


    @Override
    public Object getItem(int position) {
        return getOrder(position);
    }

    public CtripOrderAdapter(Context context, List<CtripOrderList> orders) {
        super();
        this.context = context;
        this.orders = orders;
    }

    /**
     * Swaps the list and redraws; selection lives in the order objects, so it follows whatever
     * list is passed in.
     */
    public void setOrders(List<CtripOrderList> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    public CtripOrderList getOrder(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids do not stay with an order across setOrders.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_travel_booking_ctrip, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.check = (ImageView) convertView.findViewById(R.id.iv_check);
            // Starts the check state at false; bindView overwrites it for every row where the
            // check is shown.
            holder.check.setTag(false);
            holder.date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.location = (TextView) convertView.findViewById(R.id.tv_location);
            holder.price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.status = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindView(holder, orders.get(position));
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        ImageView check;
        TextView date;
        TextView type;
        TextView location;
        TextView price;
        TextView status;
    }

    private void bindView(final ViewHolder holder, final CtripOrderList order) {
        // orderStatus 0 hides both the check and the status label, so such orders cannot be
        // selected from this row.
        if (order.orderStatus == 0) {
            holder.check.setVisibility(View.GONE);
            holder.status.setVisibility(View.GONE);
        } else {
            holder.check.setVisibility(View.VISIBLE);
            holder.status.setVisibility(View.VISIBLE);
            // status 1 shows the already-checked image whatever ifflag holds; otherwise the image
            // follows ifflag.
            holder.check.setImageResource(order.status == 1 ? R.drawable.already_checked
                    : order.isIfflag() ? R.drawable.checked : R.drawable.not_check);
            // The tag mirrors ifflag so the click handler can read the current state from the
            // view. The listener is replaced on every bind, so a recycled row toggles the order it
            // now shows.
            holder.check.setTag(order.isIfflag());
            holder.check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows with status 1 ignore taps. For others each tap flips ifflag, the tag
                    // and the image together, e.g. false becomes true and the checked image is
                    // shown.
                    if (order.status != 1) {
                        if ((Boolean) holder.check.getTag()) {
                            order.setIfflag(false);
                            holder.check.setTag(false);
                            holder.check.setImageResource(R.drawable.not_check);
                        } else {
                            order.setIfflag(true);
                            holder.check.setTag(true);
                            holder.check.setImageResource(R.drawable.checked);
                        }
                    }
                }
            });
            holder.status.setText(order.status == 1 ? context.getString(R.string.title_amortized) : context.getString(R.string.title_unamortized));
        }
        holder.date.setText(DateUtil.formatDateTime(order.dealDate));
        holder.price.setText(order.currencyCode + " " + order.amount);
        // orderType 2 and 1 show "toCityName — cityName" and 3 shows only toCityName; any other
        // type leaves icon, type and location as the recycled row had them.
        if (order.orderType == 2) {
            holder.icon.setImageResource(R.drawable.img_flight_small);
            holder.type.setText(context.getString(R.string.lable_flight_tickets));
            holder.location.setText(order.toCityName + " — " + order.cityName);
        } else if (order.orderType == 3) {
            holder.icon.setImageResource(R.drawable.img_hotel_small);
            holder.type.setText(context.getString(R.string.lable_hotel));
            holder.location.setText(order.toCityName);
        } else if (order.orderType == 1) {
            holder.icon.setImageResource(R.drawable.img_train_small);
            holder.type.setText(context.getString(R.string.lable_train_tickets));
            holder.location.setText(order.toCityName + " — " + order.cityName);
        }
    }

}
