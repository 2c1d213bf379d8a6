/*
 * Runs schedule reminders for the current user. refresh sets a repeating elapsed-realtime alarm
 * that starts ScheduleNotifyService every 60 seconds. getScheduleCache groups the cached schedules
 * by their formatted reminder time. The schedule list comes from scheduleReminders, or from
 * ScheduleDao the first time it is needed, and shown reminders are recorded in a per-user
 * SharedPreferences file through markShown and isNotified. A main-looper Handler turns a
 * data-loading start into a non-loading restart one minute later. One instance is shared until
 * AppController's clearSession calls reset.
 */
package net.quanotec.app.yodoosaas.controller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.AppSession;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.db.ScheduleDao;
import net.quanotec.app.yodoosaas.entity.Schedule;
import net.quanotec.app.yodoosaas.service.ScheduleNotifyService;

/**
 * 日程提醒推送注册类, 使用AlarmManager向系统注册到时提醒任务, 从数据库加载并缓存当前用户的日程记录，并记录已发送的提醒
 *
 */
public class PushRegistry implements Handler.Callback {
	private static PushRegistry instance;

	/**
	 * The PendingIntent from the last refresh. unregister cancels this one.
	 */
	private PendingIntent alarmIntent;

	private Context context;

	private Handler handler;

	private ScheduleDao scheduleDao;

	// 当前用户的日程数据, 用于加速判断
	private List<Schedule> schedules;

	private SharedPreferences prefs;

	/**
	 * Preferences are opened now only if a user exists. Otherwise markShown and isNotified open
	 * them on first use.
	 */
	private PushRegistry(Context context) {
		this.context = context;
		scheduleDao = new ScheduleDao(context);
		if (AppController.getInstance().hasCurrentUser()) {
			prefs = getPrefs(context);
		}
	}

	public static void reset() {
		// Only the reference is dropped. An alarm that is already set stays registered with
		// AlarmManager.
		instance = null;
	}

	public static synchronized PushRegistry getInstance(Context context) {
		if (instance == null) {
			instance = new PushRegistry(context);
		}
		return instance;
	}

	/**
	 * 设置当前用户的日程数据
	 */
	public synchronized void scheduleReminders(List<Schedule> schedules) {
		// Null clears only the cache. The next getScheduleCache then reloads from the database
		// while a user exists.
		this.schedules = schedules;
		if (schedules != null) {
			// A non-null list also replaces the stored schedules through the DAO.
			scheduleDao.replaceSchedules(schedules);
		}
	}

	/**
	 * 获取当前用户的日程数据
	 */
	public synchronized Map<String, List<Schedule>> getScheduleCache() {
		// Loads from the database only when the cache is empty and a user exists. With no user and
		// no cache, the result is an empty map.
		if (AppController.getInstance().hasCurrentUser() && schedules == null) {
			schedules = scheduleDao.loadSchedules();
		}
		if (schedules == null) {
			return new HashMap<String, List<Schedule>>();
		}
		// Built fresh on every call. For example, two schedules whose reminder times format to the
		// same string share one list under that key.
		Map<String, List<Schedule>> schedulesMap = new HashMap<String, List<Schedule>>();
		for (Schedule schedule : schedules) {
			long remindTime = getScheduleTime(schedule);
			String key = formatTime(remindTime);
			List<Schedule> list;
			if (schedulesMap.containsKey(key)) {
				list = schedulesMap.get(key);
			} else {
				list = new ArrayList<Schedule>();
			}
			list.add(schedule);
			schedulesMap.put(key, list);
		}
		return schedulesMap;
	}

