/*
 * Lists flight, hotel and train orders in one flat list and lets the user tick the ones to pick.
 * The adapter holds the caller's list itself. Ticks are written straight into each order's ifflag,
 * and getCheckedOrders later collects the ticked orders from that same list. getView reuses rows
 * through OrderViewHolder and passes each order to bindOrder by its type code. bindOrder sets the
 * icon, check image and texts, and attaches a fresh click handler for that order. Orders marked
 * isReimbursement show a distinct check image and ignore taps.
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

import net.quanotec.app.yodoosaas.entity.BaseTravelOrder;
import net.quanotec.app.yodoosaas.entity.FlightOrder;
import net.quanotec.app.yodoosaas.entity.HotelOrder;
import net.quanotec.app.yodoosaas.entity.TrainOrder;

public class TravelOrderAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the caller's own list, not a copy: clearOrders empties it in place and ticks change
     * its elements, so the caller sees both.
     */
    private List<BaseTravelOrder> orders;

    public TravelOrderAdapter(Context context, List<BaseTravelOrder> orders) {
        this.context = context;
        this.orders = orders;
    }

    /**
     * Clears the shared list itself instead of dropping the reference, so the caller's list ends
     * up empty too.
     */
    public void clearOrders() {
        orders.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the reference and leaves the earlier list as it was.
     */
    public void setOrders(List<BaseTravelOrder> tempOrders) {
        orders = tempOrders;
        notifyDataSetChanged();
    }

    /**
     * Returns a new list of the orders whose ifflag is set, in list order, or null when no list is
     * held. Only the flag is checked, so a reimbursed order with its flag set is included. With
     * three orders flagged true, false, true, the result holds the first and the third.
     */
    public List<BaseTravelOrder> getCheckedOrders() {
        List<BaseTravelOrder> orders2;
        if (orders != null) {
            orders2 = new ArrayList<>();
            for (BaseTravelOrder baseOrder : orders) {
                if (baseOrder.isIfflag()) {
                    orders2.add(baseOrder);
                }
            }
        } else {
            orders2 = null;
        }
        return orders2;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return getOrder(position);
    }

    public BaseTravelOrder getOrder(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // orderID must be a decimal string that fits in a long; any other text makes
        // Long.parseLong throw NumberFormatException.
        return Long.parseLong(orders.get(position).orderID);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final OrderViewHolder holder;
        // Views are looked up once per inflated row and kept in a holder set as the row's tag;
        // reused rows read the holder back.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_travel_booking_ctrip, null);
            holder = new OrderViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.iv_check);
            // Starts unticked; bindOrder overwrites this with the order's own flag on every bind.
            holder.checkBox.setTag(false);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            holder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
            holder.locationView = (TextView) convertView.findViewById(R.id.tv_location);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
            holder.stardoutView = (TextView) convertView.findViewById(R.id.tv_stardout);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }

        BaseTravelOrder baseOrder = orders.get(position);

        // Type code 1 is a flight, 2 a hotel and 3 a train. The cast must match the code or a
        // ClassCastException follows. Any other value calls no binding.
        if (baseOrder.type == 1) {
            bindOrder(holder, (FlightOrder) baseOrder, null, null);
        } else if (baseOrder.type == 2) {
            bindOrder(holder, null, (HotelOrder) baseOrder, null);
        } else if (baseOrder.type == 3) {
            bindOrder(holder, null, null, (TrainOrder) baseOrder);
        }


        return convertView;
    }

    private void bindOrder(final OrderViewHolder holder, final FlightOrder flight, final HotelOrder hotel,
                           final TrainOrder train) {
        // Exactly one of the three arguments is non-null per call. The branches differ only in
        // icon, type label, and how location and price are built.
        if (flight != null) {
            holder.icon.setImageResource(R.drawable.img_flight_small);
            // Reimbursed orders show already_checked; all others show checked or not_check by ifflag.
            holder.checkBox.setImageResource(flight.isReimbursement ? R.drawable.already_checked
                    : flight.isIfflag() ? R.drawable.checked : R.drawable.not_check);
            // The tag mirrors ifflag so that the click handler can read the current state from the
            // view.
            holder.checkBox.setTag(flight.isIfflag());

            // A new listener is set on each bind, replacing the one left by the order the reused
            // row showed before, so a tap always toggles the order bound now.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reimbursed orders ignore taps and keep their already_checked image.
                    if (!flight.isReimbursement) {
                        // A tag of true means ticked. The tap then clears the flag, tag and image
                        // together; otherwise it sets all three, so they stay in step.
                        if ((Boolean) holder.checkBox.getTag()) {
                            flight.setIfflag(false);
                            holder.checkBox.setTag(false);
                            holder.checkBox.setImageResource(R.drawable.not_check);
                        } else {
                            flight.setIfflag(true);
                            holder.checkBox.setTag(true);
                            holder.checkBox.setImageResource(R.drawable.checked);
                        }
                    }
                }
            });

            holder.dateView.setText(flight.orderTime);
            holder.typeView.setText(context.getString(R.string.lable_flight_tickets));
            // Shown as departure city, an em dash, then arrival city.
            holder.locationView.setText(flight.dCity + " — " + flight.aCity);
            // Flights show the lable_cny string as the currency, while hotels and trains show the
            // order's currencyCode. In every case a space separates it from amount.toString().
            holder.priceView.setText(context.getString(R.string.lable_cny) + " " + flight.amount.toString());
            // title_amortized when the order is reimbursed, title_unamortized otherwise.
            holder.statusView.setText(flight.isReimbursement ? context.getString(R.string.title_amortized)
                    : context.getString(R.string.title_unamortized));
        } else if (hotel != null) {
            holder.icon.setImageResource(R.drawable.img_hotel_small);
            holder.checkBox.setImageResource(hotel.isReimbursement ? R.drawable.already_checked
                    : hotel.isIfflag() ? R.drawable.checked : R.drawable.not_check);
            holder.checkBox.setTag(hotel.isIfflag());
            holder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!hotel.isReimbursement) {
                        if ((Boolean) holder.checkBox.getTag()) {
                            hotel.setIfflag(false);
                            holder.checkBox.setTag(false);
                            holder.checkBox.setImageResource(R.drawable.not_check);
                        } else {
                            hotel.setIfflag(true);
                            holder.checkBox.setTag(true);
                            holder.checkBox.setImageResource(R.drawable.checked);
                        }
                    }
                }
            });
            holder.dateView.setText(hotel.orderTime);
            holder.typeView.setText(context.getString(R.string.lable_hotel));
            // A hotel has a single location, its city name.
            holder.locationView.setText(hotel.cityName);
            holder.priceView.setText(hotel.currencyCode + " " + hotel.amount.toString());
            holder.statusView.setText(hotel.isReimbursement ? context.getString(R.string.title_amortized)
                    : context.getString(R.string.title_unamortized));
        } else if (train != null) {
            holder.icon.setImageResource(R.drawable.img_train_small);
            holder.checkBox.setImageResource(train.isReimbursement ? R.drawable.already_checked
                    : train.isIfflag() ? R.drawable.checked : R.drawable.not_check);
            holder.checkBox.setTag(train.isIfflag());
            holder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!train.isReimbursement) {
                        if ((Boolean) holder.checkBox.getTag()) {
                            train.setIfflag(false);
                            holder.checkBox.setTag(false);
                            holder.checkBox.setImageResource(R.drawable.not_check);
                        } else {
                            train.setIfflag(true);
                            holder.checkBox.setTag(true);
                            holder.checkBox.setImageResource(R.drawable.checked);
                        }
                    }
                }
            });
            holder.dateView.setText(train.orderTime);
            holder.typeView.setText(context.getString(R.string.lable_train_tickets));
            holder.locationView.setText(train.dCity + " — " + train.aCity);
            // Shows currencyCode, a space, then the amount; with code "CNY" the text starts "CNY
            // ".
            holder.priceView.setText(train.currencyCode + " " + train.amount.toString());
            holder.statusView.setText(train.isReimbursement ? context.getString(R.string.title_amortized)
                    : context.getString(R.string.title_unamortized));
        }
    }

    /**
     * Caches one inflated row's views; one instance is stored as the tag of each row.
     */
    static class OrderViewHolder {
        ImageView icon;
        ImageView checkBox;
        TextView dateView;
        TextView typeView;
        TextView locationView;
        TextView priceView;
        TextView statusView;
        TextView stardoutView;
    }

}
