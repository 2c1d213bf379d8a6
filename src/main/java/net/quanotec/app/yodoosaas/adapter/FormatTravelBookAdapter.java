/*
 * Shows bookings grouped by travel type. Each group is a FormatTravelBook whose tbType picks its
 * title, and each child is one TraveData trip inside it. setTravelBooks swaps in the caller's list
 * and refreshes, and getGroupView and getChildView then read through getBook and getTraveData. The
 * TravelTypeController singleton turns tbType into both a name resource and an icon resource, so
 * the title, the route prefix and the child icon match for a type.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.controller.TravelTypeController;
import net.quanotec.app.yodoosaas.entity.FormatTravelBook;

/**
 * 格式化后的预定列表
 */
public class FormatTravelBookAdapter extends BaseExpandableListAdapter {

    private BaseActivity activity;
    /**
     * Starts as an empty list and is replaced, not copied, by setTravelBooks, so it may be the
     * caller's own list.
     */
    private List<FormatTravelBook> travelBooks = new ArrayList<>();

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getTraveData(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getBook(groupPosition);
    }

    public FormatTravelBookAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Empties the list held so far in place, unless it is the list passed in, then keeps the caller's list itself rather than a
     * copy. So a list passed in an earlier call is cleared, and later changes to the new list show
     * through. A null argument leaves an empty list.
     */
    public void setTravelBooks(List<FormatTravelBook> travelBooks) {
        if (this.travelBooks != travelBooks) {
            this.travelBooks.clear();
        }
        if (travelBooks != null) {
            this.travelBooks = travelBooks;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return travelBooks == null ? 0 : travelBooks.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no list reports no children, so the list never requests getTraveData's null
        // result.
        List<FormatTravelBook.TraveData> traveDataLists = getBook(groupPosition).getTraveDataLists();
        return traveDataLists == null ? 0 : traveDataLists.size();
    }

    public FormatTravelBook getBook(int groupPosition) {
        return travelBooks.get(groupPosition);
    }

    public FormatTravelBook.TraveData getTraveData(int groupPosition, int childPosition) {
        List<FormatTravelBook.TraveData> traveDataLists = getBook(groupPosition).getTraveDataLists();
        return traveDataLists == null ? null : traveDataLists.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, so child ids repeat from one group to the next.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflated anew on each call; convertView is not reused.
        convertView = View.inflate(activity, R.layout.item_travel_active_group, null);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
        ImageView arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);

        TravelTypeController controller = TravelTypeController.getInstance();
        FormatTravelBook book = getBook(groupPosition);
        // getNameRes yields a string resource id, which is resolved here through the activity.
        nameView.setText(activity.getString(controller.getNameRes(book.getTbType())));
        // The arrow's selected state tracks whether the group is expanded.
        arrowView.setSelected(isExpanded);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        convertView = View.inflate(activity, R.layout.item_travel_active_child, null);
        TextView timeView = (TextView) convertView.findViewById(R.id.tv_time);
        TextView routeView = (TextView) convertView.findViewById(R.id.tv_route);
        ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
        TextView outstandardView = (TextView) convertView.findViewById(R.id.tv_travel_active_child_outstandard);

        TravelTypeController controller = TravelTypeController.getInstance();
        int tbType = getBook(groupPosition).getTbType();

        // Sets the type name by resource id, then appends the route after a dash.
        routeView.setText(controller.getNameRes(tbType));
        routeView.append("-");

        FormatTravelBook.TraveData data = getTraveData(groupPosition, childPosition);
        String startCity = data.getStartCity();
        String toCity = data.getToCity();
        // With a start city the text reads type-start->destination, so start "A" and destination
        // "B" give "<type name>-A->B". Without a start city it is "<type name>-B".
        if (!TextUtils.isEmpty(startCity)) {
            routeView.append(startCity);
            routeView.append("->");
            routeView.append(toCity);
        } else {
            routeView.append(toCity);
        }

        timeView.setText(CommonConfig.minuteFormat.format(data.getUpdateOn()));

        // The over-standard label shows only when the trip exceeds the standard; otherwise it
        // takes no space.
        outstandardView.setVisibility(data.isIfBeyondStandard() ? View.VISIBLE : View.GONE);

        // Uses the same controller and tbType as the title, so the icon matches the group's type.
        iconView.setImageResource(controller.getIconRes(tbType));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
