/*
 * Adds help-center list row styling to the inherited title-bar settings: a title colour and size,
 * plus an optional callback. The callback stays null unless set. When set, it gets the same
 * arguments as an adapter's getView, plus the row's HelpCenterItem, and returns the row view.
 */
package com.cyvelix.config;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.cyvelix.model.HelpCenterItem;

/**
 * 帮助中心界面的配置：列表条目标题的颜色和字号，或由宿主自己生成条目视图的回调
 */
public class HelpCenterActivityUIConfig extends ActivityUIConfigParamData {

    private int adapterItemTitleTextColor = Color.BLACK;
    private float adapterItemTitleTextSize = 16;
    /**
     * Null by default; readers must check before calling it.
     */
    private HelpCenterItemUserFieldUICallBack helpCenterItemUserFieldUICallBack;

    public int getAdapterItemTitleTextColor() {
        return adapterItemTitleTextColor;
    }

    public void setAdapterItemTitleTextColor(int adapterItemTitleTextColor) {
        this.adapterItemTitleTextColor = adapterItemTitleTextColor;
    }

    public float getAdapterItemTitleTextSize() {
        return adapterItemTitleTextSize;
    }

    public void setAdapterItemTitleTextSize(float adapterItemTitleTextSize) {
        this.adapterItemTitleTextSize = adapterItemTitleTextSize;
    }

    public HelpCenterItemUserFieldUICallBack getHelpCenterItemUserFieldUICallBack() {
        return helpCenterItemUserFieldUICallBack;
    }

    public void setHelpCenterItemUserFieldUICallBack(HelpCenterItemUserFieldUICallBack callBack) {
        this.helpCenterItemUserFieldUICallBack = callBack;
    }

    /**
     * 自定义帮助中心列表条目
     */
    public interface HelpCenterItemUserFieldUICallBack {
        /**
         * Arguments follow BaseAdapter.getView, with the row's item added so the view can be
         * filled without a second lookup.
         */
        View getView(Context context, int position, View convertView, ViewGroup parent, HelpCenterItem item);
    }
}
