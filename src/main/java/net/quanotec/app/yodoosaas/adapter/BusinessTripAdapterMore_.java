/*
 * Binds travel-application bill details into rows of the shared trip item layout, showing a trip's
 * date range, formatted with CommonConfig.dateFormat, and its route. With one trip the row shows
 * that trip; with two or more, the row's date and route are rebound to the second trip, and trips
 * from the third on are inflated by addMoreTravelViews into a hidden nested layout behind a
 * toggle. Expanded rows are tracked as "check" plus the row position in a list the adapter owns,
 * and each toggle flips that entry and calls notifyDataSetChanged.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.entity.NewTravelBookDTO;
import net.quanotec.app.yodoosaas.entity.SaveTravelApplicationBillDetail;

public class BusinessTripAdapterMore_ extends
		ArrayAdapter<SaveTravelApplicationBillDetail> {

	private Context context;
	/**
	 * Keys are "check" + position, so expansion follows the row index rather than the item; after
	 * items are reordered or removed it applies to whichever item then sits at that index.
	 */
	private List<String> expandedIds = new ArrayList<String>();
	private int displayMode;

	/**
	 * The resource id 1 passed to ArrayAdapter does not drive rows, since getView inflates its own
	 * layout.
	 */
	public BusinessTripAdapterMore_(Context context) {
		super(context, 1);
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Only a new row is inflated and looked up; a recycled row reuses the holder from its tag.
		if (convertView == null) {
			convertView = View.inflate(getContext(),
					R.layout.item_business_trip_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.lineTop = convertView.findViewById(R.id.line_top);
			holder.lineBottom = convertView.findViewById(R.id.line_bottom);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.status = (TextView) convertView
					.findViewById(R.id.tv_status);
			holder.finishButtonLayout = (LinearLayout) convertView
					.findViewById(R.id.lay_business_trip_finish_buttom);
			holder.travel = (TextView) convertView
					.findViewById(R.id.tv_travel);
			holder.businessTravel = (TextView) convertView
					.findViewById(R.id.tv_business_trip_travel);
			holder.businessHotel = (TextView) convertView
					.findViewById(R.id.tv_business_trip_hotel);
			holder.businessExpense = (TextView) convertView
					.findViewById(R.id.tv_business_trip_expense);
			holder.moreLayout = (LinearLayout) convertView
					.findViewById(R.id.lay_business_trip_more);
			holder.queryMoreButton = (TextView) convertView
					.findViewById(R.id.btn_business_trip_query_more);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The first row hides its top line and only the last row shows its bottom line, reset on
		// each bind for recycled rows.
		holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		boolean lastFlag = (position == getCount() - 1);
		holder.lineBottom.setVisibility(lastFlag ? View.VISIBLE : View.GONE);

		// Mode 1 hides status and finish buttons, 2 shows the status view without setting its
		// text, 3 shows the finish area with only the expense button; other values leave these
		// views as last bound.
		switch (displayMode) {
		case 1:
			holder.status.setVisibility(View.GONE);
			holder.finishButtonLayout.setVisibility(View.GONE);
			break;
		case 2:
			holder.status.setVisibility(View.VISIBLE);
			holder.finishButtonLayout.setVisibility(View.GONE);
			break;
		case 3:
			holder.status.setVisibility(View.GONE);
			holder.finishButtonLayout.setVisibility(View.VISIBLE);
			holder.businessTravel.setVisibility(View.GONE);
			holder.businessHotel.setVisibility(View.GONE);
			holder.businessExpense.setVisibility(View.VISIBLE);
			break;
		}

		SaveTravelApplicationBillDetail item = getItem(position);
		List<NewTravelBookDTO> travelBooks = item.getTravelBooks();
		// Nothing in the row is rebound when the trip list is null or empty.
		if (travelBooks != null && travelBooks.size() > 0) {
			int size = travelBooks.size();
			NewTravelBookDTO dto = travelBooks.get(0);
			long startTime = dto.getStartTime();
			long endTime = dto.getEndTime();
			String startDate = CommonConfig.dateFormat.format(new Date(dto
					.getStartTime()));
			String endDate = CommonConfig.dateFormat.format(new Date(dto
					.getEndTime()));
			String startCity = dto.getStartCity();
			String toCity = dto.getToCity();
			holder.date.setText(context.getString(R.string.lable_from_to,
					startDate, endDate));
			holder.travel.setText(context.getString(R.string.lable_from_to,
					startCity, toCity));

			// For two or more trips, the date and route set just above are replaced by the second
			// trip's; the toggle appears only with three or more.
			switch (size) {
			case 1:
				if (holder.travelListLayout != null)
					holder.travelListLayout.setVisibility(View.GONE);
				break;
			default:
				if (holder.travelListLayout != null)
					holder.travelListLayout.setVisibility(View.VISIBLE);
				dto = travelBooks.get(1);
				startDate = CommonConfig.dateFormat.format(new Date(dto
						.getStartTime()));
				endDate = CommonConfig.dateFormat.format(new Date(dto
						.getEndTime()));
				startCity = dto.getStartCity();
				toCity = dto.getToCity();
				holder.date.setText(context.getString(R.string.lable_from_to,
						startDate, endDate));
				holder.travel.setText(context.getString(R.string.lable_from_to,
						startCity, toCity));
				// The nested list is filled but starts hidden; the expanded check below decides
				// whether it opens.
				if (size > 2) {
					holder.queryMoreButton.setVisibility(View.VISIBLE);
					addMoreTravelViews(context, travelBooks, holder.moreLayout);
					holder.moreLayout.setVisibility(View.GONE);
				} else {
					holder.queryMoreButton.setVisibility(View.GONE);
					holder.moreLayout.setVisibility(View.GONE);
				}
				break;
			}
		}

		// When no key is stored, moreLayout stays as set above; otherwise a row opens only if its
		// position key is present.
		if (expandedIds != null && expandedIds.size() > 0) {
			if (!expandedIds.contains("check" + position))
				holder.moreLayout.setVisibility(View.GONE);
			else
				holder.moreLayout.setVisibility(View.VISIBLE);
		}

		// The listener captures this bind's position, so a recycled view toggles the key of the
		// index it now shows.
		holder.queryMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.e("view=", "position==" + position);
				if (expandedIds.contains("check" + position)) {
					expandedIds.remove("check" + position);
				} else {
					expandedIds.add("check" + position);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * Starts at index 2 because the row already covers the first two trips: four trips add rows
	 * for the third and fourth. Old children are removed first so recycled layouts do not pile up
	 * entries.
	 */
	private void addMoreTravelViews(final Context context,
			List<NewTravelBookDTO> beans, LinearLayout layout) {
		layout.removeAllViews();
		int dimen = context.getResources().getDimensionPixelSize(
				R.dimen.margin_twelve);
		for (int i = 2; i < beans.size(); i++) {
			View view = View.inflate(context,
					R.layout.item_business_trip_finish_more, null);
			TextView date = (TextView) view.findViewById(R.id.tv_date);
			TextView travel = (TextView) view.findViewById(R.id.tv_travel);
			TextView businessTravel = (TextView) view
					.findViewById(R.id.tv_business_trip_travel);
			TextView businessHotel = (TextView) view
					.findViewById(R.id.tv_business_trip_hotel);
			businessTravel.setVisibility(View.GONE);
			businessHotel.setVisibility(View.GONE);
			NewTravelBookDTO dto = beans.get(i);
			String startDate = CommonConfig.dateFormat.format(new Date(dto
					.getStartTime()));
			String endDate = CommonConfig.dateFormat.format(new Date(dto
					.getEndTime()));
			String startCity = dto.getStartCity();
			String toCity = dto.getToCity();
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
	 * Caches the row's child views so findViewById runs once per inflated row.
	 */
	static class ViewHolder {
		View lineTop;
		View lineBottom;
		ImageView icon;
		TextView date;
		TextView status;
		TextView travel;
		LinearLayout travelListLayout;
		// 已完结的行程按钮布局
		LinearLayout finishButtonLayout;
		TextView businessTravel;
		TextView businessHotel;
		TextView businessExpense;
		LinearLayout moreLayout;
		TextView queryMoreButton;
	}

}
