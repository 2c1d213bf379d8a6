/*
 * Loads a drawable resource through ContextCompat and sets its bounds to its intrinsic size, as
 * setCompoundDrawables needs.
 */
package net.quanotec.app.yodoosaas.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * 取得可直接用于 setCompoundDrawables 的图片（已按固有大小设置边界）
 */
public class DrawableUtil {

    public static Drawable getDrawable(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable != null) {
            // setCompoundDrawables draws with the drawable's bounds, so without this the image
            // would not show.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    /**
     * 提前加载图片，使资源在第一次显示前已进入缓存
     */
    public static Drawable prepareDrawable(Context context, int resId) {
        // Returns the same result as getDrawable.
        return getDrawable(context, resId);
    }
}
