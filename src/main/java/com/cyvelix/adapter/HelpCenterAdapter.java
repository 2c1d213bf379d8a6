/*
 * Supplies the list rows for help-center items. When the UI config holds an item callback, that
 * callback builds every row. Otherwise a layout is inflated by resource name, and its title
 * TextView is cached in a ViewHolder stored as the view's tag, so recycled rows skip the lookup.
 */
package com.cyvelix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvelix.config.HelpCenterActivityUIConfig;
import com.cyvelix.model.HelpCenterItem;

import java.util.List;

/**
 * 帮助中心列表的Adapter，配置了自定义回调时由回调生成条目视图
 */
public class HelpCenterAdapter extends CommonAdapter<HelpCenterItem> {

    private HelpCenterActivityUIConfig uiConfig;

    public HelpCenterAdapter(List<HelpCenterItem> datas, Context context, HelpCenterActivityUIConfig uiConfig) {
        super(context, datas);
        this.uiConfig = uiConfig;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HelpCenterItem item = getItem(position);
        if (uiConfig != null && uiConfig.getHelpCenterItemUserFieldUICallBack() != null) {
            // The callback's returned view is used as is, and no ViewHolder tag is set on it here.
            convertView = uiConfig.getHelpCenterItemUserFieldUICallBack().getView(context, position, convertView, parent, item);
        } else {
            ViewHolder vh;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = inflateLayout("kf5_help_list_item");
                vh.title = (TextView) findViewByName(convertView, "kf5_help_list_item_title");
                // Color and size are applied only when a row is first inflated; recycled rows keep
                // the styling they already have.
                if (uiConfig != null) {
                    vh.title.setTextColor(uiConfig.getAdapterItemTitleTextColor());
                    vh.title.setTextSize(uiConfig.getAdapterItemTitleTextSize());
                }
                convertView.setTag(vh);
            } else {
                // This cast expects the recycled view to carry the ViewHolder tag set in the
                // inflate branch above.
                vh = (ViewHolder) convertView.getTag();
            }
            vh.title.setText(item.getValue());
        }
        return convertView;
    }

    private class ViewHolder {
        TextView title;
    }

}
