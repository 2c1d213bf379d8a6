/*
 * A settings holder for one swipe-menu item. The list view reads it when it builds the item's
 * TextView, and it sums the item widths to know how far a row may slide.
 */
package net.quanotec.app.base.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * 滑动菜单的一项：标题、颜色、字号（sp）、宽度（px）和背景。
 */
public class SwipeMenuItem {

    private Context context;
    private String title;
    private int titleColor = Color.WHITE;
    /**
     * Used unless setTitleSize is called; the list view applies it as sp.
     */
    private int titleSize = 16;
    /**
     * Starts at 0. An item left at 0 gets a zero-width view and adds nothing to the slide
     * distance, so a menu made only of such items cannot be swiped.
     */
    private int width;
    private Drawable background;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Resolves the string resource at once, through the context given at construction.
     */
    public void setTitle(int resId) {
        setTitle(context.getString(resId));
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }
}