	/**
	 * 标记某条日程为已发送提醒
	 *
	 * @param schedule
	 * 		日程
	 */
	public void markShown(Schedule schedule) {
		// Once opened, prefs is kept, so its file name stays tied to the user id at that moment
		// until reset replaces the instance.
		if (prefs == null) {
			prefs = getPrefs(context);
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(buildNotifyKey(schedule), true);
		editor.apply();
	}

	/**
	 * 判断当前日程是否已发送提醒
	 *
	 * @param schedule
	 * 		日程
	 */
	public boolean isNotified(Schedule schedule) {
		if (prefs == null) {
			prefs = getPrefs(context);
		}
		return prefs.getBoolean(buildNotifyKey(schedule), false);
	}

	/**
	 * 转换日期为分钟级的时间戳，以判断日程是否达到提醒时间
	 */
	public long parseDate(Date date) {
		// Returns 0 if formatting or parsing throws.
		long result = 0;
		try {
			String string = CommonConfig.minuteFormat.format(date);
			// Formatting and then parsing drops any detail that minuteFormat does not keep, so
			// times that format alike give the same timestamp.
			Date minuteDate = CommonConfig.minuteFormat.parse(string);
			result = minuteDate.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 取日程开始时间的毫秒数对应的字符串
	 */
	public String formatTime(long millis) {
		Date date = new Date(millis);
		return formatKey(date);
	}

	/**
	 * 转换日期为分钟级的时间戳，以判断日程是否达到提醒时间
	 */
	public long parseDateMillis(long millis) {
		Date date = new Date(millis);
		return parseDate(date);
	}

	/**
	 * 取日程开始时间对应的字符串
	 */
	public String formatKey(Date date) {
		return CommonConfig.minuteFormat.format(date);
	}

	/**
	 * 根据日程提醒时间, 计算出当前提醒时间
	 */
	public long getScheduleTime(Schedule schedule) {
		// An unrecognised warn value subtracts nothing, so the reminder falls at the start time.
		// For example, FIVE_MINUTES subtracts 5*60*1000 = 300000 ms, and ONE_DAY's 86400000 still
		// fits in an int.
		int warn = schedule.getWarn();
		long milliseconds = 0;
		if (warn == CommonConfig.RemindType.FIVE_MINUTES.getValue()) {
			milliseconds = 5 * 60 * 1000;
		} else if (warn == CommonConfig.RemindType.TEN_MINUTES.getValue()) {
			milliseconds = 10 * 60 * 1000;
		} else if (warn == CommonConfig.RemindType.HALF_HOUR.getValue()) {
			milliseconds = 30 * 60 * 1000;
		} else if (warn == CommonConfig.RemindType.ONE_HOUR.getValue()) {
			milliseconds = 60 * 60 * 1000;
		} else if (warn == CommonConfig.RemindType.TWO_HOUR.getValue()) {
			milliseconds = 120 * 60 * 1000;
		} else if (warn == CommonConfig.RemindType.ONE_DAY.getValue()) {
			milliseconds = 24 * 60 * 60 * 1000;
		}

		return parseDateMillis(schedule.getStartDate()) - milliseconds;
	}

	public void refresh(boolean loadData) {
		// Cancels any earlier alarm and pending restart before setting new ones.
		unregister();
		String remark = "-----------------------日程提醒服务已启动-----------------------";
		ScheduleNotifyService.logDebug(remark);
		Context appContext = context.getApplicationContext();
		AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(appContext, ScheduleNotifyService.class);
		intent.putExtra("neetGetSchedule", loadData);
		int code = 0;
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		// Uses the same request code and target every time, with FLAG_UPDATE_CURRENT, so the
		// existing PendingIntent is reused and its extras are updated.
		alarmIntent = PendingIntent.getService(appContext, code, intent, flags);

		// 设置重复闹钟，每分钟执行一次
		final int type = AlarmManager.ELAPSED_REALTIME_WAKEUP;
		// Starting at the current elapsed time makes the first run happen at once, then every
		// 60000 ms, waking the device if needed.
		long triggerAtTime = SystemClock.elapsedRealtime();
		alarmManager.setRepeating(type, triggerAtTime, 60000L, alarmIntent);

		// 一分钟后以不加载数据的方式重新启动提醒
		if (handler == null) {
			// Bound to the main looper, so the delayed restart runs on the main thread whoever
			// calls refresh.
			handler = new Handler(Looper.getMainLooper(),this);
		}
		handler.removeMessages(0);
		// After a loading start, message 0 fires a minute later and handleMessage calls
		// refresh(false). From then on the alarm repeats with the load flag false.
		if (loadData) {
			handler.sendEmptyMessageDelayed(0, 60000L);
		}
	}

	/**
	 * 开启时启动提醒并加载日程, 关闭时停止提醒
	 */
	public void setEnabled(boolean enabled) {
		if (enabled) {
			refresh(true);
		} else {
			unregister();
		}
	}

	/**
	 * 日程在服务端变更后, 重新启动提醒并重新加载日程
	 */
	public void setScheduleChanged(boolean changed) {
		if (changed) {
			refresh(true);
		}
	}

	public void stop() {
		unregister();
	}

	@Override
	public boolean handleMessage(Message msg) {
		refresh(false);
		return false;
	}

	public void unregister() {
		AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		if (alarmIntent != null) {
			alarmManager.cancel(alarmIntent);
		}
		if (handler != null) {
			handler.removeMessages(0);
		}

		String remark = "-----------------------日程提醒服务已停止-----------------------";
		ScheduleNotifyService.logDebug(remark);
	}

	private SharedPreferences getPrefs(Context context) {
		String prefName = "ScheduleNotify_" + AppSession.getInstance().getCurrentUserId();
		// The file name carries the current user id, which gives each user a separate set of shown
		// flags.
		return context.getSharedPreferences(prefName, Context.MODE_APPEND);
	}

	private String buildNotifyKey(Schedule schedule) {
		String username = AppSession.getInstance().getCurrentUserId();
		StringBuilder builder = new StringBuilder();
		// The key joins id, warn, start date and user id with '_'. Changing the warn or the start
		// time gives a new key, so that reminder counts as not yet shown.
		builder.append(schedule.getId())
		       .append('_')
		       .append(schedule.getWarn())
		       .append('_')
		       .append(schedule.getStartDate())
		       .append('_')
		       .append(username);
		return builder.toString();
	}

}
