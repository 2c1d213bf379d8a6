/*
 * Shows trip bookings as a vertical timeline of rows. Each row has a type icon and label, a route,
 * an update time, an optional status and an over-standard label. Items come in through
 * ArrayAdapter's own add and clear methods, and getView reuses rows through BookingViewHolder.
 * showStatus is fixed at construction and decides for every row whether the status text appears.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.Date;

import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.entity.TripBookingList;
import net.quanotec.app.yodoosaas.util.DateUtil;

public class TripBookingAdapter extends ArrayAdapter<TripBookingList> {
    private Context context;
    /**
     * Set once in the constructor and applied to every row.
     */
    private boolean showStatus;

    public TripBookingAdapter(Context context, boolean showStatus) {
        super(context, 1);
        this.context = context;
        this.showStatus = showStatus;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookingViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_travel_booking, null);
            holder = new BookingViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.topLine = convertView.findViewById(R.id.line_top);
            holder.bottomLine = convertView.findViewById(R.id.line_bottom);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            holder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
            holder.locationView = (TextView) convertView.findViewById(R.id.tv_location);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
            holder.standardView = (TextView) convertView.findViewById(R.id.tv_item_travel_standard);
            convertView.setTag(holder);
        } else {
            holder = (BookingViewHolder) convertView.getTag();
        }

        // The top connector is hidden on the first row, and the bottom one is shown only on the
        // last. With three items, row 0 shows neither, row 1 shows only the top, and row 2 shows
        // both.
        holder.topLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        holder.bottomLine.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);

        TripBookingList booking = getItem(position);
        // Default route text; the hotel branch below replaces it with the destination alone.
        holder.locationView.setText(booking.getStartCity() + "—" + booking.getToCity());
        int tbType = booking.getTbType();
        // tbType 1 is a train, 2 a flight and 3 a hotel; other values set no icon or label.
        if (tbType == 1) {
            holder.iconView.setImageResource(R.drawable.img_train_small);
            holder.typeView.setText(context.getResources().getString(R.string.title_train_booking));
        } else if (tbType == 2) {
            holder.iconView.setImageResource(R.drawable.img_flight_small);
            holder.typeView.setText(context.getResources().getString(R.string.title_flight_booking));
        } else if (tbType == 3) {
            holder.iconView.setImageResource(R.drawable.img_hotel_small);
            holder.typeView.setText(context.getResources().getString(R.string.title_hotel_booking));
            holder.locationView.setText(booking.getToCity());
        }
        // updatedOn is taken as epoch milliseconds and shown with the shared minute format.
        Date date = new Date(booking.getUpdatedOn());
        String dateText = CommonConfig.minuteFormat.format(date);
        holder.dateView.setText(dateText);
        if (showStatus) {
            holder.statusView.setVisibility(View.VISIBLE);
            // DateUtil.getOrderStatusText turns the status code into display text using the
            // context.
            String statusText = DateUtil.getOrderStatusText(context, booking.getStatus());
            holder.statusView.setText(statusText);
        } else {
            holder.statusView.setVisibility(View.GONE);
        }

        // Set on every bind, so a reused row does not keep an earlier booking's label.
        holder.standardView.setVisibility(booking.isIfBeyondStandard() ? View.VISIBLE : View.GONE);

        return convertView;
    }

    static class BookingViewHolder {
        ImageView iconView;
        View topLine;
        View bottomLine;
        TextView dateView;
        TextView typeView;
        TextView locationView;
        TextView statusView;
        TextView standardView;
    }
}
