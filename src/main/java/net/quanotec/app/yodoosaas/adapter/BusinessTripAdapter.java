/*
 * Binds a list of business-trip bills into rows that show the order number, the first trip's dates
 * and cities, and, depending on the display mode, either an approval status or a finished-trip
 * button area with an expense button. Rows with more than one trip get a toggle that shows or
 * hides the remaining trips, which addMoreTravelViews inflates into a nested layout. Expanded rows
 * are remembered by bill uuid in a list the adapter owns, so the state survives view recycling.
 * Each toggle flips an entry and calls notifyDataSetChanged, so getView rebinds every visible row.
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

public class BusinessTripAdapter extends ArrayAdapter<BusinessBillList> {

	private Context context;
	/**
	 * Uuids of bills whose extra trips are shown; a uuid appears at most once because the toggle
	 * removes it when present and adds it otherwise.
	 */
	private List<String> expandedIds = new ArrayList<String>();
	/**
	 * Chooses the controls getView shows: 1 hides status and finish buttons, 2 shows the approval
	 * status, 3 shows the finish buttons; any other value, including 0 before setDisplayMode is
	 * called, changes neither.
	 */
	private int displayMode;

	/**
	 * Receives the bill of a row whose expense button is clicked; while it is null those clicks do
	 * nothing.
	 */
	private OnBillClickListener clickListener;

	public interface OnBillClickListener {
		void onBillClick(BusinessBillList bill);
	}

	public void setClickListener(OnBillClickListener listener) {
		clickListener = listener;
	}

	/**
	 * 清除已展开的行程记录
	 */
	public void clearExpanded(){
		// After this, every row binds collapsed until its toggle is pressed again.
		expandedIds.clear();
	}
    /**
     * True when NetworkUtil reports a Chinese locale; it makes the date trimming also drop the
     * final character and turn each monthLabel match into a dot.
     */
    private boolean shortDates;
	private String monthLabel;

	/**
	 * The resource id 1 passed to ArrayAdapter does not drive rows, since getView inflates its own
	 * layout; locale and month label are read once here, so later changes are not seen.
	 */
	public BusinessTripAdapter(Context context) {
		super(context, 1);
		this.context = context;
		expandedIds.clear();

        shortDates = NetworkUtil.isChineseLocale(context);
		monthLabel = context.getResources().getString(R.string.lable_month_zh);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Views are inflated and looked up only for a new row; a recycled row reuses the holder
		// kept in its tag.
		if (convertView == null) {
			convertView = View.inflate(getContext(),
					R.layout.item_business_trip_item, null);
			holder = new ViewHolder();
			holder.lineTop = convertView.findViewById(R.id.line_top);
			holder.lineBottom = convertView.findViewById(R.id.line_bottom);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.orderNo = (TextView) convertView
					.findViewById(R.id.tv_bill_orderno);
			holder.status = (TextView) convertView
					.findViewById(R.id.tv_status);
			holder.travelOne = (TextView) convertView
					.findViewById(R.id.tv_travel_one);
			holder.date = (TextView) convertView
					.findViewById(R.id.tv_date);
			holder.queryMoreLayout = (LinearLayout) convertView
					.findViewById(R.id.lay_query_more);
			holder.finishButtonLayout = (LinearLayout) convertView
					.findViewById(R.id.lay_business_trip_finish_buttom);
			holder.businessTravel = (TextView) convertView
					.findViewById(R.id.tv_business_trip_travel);
			holder.businessHotel = (TextView) convertView
					.findViewById(R.id.tv_business_trip_hotel);
			holder.businessExpense = (TextView) convertView
					.findViewById(R.id.tv_business_trip_expense);
			holder.moreLayout = (LinearLayout) convertView
					.findViewById(R.id.lay_business_trip_more);
			holder.queryMoreButton = (CheckedTextView) convertView
					.findViewById(R.id.btn_business_trip_query_more);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The first row hides its top line and only the last row shows its bottom line; both are
		// set on every bind because rows are recycled.
		holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		boolean lastFlag = (position == getCount() - 1);
		holder.lineBottom.setVisibility(lastFlag ? View.VISIBLE : View.GONE);

		final BusinessBillList bill = getItem(position);
		List<NewTravelBookDTO> beans = bill.getBeans();
		
		BillStatusManager statusManager = BillStatusManager.getInstance(getContext());
		int billApprovalStatus = bill.getBillApprovalStatus();
		switch (displayMode) {
		case 1:
			holder.status.setVisibility(View.GONE);
			holder.finishButtonLayout.setVisibility(View.GONE);
			break;
		case 2:
			holder.status.setVisibility(View.VISIBLE);
			holder.finishButtonLayout.setVisibility(View.GONE);
			holder.status.setText(statusManager.getApprovalText(billApprovalStatus));
			holder.status.setTextColor(statusManager.getApprovalColor(billApprovalStatus));
			break;
		case 3:
			holder.status.setVisibility(View.GONE);
			holder.finishButtonLayout.setVisibility(View.VISIBLE);
			holder.businessTravel.setVisibility(View.GONE);
			holder.businessHotel.setVisibility(View.GONE);
			// The expense button appears only when the bill's expense status equals the YES value
			// of BillStatusManager.YesNo.
			holder.businessExpense.setVisibility(
					(bill.getBillExpenseStatus() == BillStatusManager.YesNo.YES.getValue())
							? View.VISIBLE : View.GONE);
			break;
		}

		holder.orderNo.setText(context.getResources().
				getString(R.string.lable_order_no, bill.getOrderNo()));

		// With a null or empty trip list, the date, route and toggle views are not rebound.
		if (beans != null && beans.size() > 0) {
			int size = beans.size();
			NewTravelBookDTO dto = beans.get(0);
			String startDate = CommonConfig.chineseDateFormat
					.format(new Date(dto.getStartTime()));
			String endDate = CommonConfig.chineseDateFormat
					.format(new Date(dto.getEndTime()));
			String startCity = dto.getStartCity();
			String toCity = dto.getToCity();
			// Drops the first five characters and, in the short form, the last one too; replaceAll
			// treats monthLabel as a regular expression. For example, an eleven-character string
			// keeps its last six, then five of those in the short form, before month labels become
			// dots.
			if (!TextUtils.isEmpty(startDate) && startDate.length() > 5) {
				startDate = startDate.substring(5);
                if(shortDates){
                    startDate = startDate.substring(0, startDate.length() - 1).replaceAll(monthLabel, ".");
                }
			}
			if (!TextUtils.isEmpty(endDate) && endDate.length() > 5) {
				endDate = endDate.substring(5);
                if(shortDates){
                    endDate = endDate.substring(0, endDate.length() - 1).replaceAll(monthLabel, ".");
                }
			}

			holder.date.setText(context.getString(R.string.lable_from_to,
					startDate, endDate));
			holder.travelOne.setText(context.getString(R.string.lable_from_to,
					startCity, toCity));

			// Starts collapsed, and the expanded check below may reopen it; the extra trips are
			// rebuilt on each bind so a recycled layout never keeps another bill's trips.
			holder.moreLayout.setVisibility(View.GONE);
			if (size > 1) {
				holder.queryMoreLayout.setVisibility(View.VISIBLE);
				addMoreTravelViews(context, beans, holder.moreLayout);
			} else {
				holder.queryMoreLayout.setVisibility(View.GONE);
			}
		}

		// With no expanded bills, the button is unchecked and moreLayout stays as set above.
		if (expandedIds != null && expandedIds.size() > 0) {
			if (!expandedIds.contains(bill.getUuid())) {
				holder.moreLayout.setVisibility(View.GONE);
				holder.queryMoreButton.setChecked(false);
			} else {
				holder.moreLayout.setVisibility(View.VISIBLE);
				holder.queryMoreButton.setChecked(true);
			}
		} else {
			holder.queryMoreButton.setChecked(false);
		}

		// A new listener on each bind captures this row's bill, so a recycled view toggles the
		// bill it now shows.
		holder.queryMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String uuid = bill.getUuid();
				Log.e("view=", "position==" + uuid);
				if (expandedIds.contains(uuid)) {
					expandedIds.remove(uuid);
				} else {
					expandedIds.add(uuid);
				}
				notifyDataSetChanged();
			}
		});

		// Also replaced on each bind so the listener gets the bill currently in this row.
		holder.businessExpense.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onBillClick(bill);
				}
			}
		});

		return convertView;
	}

	/**
	 * Adds one row per trip after the first, labelled by its 1-based number: three trips add rows
	 * labelled 2 and 3. Clearing the layout first keeps recycled rows from piling up entries, and
	 * dates are trimmed the same way as in getView.
	 */
	private void addMoreTravelViews(final Context context,
			List<NewTravelBookDTO> beans, LinearLayout layout) {
		layout.removeAllViews();
		int dimen = context.getResources().getDimensionPixelSize(
				R.dimen.margin_twelve);
		for (int i = 1; i < beans.size(); i++) {
			View view = View.inflate(context,
					R.layout.item_business_trip_finish_more, null);
			TextView position = (TextView) view
					.findViewById(R.id.tv_travel_position);
			TextView date = (TextView) view.findViewById(R.id.tv_date);
			TextView travel = (TextView) view.findViewById(R.id.tv_travel);
			TextView businessTravel = (TextView) view
					.findViewById(R.id.tv_business_trip_travel);
			TextView businessHotel = (TextView) view
					.findViewById(R.id.tv_business_trip_hotel);
			businessTravel.setVisibility(View.GONE);
			businessHotel.setVisibility(View.GONE);
			
			position.setText(context.getString(R.string.lable_trip_adapter_travel, i + 1));
			NewTravelBookDTO dto = beans.get(i);
			String startDate = CommonConfig.chineseDateFormat
					.format(new Date(dto.getStartTime()));
			String endDate = CommonConfig.chineseDateFormat.format(new Date(
					dto.getEndTime()));
			String startCity = dto.getStartCity();
			String toCity = dto.getToCity();
            if (!TextUtils.isEmpty(startDate) && startDate.length() > 5) {
                startDate = startDate.substring(5);
                if(shortDates){
                    startDate = startDate.substring(0, startDate.length() - 1).replaceAll(monthLabel, ".");
                }
            }
            if (!TextUtils.isEmpty(endDate) && endDate.length() > 5) {
                endDate = endDate.substring(5);
                if(shortDates){
                    endDate = endDate.substring(0, endDate.length() - 1).replaceAll(monthLabel, ".");
                }
            }

			date.setText(context.getString(R.string.lable_from_to, startDate,
					endDate));
			travel.setText(context.getString(R.string.lable_from_to, startCity,
					toCity));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.addView(view, params);
		}
	}

	/**
	 * Only read in getView, so rows already on screen change after the next notifyDataSetChanged.
	 */
	public void setDisplayMode(int mode) {
		displayMode = mode;
	}

	/**
	 * Holds the row's child views so findViewById runs once per inflated row.
	 */
	static class ViewHolder {
		View lineTop;
		View lineBottom;
		ImageView icon;
		TextView orderNo;
		TextView status;
		TextView travelOne;
		TextView date;
		LinearLayout queryMoreLayout;
		// 已完结的行程按钮布局
		LinearLayout finishButtonLayout;
		TextView businessTravel;
		TextView businessHotel;
		TextView businessExpense;
		LinearLayout moreLayout;
		CheckedTextView queryMoreButton;
	}

}
