/*
 * Mutable holder for title-bar settings that screens read through getters. Setters store any value
 * without checks, and each default holds until a setter replaces it.
 */
package com.cyvelix.config;

import android.graphics.Color;

/**
 * 界面标题栏的配置参数。每项的默认值表示“按布局原样显示”：背景TITLEBAR_BG、高度0、标题颜色-1、
 * 标题字号22、返回图标0。
 */
public class ActivityUIConfigParamData {

    /**
     * 标题栏默认背景色
     */
    public static final int TITLEBAR_BG = Color.parseColor("#1C2432");

    private int topBarBackground = TITLEBAR_BG;
    /**
     * Zero here is the "keep the layout's height" marker, so a height of zero cannot be requested
     * through this field.
     */
    private int topBarHeight = 0;
    /**
     * -1 is the "keep the layout's colour" marker rather than a colour the screen applies.
     */
    private int tvTitleTextColor = -1;
    private int tvTitleTextSize = 22;
    /**
     * Zero means no resource is given, so the back icon from the layout stays.
     */
    private int backImgSource = 0;

    public int getTopBarBackground() {
        return topBarBackground;
    }

    public void setTopBarBackground(int topBarBackground) {
        this.topBarBackground = topBarBackground;
    }

    public int getTopBarHeight() {
        return topBarHeight;
    }

    public void setTopBarHeight(int topBarHeight) {
        this.topBarHeight = topBarHeight;
    }

    public int getTvTitleTextColor() {
        return tvTitleTextColor;
    }

    public void setTvTitleTextColor(int tvTitleTextColor) {
        this.tvTitleTextColor = tvTitleTextColor;
    }

    public int getTvTitleTextSize() {
        return tvTitleTextSize;
    }

    public void setTvTitleTextSize(int tvTitleTextSize) {
        this.tvTitleTextSize = tvTitleTextSize;
    }

    public int getBackImgSource() {
        return backImgSource;
    }

    public void setBackImgSource(int backImgSource) {
        this.backImgSource = backImgSource;
    }
}
