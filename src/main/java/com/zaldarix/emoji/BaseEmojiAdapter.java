/*
 * Adapts a list of Emojicon to grid cells that are plain TextViews built in code, 40dp tall with
 * centred 24sp text. A cell shows its icon drawable on top when the Emojicon has a nonzero icon
 * id, and its emoji text otherwise.
 */
package com.zaldarix.emoji;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldarix.emojicon.emoji.Emojicon;

import java.util.List;

/**
 * 表情面板一页的格子：表情显示为文字，有图标的（删除键）显示图标
 */
public class BaseEmojiAdapter extends BaseAdapter {

    private Context context;
    private List<Emojicon> data;

    public BaseEmojiAdapter(Context context, List<Emojicon> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Emojicon getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This adapter only ever returns its own TextViews, so a recycled view can be cast
        // straight back.
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = new TextView(context);
            // Converts 40dp to pixels for the screen density, so a density of 3.0 gives 120 px.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        }
        Emojicon emojicon = getItem(position);
        if (emojicon.getIcon() != 0) {
            // A recycled cell may still show the other kind of entry, so text and drawable are
            // both reset every time.
            cell.setText(null);
            cell.setCompoundDrawablesWithIntrinsicBounds(0, emojicon.getIcon(), 0, 0);
        } else {
            cell.setText(emojicon.getEmoji());
            cell.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        return cell;
    }
}
