/*
 * Shows pending trip bookings as the same timeline rows as the plain booking list, with a
 * go-to-booking button added to each row. A tap on the button passes that row's booking to the
 * ItemClickListener set through setItemClickListener. Rows are reused through
 * PendingBookingViewHolder, and each bind attaches a new click handler tied to the booking shown.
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

public class TripBookingAdapter2 extends ArrayAdapter<TripBookingList> {
    private Context context;
    private boolean showStatus;
    /**
     * Read when the button is tapped, not when rows are bound, so it may be set after the list
     * appears; it must be set before any tap.
     */
    private ItemClickListener listener;

    public TripBookingAdapter2(Context context, boolean showStatus) {
        super(context, 1);
        this.context = context;
        this.showStatus = showStatus;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PendingBookingViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_travel_pending_booking, null);
            holder = new PendingBookingViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.topLine = convertView.findViewById(R.id.line_top);
            holder.bottomLine = convertView.findViewById(R.id.line_bottom);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            holder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
            holder.locationView = (TextView) convertView.findViewById(R.id.tv_location);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
            holder.gotoBookingView = (TextView) convertView.findViewById(R.id.tvGotoBooking);
            holder.outstandardView = (TextView) convertView.findViewById(R.id.tv_travel_pending_outstard);
            convertView.setTag(holder);
        } else {
            holder = (PendingBookingViewHolder) convertView.getTag();
        }

        // The first row has no top connector, and only the last row shows the bottom one. With two
        // items, row 0 shows neither and row 1 shows both.
        holder.topLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        holder.bottomLine.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);

        final TripBookingList booking = getItem(position);
        holder.locationView.setText(booking.getStartCity() + "—" + booking.getToCity());
        int tbType = booking.getTbType();
        // tbType 1 is a train, 2 a flight and 3 a hotel; a hotel shows only its destination as the
        // location.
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
        // The over-standard label is visible only when the booking exceeds the standard.
        holder.outstandardView.setVisibility(booking.isIfBeyondStandard() ? View.VISIBLE : View.GONE);
        // updatedOn is taken as epoch milliseconds.
        Date date = new Date(booking.getUpdatedOn());
        String dateText = CommonConfig.minuteFormat.format(date);
        holder.dateView.setText(dateText);
        // showStatus comes from construction and applies to every row alike.
        if (showStatus) {
            holder.statusView.setVisibility(View.VISIBLE);
            String statusText = DateUtil.getOrderStatusText(context, booking.getStatus());
            holder.statusView.setText(statusText);
        } else {
            holder.statusView.setVisibility(View.GONE);
        }

        // A new listener on each bind captures this row's booking as a final local, so a reused
        // row reports the booking it shows now.
        holder.gotoBookingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onBookingClick(booking);
            }
        });
        return convertView;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for the go-to-booking button; it receives the booking of the row that was tapped.
     */
    public interface ItemClickListener {

        void onBookingClick(TripBookingList booking);
    }

    /**
     * Holds one row's views, found once per inflated row and stored as that row's tag.
     */
    static class PendingBookingViewHolder {
        ImageView iconView;
        View topLine;
        View bottomLine;
        TextView dateView;
        TextView typeView;
        TextView locationView;
        TextView statusView;
        TextView gotoBookingView;
        TextView outstandardView;
    }
}
