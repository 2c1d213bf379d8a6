/*
 * Binds travel booking tickets to list rows. Each row shows one of three panels, train, flight or
 * hotel, chosen by the ticket type. getView fills a cached view holder, builds a title line and
 * shortened start and end dates, and sets a status label from getStatusText. A choose box appears
 * for status-1 tickets when chooseMode is off. Tapping the box toggles it and reports the new
 * state to the registered OnItemCheckedListener. Neither setChooseMode nor setAllChecked refreshes
 * the list, so callers must trigger a redraw after changing them.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.Date;

import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.entity.TicketBean;
import net.quanotec.app.yodoosaas.util.AlarmUtil;

public class TravelReservationAdapter4 extends ArrayAdapter<TicketBean> {

    /**
     * Holds every child view of a row after the first inflate, so recycled rows skip the
     * findViewById lookups. The three panels, their three status bars and the choose box all come
     * from the same row layout.
     */
    static class TravelReservationViewHolder {
        TextView tvTitle;
        TextView tvAmount;

        LinearLayout layHotel;
        LinearLayout layFlight;
        LinearLayout layTrain;

        CheckedTextView cboxChoose;
        TextView tvHotelName;
        TextView tvHotelIndate;

        TextView tvFlightFromCity;
        TextView tvFlightStartDate;
        TextView tvFlightFromAddress;
        TextView tvFlightToCity;
        TextView tvFlightEndDate;
        TextView tvFlightToAddress;

        TextView tvTrainFromCity;
        TextView tvTrainStartDate;
        TextView tvTrainToCity;
        TextView tvTrainEndDate;

        LinearLayout layFlightStatus;
        LinearLayout layHotelStatus;
        LinearLayout layTrainStatus;

        TextView tvFlightStatus;
        TextView tvHotelStatus;
        TextView tvTrainStatus;
    }

    public TravelReservationAdapter4(Context context) {
        // Rows come from getView's own layout, not from this resource argument. The context is
        // kept for string and format lookups.
        super(context, 1);
        this.context = context;
    }

    private Context context;
    /**
     * While true, the choose box is hidden on every row, whatever the ticket status.
     */
    private boolean chooseMode;
    /**
     * Read in getView: while true, each visible choose box is reset to unchecked when it is bound.
     */
    private boolean allChecked;

    public void setChooseMode(boolean chooseMode) {
        this.chooseMode = chooseMode;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TravelReservationViewHolder holder = null;
        // A row is inflated only when no recycled view is offered. Otherwise the holder stored in
        // the view's tag is reused, so that tag must always hold this holder type.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_travelreservation_adapter, null);
            holder = new TravelReservationViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.cboxChoose = (CheckedTextView) convertView.findViewById(R.id.cbox_item_choose);

            holder.layHotel = (LinearLayout) convertView.findViewById(R.id.lay_item_hotel);
            holder.tvHotelName = (TextView) convertView.findViewById(R.id.tv_hotel_name);
            holder.tvHotelIndate = (TextView) convertView.findViewById(R.id.tv_hotel_indate);

            holder.layFlight = (LinearLayout) convertView.findViewById(R.id.lay_item_flight);
            holder.tvFlightFromCity = (TextView) convertView.findViewById(R.id.tv_flight_formcity);
            holder.tvFlightStartDate = (TextView) convertView.findViewById(R.id.tv_flight_startdate);
            holder.tvFlightFromAddress = (TextView) convertView.findViewById(R.id.tv_flight_fromaddress);
            holder.tvFlightToCity = (TextView) convertView.findViewById(R.id.tv_flight_tocity);
            holder.tvFlightEndDate = (TextView) convertView.findViewById(R.id.tv_flight_enddate);
            holder.tvFlightToAddress = (TextView) convertView.findViewById(R.id.tv_flight_toaddress);

            holder.layTrain = (LinearLayout) convertView.findViewById(R.id.lay_item_train);
            holder.tvTrainFromCity = (TextView) convertView.findViewById(R.id.tv_train_formcity);
            holder.tvTrainStartDate = (TextView) convertView.findViewById(R.id.tv_train_startdate);
            holder.tvTrainToCity = (TextView) convertView.findViewById(R.id.tv_train_tocity);
            holder.tvTrainEndDate = (TextView) convertView.findViewById(R.id.tv_train_enddate);

            holder.layHotelStatus = (LinearLayout) convertView.findViewById(R.id.lay_hotel_status);
            holder.tvHotelStatus = (TextView) convertView.findViewById(R.id.tv_travelreservation_hotel_status);

            holder.layFlightStatus = (LinearLayout) convertView.findViewById(R.id.lay_flight_status);
            holder.tvFlightStatus = (TextView) convertView.findViewById(R.id.tv_travelreservation_flight_status);

            holder.layTrainStatus = (LinearLayout) convertView.findViewById(R.id.lay_train_status);
            holder.tvTrainStatus = (TextView) convertView.findViewById(R.id.tv_travelreservation_status);

            convertView.setTag(holder);
        } else {
            holder = (TravelReservationViewHolder) convertView.getTag();
        }
        final TicketBean item = getItem(position);
        holder.tvAmount.setText(context.getString(R.string.lable_invoice_item_amount_value, item.getAmount()));
        String name = item.getOrderName();
        String levelName = item.getLevelName();
        String roomNum = context.getString(R.string.label_hotel_roomnum, item.getRoomNum());
        // Any breakfast value above zero selects the breakfast-included string; zero or less
        // selects the no-breakfast one.
        String breakFast = item.getBreakfast() > 0 ? context.getString(R.string.label_yes_breakfast) : context.getString(R.string.label_un_breakfast);
        double discount = item.getDiscount();
        StringBuilder b = new StringBuilder();
        // Hotel tickets (type 3) use the room-count text, then " | ", then the breakfast text.
        // Other types start with the order name and add the level and discount only when present.
        // For example, a name with an empty level and a zero discount yields just the name.
        if (item.getTicketType() == 3) {
            b.append(roomNum);
            b.append(" | ").append(breakFast);
        } else {
            b.append(name);
            if (!TextUtils.isEmpty(levelName)) b.append(" | ").append(levelName);
            if (discount > 0) b.append(" | ").append(context.getString(R.string.value_discount, discount));
        }
        holder.tvTitle.setText(b.toString());
        // Start and end values are taken as epoch milliseconds. Each gets a weekday name and a
        // date string, and train and flight rows join the two.
        Date starCal = new Date(item.getStartDate());
        Date endCal = new Date(item.getEndDate());

        String starTime = AlarmUtil.getWeekDayName(context, starCal);
        String endTime = AlarmUtil.getWeekDayName(context, endCal);

        String starDate = CommonConfig.chineseDateFormat.format(starCal);
        String endDate = CommonConfig.chineseDateFormat.format(endCal);

        // A formatted date longer than five characters loses its first five. For example, a
        // ten-character date keeps only its last five characters.
        if (!TextUtils.isEmpty(starDate) && starDate.length() > 5) starDate = starDate.substring(5);
        if (!TextUtils.isEmpty(endDate) && endDate.length() > 5) endDate = endDate.substring(5);
        final int status = item.getStatus();
        // The box shows only for status 1, and only outside choose mode.
        holder.cboxChoose.setVisibility(status == 1 && !chooseMode ? View.VISIBLE : View.GONE);
        // With allChecked set, a visible box is forced unchecked. Otherwise a recycled row keeps
        // the checked state it last had.
        if ((holder.cboxChoose.getVisibility() == View.VISIBLE) && isAllChecked())
            holder.cboxChoose.setChecked(false);
        // Each case shows its own panel and status bar and hides the other two panels, since a
        // recycled row may have shown another type. A ticket type outside 1 to 3 leaves the panels
        // as the recycled row had them.
        switch (item.getTicketType()) {
            case 1://火车
                holder.layTrain.setVisibility(View.VISIBLE);
                holder.layTrainStatus.setVisibility(View.VISIBLE);
                holder.layFlight.setVisibility(View.GONE);
                holder.layHotel.setVisibility(View.GONE);
                holder.tvTrainFromCity.setText(item.getStartPortName());
                holder.tvTrainToCity.setText(item.getEndPortName());
                holder.tvTrainStartDate.setText(starDate + starTime);
                holder.tvTrainEndDate.setText(endDate + endTime);
                holder.tvTrainStatus.setText(getStatusText(status, 1));
                break;
            case 2://飞机
                holder.layFlight.setVisibility(View.VISIBLE);
                holder.layFlightStatus.setVisibility(View.VISIBLE);
                holder.layTrain.setVisibility(View.GONE);
                holder.layHotel.setVisibility(View.GONE);
                // Flight rows show the cities as headings, with the start and end port names under
                // them.
                holder.tvFlightFromCity.setText(item.getCity());
                holder.tvFlightToCity.setText(item.getToCity());
                holder.tvFlightStartDate.setText(starDate + starTime);
                holder.tvFlightEndDate.setText(endDate + endTime);
                holder.tvFlightFromAddress.setText(item.getStartPortName());
                holder.tvFlightToAddress.setText(item.getEndPortName());
                holder.tvFlightStatus.setText(getStatusText(status, 2));
                break;
            case 3://酒店
                holder.layHotel.setVisibility(View.VISIBLE);
                holder.layHotelStatus.setVisibility(View.VISIBLE);
                holder.layTrain.setVisibility(View.GONE);
                holder.layFlight.setVisibility(View.GONE);
                holder.tvHotelName.setText(item.getOrderName());
                holder.tvHotelStatus.setText(getStatusText(status, 3));
                // Hotel rows show only the start date, in the plain date format rather than the
                // shortened one with a weekday.
                String indate = context.getString(R.string.lable_adapter_hotel_indate, CommonConfig.dateFormat.format(starCal));
                holder.tvHotelIndate.setText(indate);
                break;
        }
        // A new listener is set on every bind, so a recycled box reports this row's position and
        // item. toggle runs before the callback, so the listener receives the state after the tap.
        holder.cboxChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckedTextView cbox = (CheckedTextView) v;
                cbox.toggle();
                if (TravelReservationAdapter4.this.itemCheckedListener != null) {
                    TravelReservationAdapter4.this.itemCheckedListener.onItemChecked(position, cbox.isChecked(), item);
                }
            }
        });
        return convertView;
    }

    private OnItemCheckedListener itemCheckedListener;

    public void setItemCheckedListener(OnItemCheckedListener itemCheckedListener) {
        this.itemCheckedListener = itemCheckedListener;
    }

    public boolean isAllChecked() {
        return allChecked;
    }

    public void setAllChecked(boolean allChecked) {
        this.allChecked = allChecked;
    }

    /**
     * Status 0 maps to value_pay_confirm and status 2 to btn_amortized. Status 1 maps to
     * value_check_in for hotels (type 3) and to lable_have_to_travel for other types. Any other
     * status returns null, which the TextView shows as empty text.
     */
    private String getStatusText(int ticketStatus, int ticketType) {
        String travelReservationStatus = null;
        if (ticketStatus == 0) {
            travelReservationStatus = context.getString(R.string.value_pay_confirm);
        } else if (ticketStatus == 1) {
            travelReservationStatus = ticketType == 3 ? context.getString(R.string.value_check_in) : context.getString(R.string.lable_have_to_travel);
        } else if (ticketStatus == 2) {
            travelReservationStatus = context.getString(R.string.btn_amortized);
        }
        return travelReservationStatus;
    }

    /**
     * Called after each tap with the row position, the box's new checked state and the ticket
     * bound to that row.
     */
    public interface OnItemCheckedListener {
        public void onItemChecked(int position, boolean checked, TicketBean ticket);
    }
}
