package net.quanotec.app.yodoosaas.calendar;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;

/**
 * 农历日期: 一个公历日期对应的农历月、日和节日
 * getLunarText 只给出农历月名(闰月带"闰"字, 如"闰四")，CalendarUtil 在初一时在其后接"月"。
 */
public class LunarDate {

	private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
	private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
	private static final String[] DAY_UNITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

	/** 公历节日: 月(1-12), 日, 名称 */
	private static final Object[][] SOLAR_HOLIDAYS = {
			{1, 1, "元旦"}, {2, 14, "情人节"}, {3, 8, "妇女节"}, {3, 12, "植树节"}, {4, 1, "愚人节"},
			{5, 1, "劳动节"}, {5, 4, "青年节"}, {6, 1, "儿童节"}, {7, 1, "建党节"}, {8, 1, "建军节"},
			{9, 10, "教师节"}, {10, 1, "国庆节"}, {12, 25, "圣诞节"}};

	/** 农历节日: 月(1-12), 日, 名称 */
	private static final Object[][] LUNAR_FESTIVALS = {
			{1, 1, "春节"}, {1, 15, "元宵"}, {5, 5, "端午"}, {7, 7, "七夕"}, {7, 15, "中元"},
			{8, 15, "中秋"}, {9, 9, "重阳"}, {12, 8, "腊八"}, {12, 23, "小年"}};

	private final int lunarMonth;
	private final int lunarDay;
	private final boolean leapMonth;
	private final boolean lastDayOfYear;
	private final String holidayName;
	private final String lunarFestivalName;

	public LunarDate(long timeMillis) {
		Calendar solar = Calendar.getInstance();
		solar.setTimeInMillis(timeMillis);

		ChineseCalendar lunar = new ChineseCalendar();
		// 以当地日期的正午换算，避免时区差把日期推到前后一天
		Calendar noon = Calendar.getInstance();
		noon.clear();
		noon.set(solar.get(Calendar.YEAR), solar.get(Calendar.MONTH), solar.get(Calendar.DAY_OF_MONTH), 12, 0);
		lunar.setTimeInMillis(noon.getTimeInMillis());
		lunarMonth = lunar.get(ChineseCalendar.MONTH) + 1;
		lunarDay = lunar.get(ChineseCalendar.DAY_OF_MONTH);
		leapMonth = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
		lastDayOfYear = !leapMonth && lunarMonth == 12 && lunarDay == lunar.getActualMaximum(ChineseCalendar.DAY_OF_MONTH);

		holidayName = find(SOLAR_HOLIDAYS, solar.get(Calendar.MONTH) + 1, solar.get(Calendar.DAY_OF_MONTH));
		if (leapMonth) {
			lunarFestivalName = null;
		} else if (lastDayOfYear) {
			lunarFestivalName = "除夕";
		} else {
			lunarFestivalName = find(LUNAR_FESTIVALS, lunarMonth, lunarDay);
		}
	}

	private static String find(Object[][] table, int month, int day) {
		for (Object[] row : table) {
			if ((Integer) row[0] == month && (Integer) row[1] == day) {
				return (String) row[2];
			}
		}
		return null;
	}

	public boolean isHoliday() {
		return holidayName != null;
	}

	public String getHolidayName() {
		return holidayName;
	}

	/**
	 * 农历月名，闰月以"闰"开头，例如"正"、"闰四"
	 */
	public String getLunarText() {
		return (leapMonth ? "闰" : "") + MONTH_NAMES[lunarMonth - 1];
	}

	public boolean isLunarFestival() {
		return lunarFestivalName != null;
	}

	public String getLunarFestivalName() {
		return lunarFestivalName;
	}

	/**
	 * 农历日名，例如"初一"、"十五"、"廿三"、"三十"
	 */
	public String getLunarDayName() {
		if (lunarDay == 10) {
			return "初十";
		}
		if (lunarDay == 20) {
			return "二十";
		}
		if (lunarDay == 30) {
			return "三十";
		}
		return DAY_TENS[lunarDay / 10] + DAY_UNITS[lunarDay % 10];
	}
}
