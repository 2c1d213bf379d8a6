/*
 * Looks up resource ids by name at runtime in the package of the context given to init, so
 * layouts, views, drawables and styles are found without compile-time R references. init must run
 * before any getter, because every lookup goes through the stored context.
 */
package com.cyvelix.utils;

import android.content.Context;

/**
 * 按名称查找资源id（布局、控件、图片、样式），资源与宿主应用打包在一起。
 */
public class ResourceIDFinder {

    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists, so callers get 0
     * rather than an exception.
     */
    private static int getIdentifier(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResLayoutID(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getResIdID(String name) {
        return getIdentifier(name, "id");
    }

    public static int getResDrawableID(String name) {
        return getIdentifier(name, "drawable");
    }

    public static int getResStyleID(String name) {
        return getIdentifier(name, "style");
    }
}
