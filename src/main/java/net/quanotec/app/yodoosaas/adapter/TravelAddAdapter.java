/*
 * Renders planned trip legs as numbered rows. Each row shows the start and destination cities,
 * start and end dates, transport type, remark, and a hotel tag. Each row reads one
 * NewTravelBookDTO, and the leg number comes from the row's position rather than from the item.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.Date;

import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.entity.NewTravelBookDTO;

public class TravelAddAdapter extends ArrayAdapter<NewTravelBookDTO> {

    private Context context;

    public TravelAddAdapter(Context context) {
        super(context, 1);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TravelAddViewHolder holder;

        if (null == convertView) {
            convertView = View.inflate(getContext(), R.layout.item_travel_add, null);
            holder = new TravelAddViewHolder();

            holder.travelNum = (TextView) convertView.findViewById(R.id.tv_travel_num);
            holder.isStay = (TextView) convertView.findViewById(R.id.tv_travel_isstay);
            holder.departureCity = (TextView) convertView.findViewById(R.id.tv_departure_city);
            holder.toCity = (TextView) convertView.findViewById(R.id.tv_to_city);
            holder.departureTime = (TextView) convertView.findViewById(R.id.tv_departure_time);
            holder.endTime = (TextView) convertView.findViewById(R.id.tv_end_time);
            holder.travelType = (TextView) convertView.findViewById(R.id.tv_travel_type);
            holder.remark = (TextView) convertView.findViewById(R.id.tv_travel_remark);
            // Remark padding is zeroed once, when the row is created. Recycled rows keep that
            // padding, so it never needs resetting.
            holder.remark.setPadding(0, 0, 0, 0);

            convertView.setTag(holder);
        } else {
            holder = (TravelAddViewHolder) convertView.getTag();
        }

        NewTravelBookDTO item = getItem(position);

        // Numbering starts at 1, so position 0 shows as leg 1 and position 2 as leg 3.
        holder.travelNum.setText(context.getString(R.string.lable_adapter_travel_num, (position + 1)));
        // The stay label appears only when the leg includes a hotel booking, and is hidden again
        // on recycled rows that do not.
        holder.isStay.setVisibility(item.isHotelBooking() ? View.VISIBLE : View.GONE);
        holder.departureCity.setText(item.getStartCity());
        holder.toCity.setText(item.getToCity());
        // Both times are epoch milliseconds passed through the shared dateFormat, so start and end
        // use the same pattern.
        holder.departureTime.setText(CommonConfig.dateFormat.format(new Date(item.getStartTime())));
        holder.endTime.setText(CommonConfig.dateFormat.format(new Date(item.getEndTime())));
        int tbType = item.getTbType();
        // tbType 2 shows the flight label and 1 the train label. Any other value sets null, which
        // leaves the view empty and clears text left from a recycled row.
        holder.travelType.setText(tbType == 2 ? context.getString(R.string.lable_travel_fly) : (tbType == 1 ? context.getString(R.string.lable_travel_train) : null));
        holder.remark.setText(item.getRemark());

        return convertView;
    }

    static class TravelAddViewHolder {
        TextView travelNum;

        TextView isStay;

        TextView departureCity;

        TextView toCity;

        TextView departureTime;

        TextView endTime;

        TextView travelType;

        TextView remark;
    }
}
