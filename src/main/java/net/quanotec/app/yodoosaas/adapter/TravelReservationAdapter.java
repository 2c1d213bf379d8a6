/*
 * Lists travel reservations as rows. Each row has an icon and type name chosen from tbType by
 * TravelTypeController, the start time to the minute, a route line, and a marker shown for
 * bookings beyond the standard. The route is built by first resetting the text, then appending
 * pieces to the same TextView.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.controller.TravelTypeController;
import net.quanotec.app.yodoosaas.entity.TravelReserve;

public class TravelReservationAdapter extends ArrayAdapter<TravelReserve> {

    public TravelReservationAdapter(Context context) {
        super(context, 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TravelReservationViewHolder holder;

        if (null == convertView) {
            convertView = View.inflate(getContext(), R.layout.item_travel_reservation, null);
            holder = new TravelReservationViewHolder();

            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.route = (TextView) convertView.findViewById(R.id.tv_route);
            holder.number = (TextView) convertView.findViewById(R.id.tv_number);

            convertView.setTag(holder);
        } else {
            holder = (TravelReservationViewHolder) convertView.getTag();
        }

        TravelReserve item = getItem(position);

        int tbType = item.getTbType();

        // A single shared controller supplies both the icon and the type name, so they always
        // agree for a given tbType.
        TravelTypeController typeController = TravelTypeController.getInstance();

        holder.icon.setImageResource(typeController.getIcon(tbType));
        holder.time.setText(CommonConfig.minuteFormat.format(item.getStartTime()));
        // The name view acts as a flag here: visible only when the booking is beyond the standard,
        // and hidden otherwise, including on recycled rows.
        holder.name.setVisibility(item.isIfBeyondStandard() ? View.VISIBLE : View.GONE);

        // setText resets the route first, so the appends below never pile onto text left from a
        // recycled row.
        holder.route.setText(typeController.getTypeName(tbType));
        holder.route.append("-");

        String startCity = item.getStartCity();
        String toCity = item.getToCity();

        // With a start city the route reads type name, "-", start city, "->", destination; for
        // example, type X from A to B gives "X-A->B". With no start city only the destination
        // follows the dash, giving "X-B".
        if (!TextUtils.isEmpty(startCity)) {
            holder.route.append(startCity);
            holder.route.append("->");
            holder.route.append(toCity);

        } else {
            holder.route.append(toCity);
        }

        // The number view is always hidden in this list.
        holder.number.setVisibility(View.GONE);

        return convertView;
    }

    static class TravelReservationViewHolder {

        public ImageView icon;

        public TextView time;

        public TextView name;

        public TextView route;

        public TextView number;
    }
}
