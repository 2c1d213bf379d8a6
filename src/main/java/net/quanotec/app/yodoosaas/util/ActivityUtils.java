/*
 * Builds the extras for the schedule detail screen and opens it from an activity, with a request
 * code, or from a non-activity context as a new task. All entry points reach scheduleExtras, so
 * the four keys stay in one place, and Schedule objects are first turned into JSON with JsonUtil.
 * openActivityWithTransition is a separate helper that starts any activity with a shared-element
 * transition.
 */
package net.quanotec.app.yodoosaas.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

import net.quanotec.app.base.QuanotecBaseActivity;
import net.quanotec.app.yodoosaas.activity.ScheduleDetailActivity;
import net.quanotec.app.yodoosaas.entity.Schedule;

/**
 * 打开日程详情等页面。日程详情读取的参数：schedule（日程的 JSON）、userSchedule（是否从他人日程打开）、
 * fromConflict（是否从冲突页打开）和 selectedTime（选中的时间，0 表示当前时间）。
 */
public class ActivityUtils {

    /**
     * Single place where the detail screen's keys are written; adding a key here reaches every
     * entry point.
     */
    private static Bundle scheduleExtras(String scheduleJson, boolean userSchedule, boolean fromConflict,
                                         long selectedTime) {
        Bundle bundle = new Bundle();
        bundle.putString("schedule", scheduleJson);
        bundle.putBoolean("userSchedule", userSchedule);
        bundle.putBoolean("fromConflict", fromConflict);
        bundle.putLong("selectedTime", selectedTime);
        return bundle;
    }

    /**
     * 打开日程详情，结果以 requestCode 返回
     */
    public static void openScheduleDetail(QuanotecBaseActivity activity, String scheduleJson, boolean userSchedule,
                                          boolean fromConflict, long selectedTime, int requestCode) {
        // The result comes back to the calling activity under requestCode through openActivity.
        activity.openActivity(ScheduleDetailActivity.class,
                scheduleExtras(scheduleJson, userSchedule, fromConflict, selectedTime), requestCode);
    }

    /**
     * Serializes the Schedule to JSON first, so the detail screen always receives a string under
     * "schedule".
     */
    public static void openScheduleDetail(QuanotecBaseActivity activity, Schedule schedule, boolean userSchedule,
                                          boolean fromConflict, long selectedTime, int requestCode) {
        openScheduleDetail(activity, JsonUtil.toJson(schedule), userSchedule, fromConflict, selectedTime, requestCode);
    }

    public static void openScheduleDetailFromExtra(QuanotecBaseActivity activity, String scheduleJson,
                                                   boolean userSchedule, boolean fromConflict,
                                                   long selectedTime, int requestCode) {
        // Same as the string overload; kept as another name for callers holding JSON from an
        // intent extra.
        openScheduleDetail(activity, scheduleJson, userSchedule, fromConflict, selectedTime, requestCode);
    }

    public static void openSchedule(QuanotecBaseActivity activity, Schedule schedule, boolean userSchedule,
                                    boolean fromConflict, long selectedTime, int requestCode) {
        // Another name for opening with a Schedule object; all arguments pass through unchanged.
        openScheduleDetail(activity, schedule, userSchedule, fromConflict, selectedTime, requestCode);
    }

    /**
     * 从提醒或通知打开日程详情的 Intent（新任务栈），selectedTime 为提醒的时间
     */
    public static Intent getScheduleIntent(Context context, String scheduleJson, long selectedTime) {
        // A reminder or notification is never from another user's schedule or the conflict page,
        // so both flags are false.
        Bundle bundle = scheduleExtras(scheduleJson, false, false, selectedTime);
        Intent intent = new Intent(context, ScheduleDetailActivity.class);
        intent.putExtras(bundle);
        // The same bundle goes in twice, as flat extras and nested under "intent_bundle", so a
        // reader using either form finds the keys.
        intent.putExtra("intent_bundle", bundle);
        // Needed because the context may be a service or receiver rather than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * 从服务等非页面的环境打开日程详情
     */
    public static void openScheduleDetail(Context context, Schedule schedule, long selectedTime) {
        // Calls startActivity on the given context, so the new-task flag from getScheduleIntent
        // must stay.
        context.startActivity(getScheduleIntent(context, JsonUtil.toJson(schedule), selectedTime));
    }

    /**
     * 打开页面，sharedView 以 transitionName 作为共享元素过渡到新页面
     */
    public static void openActivityWithTransition(QuanotecBaseActivity activity, Class<?> clazz, Bundle bundle,
                                                  View sharedView, String transitionName) {
        Intent intent = new Intent(activity, clazz);
        // With a null bundle the intent carries no extras and no "intent_bundle" entry.
        if (bundle != null) {
            intent.putExtras(bundle);
            intent.putExtra("intent_bundle", bundle);
        }
        // sharedView must be on screen in activity and the new page must give a view the same
        // transitionName for the transition to pair them.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                sharedView, transitionName);
        // ActivityCompat starts the activity with the options on platforms that support them.
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }
}
