/*
 * Lists work locations with their working days, hours and address. Each row marks whether it
 * matches the selected location and, when enabled, whether it is the default. The caller supplies
 * the list, selection and mark flag through setters, none of which calls notifyDataSetChanged, so
 * the caller must refresh the list itself. Rows are recycled through a LocationViewHolder kept in
 * each row's tag.
 */
package net.quanotec.app.yodoosaas.sign.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.entity.WorkLocationAndTime;
import net.quanotec.app.yodoosaas.sign.SignUtils;

public class WorkLocationAdapter extends BaseAdapter {

	/**
	 * Holds the views of one location row, stored in the row's tag.
	 */
	static class LocationViewHolder {
		TextView titleText;
		TextView workDayText;
		TextView workTimeText;
		TextView getWorkLocationText;
		TextView workLocationText;
		TextView businessLocationText;
	}
	private List<WorkLocationAndTime> locations;
	private Context context;
	private WorkLocationAndTime selectedLocation;
	/**
	 * A boxed Boolean that getView unboxes, so it must not be null when rows are bound.
	 */
	private Boolean showDefaultMark = false;

	public WorkLocationAdapter(Context context, WorkLocationAndTime selectedLocation, Boolean showDefaultMark) {
		this.context = context;
		this.selectedLocation = selectedLocation;
		this.showDefaultMark = showDefaultMark;
	}

    public void setShowDefaultMark(Boolean showDefaultMark) {
        this.showDefaultMark = showDefaultMark;
    }

	public void setSelectedLocation(WorkLocationAndTime selectedLocation) {
		this.selectedLocation = selectedLocation;
	}

	public void setLocations(List<WorkLocationAndTime> locations) {
		// The previous list is emptied before being replaced, which clears the caller's old list
		// too. Passing the same list again therefore leaves it empty.
		if (this.locations != null) {
            this.locations.clear();
        }
		this.locations = locations;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocationViewHolder holder;

        if (convertView == null) {
            holder = new LocationViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_sign_work_location_item, parent, false);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_location);
            holder.workDayText = (TextView) convertView.findViewById(R.id.tv_workDay);
            holder.workTimeText = (TextView) convertView.findViewById(R.id.tv_workTime);
            holder.getWorkLocationText = (TextView) convertView.findViewById(R.id.tv_get_work_location);
            holder.workLocationText = (TextView) convertView.findViewById(R.id.tv_work_location);
            holder.businessLocationText = (TextView) convertView.findViewById(R.id.tv_business_location);
            convertView.setTag(holder);
        } else {
            holder = (LocationViewHolder) convertView.getTag();
        }
        // Reads the list directly; only positions below getCount are valid.
        WorkLocationAndTime location = locations.get(position);
        holder.titleText.setText(location.getTitle().toString());
        // Working days pass through SignUtils.normalizeWeekLabel before being appended to the
        // label text.
        holder.workDayText.setText(context.getResources().getString(R.string.sign_lable_working_date) + SignUtils.normalizeWeekLabel(context, location.getWorkingDays()));
        holder.getWorkLocationText.setText(context.getResources().getString(R.string.sign_lable_working_location) + location.getAddress().toString());
        // Hours are shown as start, a hyphen, then end; for example "09:00" and "18:00" give
        // "09:00-18:00" after the label.
        holder.workTimeText.setText(context.getResources().getString(R.string.sign_lable_working_time) + location.getGotoWork() + "-" + location.getAfterWork());

        // The default mark shows only when the flag is on and isDefault equals 1.
        if (!showDefaultMark) {
            holder.businessLocationText.setVisibility(View.GONE);
        } else {
            if (location.isDefault == 1)
                holder.businessLocationText.setVisibility(View.VISIBLE);
            else
                holder.businessLocationText.setVisibility(View.GONE);
        }

        // The selected marker shows on the row whose id equals the selection's id, so the
        // selection's getId must be non-null. With no selection, the marker's visibility is left
        // as it was.
        if (selectedLocation != null) {
            if (selectedLocation.getId().equals(location.getId()))
                holder.workLocationText.setVisibility(View.VISIBLE);
            else
                holder.workLocationText.setVisibility(View.GONE);
        }
        return convertView;
    }


	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// No row data is exposed through getItem.
		return null;
	}


	@Override
	public int getCount() {
		// There are no rows until setLocations has supplied a list.
		return locations == null ? 0 : locations.size();
	}

}
