/*
 * Renders business-trip bills as list rows, each showing the order number, the approval status and
 * the first trip's dates and cities, with any further trips in a nested section that can be
 * expanded. Which bills are expanded is kept in a shared list of bill uuids, and tapping the
 * toggle of any row redraws the whole list. Action buttons appear only for trips that have not yet
 * ended, and the booking buttons also need the bill to be approved. Button clicks pass the trip
 * id, the trip type and a 0/1 flag to the registered TravelClickListener.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.controller.BillStatusManager;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;
import net.quanotec.app.yodoosaas.entity.NewTravelBookDTO;
import net.quanotec.app.yodoosaas.util.NetworkUtil;

public class BusinessTripFinishAdapter extends ArrayAdapter<BusinessBillList> {

    private Context context;
    /**
     * Read once in the constructor, so a later locale change is not picked up by this adapter.
     */
    private boolean chineseLocale;
    /**
     * Used as a regular expression by replaceAll when dates are trimmed, so any regex
     * metacharacters in the resource text are not taken literally.
     */
    private String monthLabel;


    /**
     * Holds the uuids of bills whose extra trips are expanded. A click toggles a uuid in or out,
     * so no uuid appears twice. The list survives data reloads until clearCheckedUuids is called.
     */
    private List<String> checkedUuids = new ArrayList<>();

    private TravelClickListener listener;


    public void setListener(TravelClickListener listener) {
        this.listener = listener;
    }

    /**
     * Does not call notifyDataSetChanged, so rows already on screen keep their expanded look until
     * the caller refreshes the list.
     */
    public void clearCheckedUuids() {
        checkedUuids.clear();
    }

    public BusinessTripFinishAdapter(Context context) {
        // The resource id passed here goes unused, because getView is overridden and inflates its
        // own layout.
        super(context, 1);
        this.context = context;
        chineseLocale = NetworkUtil.isChinese(context);
        monthLabel = context.getResources().getString(R.string.lable_month_zh);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;

        // The views are looked up only when a row is first inflated and are then cached in the
        // tag. Every field set below must therefore be reset on each bind, or a recycled row would
        // show the previous bill's state.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_business_trip_finish, null);
            vh = new ViewHolder();
            vh.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            vh.topLine = convertView.findViewById(R.id.line_top);
            vh.bottomLine = convertView.findViewById(R.id.line_bottom);
            vh.orderNoText = (TextView) convertView.findViewById(R.id.tv_bill_orderno);
            vh.statusText = (TextView) convertView.findViewById(R.id.tv_status);
            vh.travelOneText = (TextView) convertView.findViewById(R.id.tv_travel_one);
            vh.dateText = (TextView) convertView.findViewById(R.id.tv_date);
            vh.travelText = (TextView) convertView.findViewById(R.id.tv_business_trip_travel);
            vh.hotelText = (TextView) convertView.findViewById(R.id.tv_business_trip_hotel);
            vh.bottomButtonLayout = (LinearLayout) convertView.findViewById(R.id.lay_business_trip_finish_buttom);
            vh.queryMoreLayout = (LinearLayout) convertView.findViewById(R.id.lay_query_more);
            vh.moreLayout = (LinearLayout) convertView.findViewById(R.id.lay_business_trip_more);
            vh.queryMoreButton = (CheckedTextView) convertView.findViewById(R.id.btn_business_trip_query_more);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.statusText.setVisibility(View.VISIBLE);
        // The top divider is hidden on the first row, and the bottom divider is shown only on the
        // last row.
        vh.topLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        boolean isLast = position == getCount() - 1;
        vh.bottomLine.setVisibility(isLast ? View.VISIBLE : View.GONE);
        final BusinessBillList bill = getItem(position);
        // This singleton maps the numeric approval status to the label text and colour shown in
        // the status view.
        BillStatusManager bm = BillStatusManager.getInstance(getContext());
        vh.orderNoText.setText(context.getResources().getString(R.string.lable_order_no, bill.getOrderNo()));
        int billApprovalStatus = bill.getBillApprovalStatus();
        vh.statusText.setText(bm.getApprovalText(billApprovalStatus));
        vh.statusText.setTextColor(bm.getApprovalColor(billApprovalStatus));
        List<NewTravelBookDTO> newTravelBookDTOs = bill.getBeans();
        // A bill with no trips clears the dates, cities, buttons and extra trips the recycled row
        // last showed.
        if (newTravelBookDTOs != null && newTravelBookDTOs.size() > 0) {
            int beansSize = newTravelBookDTOs.size();
            NewTravelBookDTO newTravelBookDTO = newTravelBookDTOs.get(0);
            long endTime = newTravelBookDTO.getEndTime();
            String startTimeStr = CommonConfig.chineseDateFormat.format(new Date(newTravelBookDTO.getStartTime()));
            String endTimeStr = CommonConfig.chineseDateFormat.format(new Date(endTime));
            String startCity = newTravelBookDTO.getStartCity();
            String toCity = newTravelBookDTO.getToCity();
            // A formatted date longer than five characters loses its first five characters. In the
            // Chinese locale it also loses its last character, and every match of monthLabel
            // becomes a dot. For example, a 10-character string is cut to 5 characters, and then
            // to 4 in the Chinese locale.
            if (!TextUtils.isEmpty(startTimeStr) && startTimeStr.length() > 5) {
                startTimeStr = startTimeStr.substring(5);
                if (chineseLocale) {
                    startTimeStr = startTimeStr.substring(0, startTimeStr.length() - 1).replaceAll(monthLabel, ".");
                }
            }
            if (!TextUtils.isEmpty(endTimeStr) && endTimeStr.length() > 5) {
                endTimeStr = endTimeStr.substring(5);
                if (chineseLocale) {
                    endTimeStr = endTimeStr.substring(0, endTimeStr.length() - 1).replaceAll(monthLabel, ".");
                }
            }
            vh.dateText.setText(context.getString(R.string.lable_from_to, startTimeStr, endTimeStr));
            vh.travelOneText.setText(context.getString(R.string.lable_from_to, startCity, toCity));
            int tbType = newTravelBookDTO.getTbType();
            boolean isHotelBooking = newTravelBookDTO.isHotelBooking();
            // A trip counts as expired only when the day value of its end time is strictly less
            // than today's, both taken through NetworkUtil.toDayMillis.
            boolean isExpired = NetworkUtil.toDayMillis(endTime) < NetworkUtil.toDayMillis(System.currentTimeMillis());
            // The button bar is shown for a trip that has not expired and is either a hotel
            // booking or has tbType 1 or 2. Inside the bar, the two buttons also need an approved
            // bill (see below).
            vh.bottomButtonLayout.setVisibility((!isExpired && (isHotelBooking || tbType == 1 || tbType == 2)) ? View.VISIBLE : View.GONE);
            BillStatusManager.BillApprovalState billApprovalState = BillStatusManager.getInstance(context).getApprovalState(bill.getBillApprovalStatus());
            // Only the AGREE and Financial_paymented_1 states count as approved, and this flag is
            // passed down to the extra trip rows as well.
            boolean isApproval = billApprovalState == BillStatusManager.BillApprovalState.AGREE || billApprovalState == BillStatusManager.BillApprovalState.Financial_paymented_1;
            vh.travelText.setVisibility((!isExpired && isApproval && (tbType == 1 || tbType == 2)) ? View.VISIBLE : View.GONE);
            vh.hotelText.setVisibility((!isExpired && isApproval && isHotelBooking) ? View.VISIBLE : View.GONE);
            // The section is collapsed here first. The block that checks checkedUuids below opens
            // it again for bills that are expanded.
            vh.moreLayout.setVisibility(View.GONE);
            // The toggle appears only when there is more than one trip. The nested rows are
            // rebuilt from the second trip onward on every bind.
            if (beansSize > 1) {
                vh.queryMoreLayout.setVisibility(View.VISIBLE);
                addMoreTravelViews(context, isApproval, newTravelBookDTOs, vh.moreLayout);
            } else {
                vh.queryMoreLayout.setVisibility(View.GONE);
            }
        } else {
            vh.dateText.setText("");
            vh.travelOneText.setText("");
            vh.bottomButtonLayout.setVisibility(View.GONE);
            vh.travelText.setVisibility(View.GONE);
            vh.hotelText.setVisibility(View.GONE);
            vh.queryMoreLayout.setVisibility(View.GONE);
            vh.moreLayout.removeAllViews();
            vh.moreLayout.setVisibility(View.GONE);
        }
        // The expansion state is applied after the content. When no bill is expanded, the section
        // is already hidden by the branches above, so only the toggle has to be unchecked.
        if (checkedUuids != null && checkedUuids.size() > 0) {
            if (checkedUuids.contains(bill.getUuid())) {
                vh.moreLayout.setVisibility(View.VISIBLE);
                vh.queryMoreButton.setChecked(true);
            } else {
                vh.moreLayout.setVisibility(View.GONE);
                vh.queryMoreButton.setChecked(false);
             }
        }else {
            vh.queryMoreButton.setChecked(false);
        }
        // The listener is set again on every bind so that it captures this row's bill. Toggling
        // the uuid and calling notifyDataSetChanged redraws all rows, and the block above then
        // opens or closes each section.
        vh.queryMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uuid = bill.getUuid();
                Log.e("view=","position=="+uuid);
                if (checkedUuids.contains(uuid)){
                    checkedUuids.remove(uuid);
                } else {
                    checkedUuids.add(uuid);
                }
                notifyDataSetChanged();
            }
        });
        // The top-level buttons always act on the first trip. The travel button sends flag 0 and
        // the hotel button sends flag 1.
        vh.travelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    List<NewTravelBookDTO> beans = bill.getBeans();
                    NewTravelBookDTO newTravelBookDTO1 = beans.get(0);
                    listener.onTravelClick(newTravelBookDTO1.getId(), newTravelBookDTO1.getTbType(), 0);
                }
            }
        });
       vh.hotelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    List<NewTravelBookDTO> beans = bill.getBeans();
                    NewTravelBookDTO newTravelBookDTO1 = beans.get(0);
                    listener.onTravelClick(newTravelBookDTO1.getId(), newTravelBookDTO1.getTbType(), 1);
                }
            }
        });
        return convertView;
    }

    /**
     * Removes the old children first, so repeated binds do not stack rows. It then inflates one
     * row per trip from index 1 onward, applying the same expiry, type and approval rules as the
     * first trip but with the bill-level approval flag.
     */
    private void addMoreTravelViews(Context context, final boolean isApproval, List<NewTravelBookDTO> newTravelBookDTOs, LinearLayout moreTravelLayout) {
        moreTravelLayout.removeAllViews();
        context.getResources().getDimensionPixelSize(R.dimen.margin_twelve);

        for (int i = 1; i < newTravelBookDTOs.size(); i++) {
            View morView = View.inflate(context, R.layout.item_business_trip_finish_more, null);
            TextView positionText = (TextView) morView.findViewById(R.id.tv_travel_position);
            TextView dateText = (TextView) morView.findViewById(R.id.tv_date);
            TextView travelText = (TextView) morView.findViewById(R.id.tv_travel);
            LinearLayout dateLayout = (LinearLayout) morView.findViewById(R.id.lay_business_trip_finish_buttom);
            final TextView makeOut = (TextView) morView.findViewById(R.id.tv_business_trip_travel);
            final TextView callCar = (TextView) morView.findViewById(R.id.tv_business_trip_hotel);
            // Declared final so that each row's click handlers capture their own trip rather than
            // the loop index.
            final NewTravelBookDTO travel = newTravelBookDTOs.get(i);
            int tbType = travel.getTbType();
            long endTime = travel.getEndTime();
            boolean isHotel = travel.isHotelBooking();
            boolean isExpired = NetworkUtil.toDayMillis(endTime) < NetworkUtil.toDayMillis(System.currentTimeMillis());
            dateLayout.setVisibility((!isExpired && (isHotel || tbType == 1 || tbType == 2)) ? View.VISIBLE : View.GONE);
            makeOut.setVisibility((!isExpired && isApproval && (tbType == 1 || tbType == 2)) ? View.VISIBLE : View.GONE);
            callCar.setVisibility((!isExpired && isApproval && isHotel) ? View.VISIBLE : View.GONE);

            String startTimeStr = CommonConfig.chineseDateFormat.format(new Date(travel.getStartTime()));
            String endTimeStr = CommonConfig.chineseDateFormat.format(new Date(endTime));
            String startCity = travel.getStartCity();
            String toCity = travel.getToCity();
            if (!TextUtils.isEmpty(startTimeStr) && startTimeStr.length() > 5) {
                startTimeStr = startTimeStr.substring(5);
                if (chineseLocale) {
                    startTimeStr = startTimeStr.substring(0, startTimeStr.length() - 1).replaceAll(monthLabel, ".");
                }
            }
            if (!TextUtils.isEmpty(endTimeStr) && endTimeStr.length() > 5) {
                endTimeStr = endTimeStr.substring(5);
                if (chineseLocale) {
                    endTimeStr = endTimeStr.substring(0, endTimeStr.length() - 1).replaceAll(monthLabel, ".");
                }
            }
            // The label number is the list index plus one, so index 1, the second trip, is shown
            // as 2.
            positionText.setText(context.getString(R.string.lable_trip_adapter_travel, i + 1));
            dateText.setText(context.getString(R.string.lable_from_to, startTimeStr, endTimeStr));
            travelText.setText(context.getString(R.string.lable_from_to, startCity, toCity));
            makeOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTravelClick(travel.getId(), travel.getTbType(), 0);
                    }
                }
            });
            callCar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTravelClick(travel.getId(), travel.getTbType(), 1);
                    }
                }
            });
            // Each nested row fills the parent's width and sizes its height to its content.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            moreTravelLayout.addView(morView, params);
        }

    }

    /**
     * Caches the child views of an inflated row; it is stored in the row's tag and reused when the
     * row is recycled.
     */
    static class ViewHolder {
        ImageView iconView;
        View topLine;
        View bottomLine;
        TextView orderNoText;
        TextView statusText;
        TextView dateText;
        TextView travelOneText;
        TextView travelText;
        TextView hotelText;
        LinearLayout bottomButtonLayout;
        LinearLayout queryMoreLayout;
        LinearLayout moreLayout;
        CheckedTextView queryMoreButton;

    }


    /**
     * The first argument receives the trip's getId() value, the second its tbType, and the third 0
     * for the travel button or 1 for the hotel button.
     */
    public interface TravelClickListener{

        void onTravelClick(int uuid, int type, int tb);
    }

}
