/*
 * Fills cells one third of the screen width with city names for the city picker header. The
 * context must be a ChooseCityActivity, whose screenWidth sizes the cells, and whether temporary
 * names are shown is read once in the constructor. setCities replaces the whole list and redraws.
 * A tap on a name passes that city to the registered OnCityClickListener.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.ChooseCityActivity;
import net.quanotec.app.yodoosaas.entity.CitySortModel;
import net.quanotec.app.yodoosaas.util.NetworkUtil;

public class ChooseCityHeadAdapter extends BaseAdapter {

    private OnCityClickListener listener;

    private List<CitySortModel> cities = new ArrayList<CitySortModel>();

    private Context context;

    private AbsListView.LayoutParams itemParams;

    private boolean tempNameEnabled;

    public ChooseCityHeadAdapter(Context context) {

        this.context = context;
        int width = ((ChooseCityActivity) context).screenWidth;
        // Integer division: a 1080-pixel screen gives 360-pixel cells, and any remainder pixels
        // are left unused.
        int itemWidth = width / 3;
        itemParams = new AbsListView.LayoutParams(itemWidth, AbsListView.LayoutParams.WRAP_CONTENT);
        tempNameEnabled = NetworkUtil.isTempNameEnabled(context);
    }

    public void setCities(List<CitySortModel> cities) {

        this.cities.clear();
        this.cities.addAll(cities);
        notifyDataSetChanged();
    }

    public void setOnCityClickListener(OnCityClickListener listener) {

        this.listener = listener;
    }

    @Override
    public int getCount() {

        return cities.size();
    }

    @Override
    public Object getItem(int position) {

        return getCity(position);
    }

    public CitySortModel getCity(int i) {

        return cities.get(i);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.choose_city_head_item, null);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_choose_city_item);
            holder.topLine = convertView.findViewById(R.id.view_city_head_item_top);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The params are set on every bind so each cell, new or recycled, gets the same width.
        convertView.setLayoutParams(itemParams);
        CitySortModel city = getCity(position);
        // A city that is not common keeps its cell but shows no name, so that cell offers nothing
        // to tap.
        if (city != null && city.isCommonCity()) {
            holder.nameText.setVisibility(View.VISIBLE);
            // The temp-name setting chooses which of the two city names is shown.
            holder.nameText.setText(tempNameEnabled ? city.getTempName() : city.getName());
        } else {
            holder.nameText.setVisibility(View.GONE);
        }
        // Only positions 0 to 2 show the top line, which, with cells one third of the width, is
        // the first row across.
        holder.topLine.setVisibility(position > 2 ? View.GONE : View.VISIBLE);

        holder.nameText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The city is looked up again at tap time, and with no listener set, taps are
                // ignored.
                if (listener != null)
                    listener.onCitySelected(getCity(position));
            }
        });

        return convertView;
    }

    /**
     * Callback for a tap on a city name; it receives the tapped city.
     */
    public interface OnCityClickListener {

        void onCitySelected(CitySortModel city);

    }

    static class ViewHolder {

        TextView nameText;
        View topLine;

    }

}
