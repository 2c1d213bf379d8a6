/*
 * Sets the app's launcher badge by broadcasting the count with the package and launch activity
 * names; clear and reset both send a count of 0.
 */
package net.quanotec.app.yodoosaas.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标上的未读数角标。通过启动器的角标广播设置，不支持角标的启动器忽略该广播。
 */
public class BadgeUtil {

    private static final String ACTION_BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

    public static void setBadgeCount(Context context, int count) {
        // The launch intent can be null, for example for a package without a launcher activity, so
        // the class name is then omitted.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch == null ? null : launch.getComponent();
        Intent intent = new Intent(ACTION_BADGE);
        // Negative counts are clamped, e.g. -3 is sent as 0.
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", context.getPackageName());
        if (component != null) {
            intent.putExtra("badge_count_class_name", component.getClassName());
        }
        context.sendBroadcast(intent);
    }

    public static void clearBadge(Context context) {
        setBadgeCount(context, 0);
    }

    public static void resetBadgeCount(Context context) {
        clearBadge(context);
    }
}
