/*
 * Fills a grid of travel types. Each cell shows a name and an optional icon and is sized to an
 * equal share of the screen width. The width is computed once in the constructor and applied to
 * every cell.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.entity.TravelType;

public class TravelTypeAdapter extends ArrayAdapter<TravelType> {
    /**
     * Shared by all cells, so every cell gets the same width.
     */
    private AbsListView.LayoutParams itemParams;

    public TravelTypeAdapter(Context context, int columnCount) {
        super(context, 1);
        // The context must be a BaseActivity to supply the screen width, and columnCount must be
        // non-zero. This is integer division: a 1080 px screen with 4 columns gives 270 px cells,
        // and with 7 columns gives 154.
        int observeItemSize = ((BaseActivity) getContext()).screenWidth / columnCount;
        itemParams = new AbsListView.LayoutParams(observeItemSize, AbsListView.LayoutParams.WRAP_CONTENT);
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh cell is built on every call; the holder is tagged but never read back.
        convertView = View.inflate(getContext(), R.layout.item_bill_cate, null);
        TravelTypeViewHolder holder = new TravelTypeViewHolder();
        holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);

        holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
        convertView.setTag(holder);
        convertView.setLayoutParams(itemParams);

        TravelType travelType = getItem(position);
        holder.nameView.setText(travelType.getName());
        int iconRes = travelType.getIcon();
        // An icon id of 0 means no icon, so the image view is hidden and the name stands alone.
        if (iconRes == 0) {
            holder.iconView.setVisibility(View.GONE);
        } else {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(iconRes);
        }
        return convertView;
    }

    static class TravelTypeViewHolder {
        ImageView iconView;
        TextView nameView;
    }
}
