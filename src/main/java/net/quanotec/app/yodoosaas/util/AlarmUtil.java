/*
 * Schedules one wake-up broadcast to SignReceiver for the nearest reminder time still ahead today
 * among the stored sign remarks. scheduleAlarms reads every remark through the database helper and
 * keeps the open ones whose comma-separated week list names today or holds the select-hint label.
 * It turns each kept remark's HH:mm time into milliseconds from now. The smallest positive delay
 * is handed to updateAlarm, which sets it on the AlarmManager. Cancel and set both use a
 * PendingIntent built from the same intent with request code 0, so a new set replaces the earlier
 * alarm.
 */
package net.quanotec.app.yodoosaas.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.yodoo.fkb.brcc.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.entity.SignRemark;
import net.quanotec.app.yodoosaas.receiver.SignReceiver;
import net.quanotec.app.yodoosaas.sign.SignDatabaseHelper;

/**
 * 功能:闹钟工具类
 */
public class AlarmUtil {

	/**
	 * Lazily created singleton; the Context passed on the first call is the one kept, and
	 * arguments on later calls are ignored.
	 */
	private static AlarmUtil instance;

	private Context context;

	/**
	 * Localized "please select" label; a week entry equal to it matches every day, not one
	 * weekday.
	 */
	private String selectHint;

	/**
	 * Written only when updateAlarm is given an AlarmInfo: the remark id if that remark matched
	 * through the select-hint label, otherwise 0.
	 */
	public int alarmId;

	private AlarmManager alarmManager;

	public static AlarmUtil getInstance(Context context) {
		if (instance == null) {
			instance = new AlarmUtil(context);
		}
		return instance;
	}

	public AlarmUtil(Context context) {
		this.context = context;
		selectHint = context.getString(R.string.label_plase_select);
	}

	/**
	 * 设置将所有标签的时间全部加入到闹钟中 并找出最近的闹钟
	 */
	public void scheduleAlarms() {
		// queryRemarks returns null when the database read throws; the pending alarm is then left
		// as it is.
		List<SignRemark> remarks = queryRemarks();
		if (remarks == null) {
			return;
		}
		List<AlarmInfo> lists = new ArrayList<AlarmInfo>();
		// The pending alarm is always cancelled first; updateAlarm sets the alarm manager when
		// needed.
		updateAlarm(false, null);
		for (int i = 0; i < remarks.size(); i++) {
			try {
				SignRemark remark = remarks.get(i);
				if (remark.getIsOpen()) {
					boolean bl = false;
					// Today's date is formatted and parsed back, so getWeekDayName receives
					// midnight today; only the day of week is read from it.
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					String dateTime = format.format(Calendar.getInstance().getTime());
					String weekDay = getWeekDayName(context, format.parse(dateTime));
					String[] weekName = remark.getStrWeeks().split(",");
					for (int j = 0; j < weekName.length; j++) {
						// The first entry matching today or the hint decides. When the hint
						// matched, weekDay becomes the hint so updateAlarm can tell the two cases
						// apart through alarmId.
						if (weekName[j].equals(weekDay) || weekName[j].equals(selectHint)) {
							bl = true;

							if (weekName[j].equals(selectHint)) {
								weekDay = selectHint;
							}
							break;
						}
					}
					if (bl) {
						// Example: a remark time of 08:30 becomes "<today> 08:30:00"; at 08:00 the
						// delay is 1,800,000 ms. A time already past gives a delay of zero or less
						// and is dropped, so nothing rolls over to tomorrow.
						String toDate = dateTime + " " + remark.getTime() + ":00";
						int delayTime = (int) ((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(toDate).getTime()) - (new Date().getTime()));
						if (delayTime > 0) {
							AlarmInfo info = new AlarmInfo();
							info.setRemarkId(remark.getId());
							info.setDelayMillis(delayTime);
							info.setWeekDay(weekDay);
							lists.add(info);
						}

					}
				}
			} catch (ParseException e) {
				// A remark whose time cannot be parsed is skipped, and the loop goes on with the
				// next one.
				e.printStackTrace();
			}

		}
		// Minimum search over the candidates. Delays of 3,600,000, 900,000 and 1,800,000 ms pick
		// the second; on equal delays the earlier remark is kept because the test is strictly
		// less.
		AlarmInfo alarmInfo = lists.size() > 0 ? lists.get(0) : null;
		for (int j = 1; j < lists.size(); j++) {
			if (lists.get(j).getDelayMillis() != 0) {
				if (lists.get(j).getDelayMillis() < alarmInfo.getDelayMillis()) {
					alarmInfo = lists.get(j);
				}
			}
		}

		if (alarmInfo != null) {
			updateAlarm(true, alarmInfo);
		}
	}

	/** 查找数据库所有的标签信息 */
	private List<SignRemark> queryRemarks() {
		List<SignRemark> remarks = null;
		try {
			SignDatabaseHelper helper = SignDatabaseHelper.getInstance(context);
			remarks = helper.getSignRemarkDao().queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return remarks;
	}

	private void updateAlarm(boolean bl, AlarmInfo alarmInfo) {
		if (alarmManager == null) {
			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		}
		Intent it = new Intent(context, SignReceiver.class);
		if (alarmInfo != null) {
			if (alarmInfo.getWeekDay().equals(selectHint)) {
				alarmId = alarmInfo.getRemarkId();
			} else {
				alarmId = 0;
			}
		}
		// Flags 0 and an intent with no extras make every call resolve to a matching
		// PendingIntent, which is what lets cancel remove an alarm set by an earlier call.
		PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, it, 0);
		if (bl) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			// The trigger time is the clock at this moment plus the delay measured earlier in
			// scheduleAlarms; RTC_WAKEUP wakes the device for it.
			calendar.add(Calendar.MILLISECOND, (int) alarmInfo.getDelayMillis());
			alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
		} else {
			alarmManager.cancel(pIntent);
		}
	}

	/** 获取日期对应星期 */
	public static String getWeekDayName(Context context, Date date) {
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the index is 0 to 6.
		// week_days_value must therefore hold seven names starting with Sunday.
		String[] weekName = context.getResources().getStringArray(R.array.week_days_value);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		return weekName[index < 0 ? 0 : index];
	}

	/**
	 * Candidate alarm for one remark: its id, the milliseconds until it fires, and either today's
	 * day name or the select-hint label.
	 */
	public class AlarmInfo {

		/** 闹钟id */
		private int remarkId;
		/** 延迟时间 */
		private int delayMillis;
		/** 星期 */
		private String weekDay;

		public int getRemarkId() {
			return remarkId;
		}

		public void setRemarkId(int remarkId) {
			this.remarkId = remarkId;
		}

		public int getDelayMillis() {
			return delayMillis;
		}

		public void setDelayMillis(int delayMillis) {
			this.delayMillis = delayMillis;
		}

		public String getWeekDay() {
			return weekDay;
		}

		public void setWeekDay(String weekDay) {
			this.weekDay = weekDay;
		}

	}
}
