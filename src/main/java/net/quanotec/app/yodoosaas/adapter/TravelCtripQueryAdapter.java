/*
 * Renders booked tickets in one shared row layout that holds a hotel, a flight and a train
 * section, and shows only the section matching the ticket type: 1 train, 2 flight, 3 hotel. Each
 * row also builds a title line (rooms and breakfast for hotels, order name with optional level and
 * discount otherwise) and an amount line. For the flight and train sections, start and end dates
 * are formatted with chineseDateFormat and then lose their first five characters; the hotel
 * section uses the full start date in dateFormat.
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

public class TravelCtripQueryAdapter extends ArrayAdapter<TicketBean> {

    private Context context;

    public TravelCtripQueryAdapter(Context context) {
        super(context, 1);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TravelCtripQueryViewHolder holder = null;
        if (null == convertView) {
            convertView = View.inflate(getContext(), R.layout.item_travelreservation_adapter, null);
            holder = new TravelCtripQueryViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.checkbox = (CheckedTextView) convertView.findViewById(R.id.cbox_item_choose);

            holder.hotelLayout = (LinearLayout) convertView.findViewById(R.id.lay_item_hotel);
            holder.hotelName = (TextView) convertView.findViewById(R.id.tv_hotel_name);
            holder.hotelInDate = (TextView) convertView.findViewById(R.id.tv_hotel_indate);

            holder.flightLayout = (LinearLayout) convertView.findViewById(R.id.lay_item_flight);
            holder.flightFromCity = (TextView) convertView.findViewById(R.id.tv_flight_formcity);
            holder.flightStartDate = (TextView) convertView.findViewById(R.id.tv_flight_startdate);
            holder.flightFromAddress = (TextView) convertView.findViewById(R.id.tv_flight_fromaddress);
            holder.flightToCity = (TextView) convertView.findViewById(R.id.tv_flight_tocity);
            holder.flightEndDate = (TextView) convertView.findViewById(R.id.tv_flight_enddate);
            holder.flightToAddress = (TextView) convertView.findViewById(R.id.tv_flight_toaddress);

            holder.trainLayout = (LinearLayout) convertView.findViewById(R.id.lay_item_train);
            holder.trainFromCity = (TextView) convertView.findViewById(R.id.tv_train_formcity);
            holder.trainStartDate = (TextView) convertView.findViewById(R.id.tv_train_startdate);
            holder.trainToCity = (TextView) convertView.findViewById(R.id.tv_train_tocity);
            holder.trainEndDate = (TextView) convertView.findViewById(R.id.tv_train_enddate);
            convertView.setTag(holder);

        } else {
            holder = (TravelCtripQueryViewHolder) convertView.getTag();
        }
        // The selection checkbox is never shown here. The hotel section is hidden before the type
        // switch, so a ticket type outside 1 to 3 ends with the hotel section hidden while flight
        // and train keep whatever visibility a recycled row had.
        holder.checkbox.setVisibility(View.GONE);
        holder.hotelLayout.setVisibility(View.GONE);
        TicketBean item = getItem(position);

        // The amount is inserted into a format string resource rather than shown as a bare number.
        holder.amount.setText(context.getString(R.string.lable_invoice_item_amount_value, item.getAmount()));

        String orderName = item.getOrderName();
        String levelName = item.getLevelName();
        // Room text and breakfast text are built for every ticket, though only type 3 uses them in
        // the title.
        String roomNumText = context.getString(R.string.label_hotel_roomnum, item.getRoomNum());

        String breakfastText = "";
        // A breakfast count above zero means breakfast included; zero or a negative count means
        // none.
        if (item.getBreakfast() > 0) {
            breakfastText = context.getString(R.string.label_yes_breakfast);

        } else {
            breakfastText = context.getString(R.string.label_un_breakfast);
        }

        double discount = item.getDiscount();

        StringBuilder titleSB = new StringBuilder();
        // A hotel title reads room text, " | ", breakfast text. Other types start with the order
        // name, add " | " and the level only when levelName is not empty, and add " | " and the
        // discount only when it is above zero. A ticket with no level and discount 0 shows just
        // the order name.
        if (item.getTicketType() == 3) {
            titleSB.append(roomNumText);
            titleSB.append(" | ").append(breakfastText);

        } else {
            titleSB.append(orderName);
            if (!TextUtils.isEmpty(levelName)) {
                titleSB.append(" | ").append(levelName);
            }
            if (discount > 0) {
                titleSB.append(" | ").append(context.getString(R.string.value_discount, discount));
            }
        }
        holder.title.setText(titleSB.toString());
        Date startDate = new Date(item.getStartDate());
        String chineseStartDate = CommonConfig.chineseDateFormat.format(startDate);
        String chineseEndDate = CommonConfig.chineseDateFormat.format(new Date(item.getEndDate()));
        // Strings longer than five characters lose their first five. For example, a ten-character
        // formatted date keeps its last five characters, while a string of five or fewer is kept
        // whole.
        if (!TextUtils.isEmpty(chineseStartDate) && chineseStartDate.length() > 5) {
            chineseStartDate = chineseStartDate.substring(5, chineseStartDate.length());
        }
        if (!TextUtils.isEmpty(chineseEndDate) && chineseEndDate.length() > 5) {
            chineseEndDate = chineseEndDate.substring(5, chineseEndDate.length());
        }
        // Each case sets all three sections' visibility, because a recycled row may last have
        // shown a different ticket type.
        switch (item.getTicketType()) {
            case 2:
                holder.flightLayout.setVisibility(View.VISIBLE);
                holder.trainLayout.setVisibility(View.GONE);
                holder.hotelLayout.setVisibility(View.GONE);
                // For flights the city lines come from getCity and getToCity, and the port names
                // fill the separate address lines.
                holder.flightFromCity.setText(item.getCity());
                holder.flightToCity.setText(item.getToCity());
                holder.flightStartDate.setText(chineseStartDate);
                holder.flightEndDate.setText(chineseEndDate);
                holder.flightFromAddress.setText(item.getStartPortName());
                holder.flightToAddress.setText(item.getEndPortName());
                break;
            case 1:
                holder.trainLayout.setVisibility(View.VISIBLE);
                holder.flightLayout.setVisibility(View.GONE);
                holder.hotelLayout.setVisibility(View.GONE);
                // For trains the port names fill the city lines; this section has no address
                // lines.
                holder.trainFromCity.setText(item.getStartPortName());
                holder.trainToCity.setText(item.getEndPortName());
                holder.trainStartDate.setText(chineseStartDate);
                holder.trainEndDate.setText(chineseEndDate);
                break;
            case 3:
                holder.trainLayout.setVisibility(View.GONE);
                holder.flightLayout.setVisibility(View.GONE);
                holder.hotelLayout.setVisibility(View.VISIBLE);
                holder.hotelName.setText(item.getOrderName());
                // The hotel row uses the untrimmed start date with the plain dateFormat and shows
                // no end date.
                String stringResult = context.getString(R.string.lable_adapter_hotel_indate, CommonConfig.dateFormat.format(startDate));
                holder.hotelInDate.setText(stringResult);
                break;
        }

        return convertView;
    }

    /**
     * Holds the views of all three sections, so one recycled row can switch between ticket types
     * without being inflated again.
     */
    static class TravelCtripQueryViewHolder {

        TextView title;

        TextView amount;

        CheckedTextView checkbox;

        LinearLayout hotelLayout;

        TextView hotelName;

        TextView hotelInDate;

        LinearLayout flightLayout;

        TextView flightFromCity;

        TextView flightStartDate;

        TextView flightFromAddress;

        TextView flightToCity;

        TextView flightEndDate;

        TextView flightToAddress;

        LinearLayout trainLayout;

        TextView trainFromCity;

        TextView trainStartDate;

        TextView trainToCity;

        TextView trainEndDate;

    }

}
