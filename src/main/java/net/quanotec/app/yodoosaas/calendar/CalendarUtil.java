/*
 * Date helpers for a month calendar grid built on yyyy-MM-dd strings. The current* methods read
 * the device clock, monthStart and dateString build padded date strings, and weekdayOf turns such
 * a string into a Sunday-based weekday index. buildMonthDays combines them: from a month-start
 * string it backs up to the Sunday that opens that week and produces 42 CalendarDay cells with day
 * number, lunar or festival text, in-month and weekend flags, and a match against today.
 * adjustMonths shifts a year and month by a position's distance from 500.
 */
package net.quanotec.app.yodoosaas.calendar;

import android.content.Context;
import android.text.format.Time;

import com.yodoo.fkb.brcc.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日历工具方法
 */
public class CalendarUtil {

    public static int currentYear() {
        Time time = new Time();
        time.setToNow();
        return time.year;
    }

    public static int currentMonth() {
        Time time = new Time();
        time.setToNow();
        // Time.month is 0-based, so adding 1 yields the 1..12 range the other methods use.
        return time.month + 1;
    }

    public static int currentDay() {
        Time time = new Time();
        time.setToNow();
        return time.monthDay;
    }

    // 以500为基准位置，按位置偏移推算年份或月份
    public static int adjustMonths(int position, int year, int month, DateUnit unit) {
        // Each step above 500 adds one month and wraps 13 to January of the next year. For
        // example, position 503 from 2020-11 goes to 12, then 2021-01, then 2021-02, returning
        // 2021 for YEAR or 2 for MONTH. Position 500 returns the inputs unchanged.
        if (position > 500) {
            for (int i = 500; i < position; i++) {
                month++;
                if (month == 13) {
                    month = 1;
                    year += 1;
                }
            }
        } else if (position < 500) {
            // Steps below 500 mirror this, wrapping month 0 to December of the previous year, one
            // loop pass per month of distance.
            for (int i = 500; i > position; i--) {
                month--;
                if (month == 0) {
                    month = 12;
                    year -= 1;
                }
            }
        }
        return unit.equals(DateUnit.YEAR) ? year : month;
    }

    /**
     * Returns 0 for Sunday through 6 for Saturday. An unparsable string is only logged and the
     * Calendar keeps the current instant, so the result is today's weekday.
     */
    public static int weekdayOf(String dateStr) {
        int weekday = 0;
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            calendar.setTime(df.parse(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int dayWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so both branches amount to dayWeek -
        // 1.
        if (dayWeek == Calendar.SUNDAY) {
            weekday = 0;
        } else {
            weekday = dayWeek - 1;
        }
        return weekday;
    }

    /**
     * Only the month is zero-padded and the year is appended as-is, so (2024, 3) gives 2024-03-01.
     */
    public static String monthStart(int year, int month) {
        String date = year + "-";
        if (month < 10) {
            date += "0" + month;
        } else {
            date += month;
        }
        date += "-01";
        return date;
    }

    /**
     * Pads month and day to two digits to match the yyyy-MM-dd pattern parsed elsewhere in this
     * class, so (2024, 3, 5) gives 2024-03-05.
     */
    public static String dateString(int year, int month, int day) {
        String date = year + "-";
        if (month < 10) {
            date += "0" + month;
        } else {
            date += month;
        }
        date += "-";
        if (day < 10) {
            date += "0" + day;
        } else {
            date += day;
        }
        return date;
    }

    /**
     * startDate must begin with a four-digit year. Its weekday sets how many days of the previous
     * month lead the grid, so it should be the first of currentMonth, as monthStart produces.
     */
    public static List<CalendarDay> buildMonthDays(Context context, String startDate, int currentMonth) throws ParseException {
        String getCalendricsLabel = context.getResources().getString(R.string.label_calendrics);
        String getKalendsLabel = context.getResources().getString(R.string.label_kalends);
        String getMonthLabel = context.getResources().getString(R.string.lable_month);
        int currentYear = Integer.parseInt(startDate.substring(0, 4));
        int intWeek = weekdayOf(startDate);
        // 当月第一天
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = df.parse(dateString(currentYear, currentMonth, 1));

        // 当前系统日期
        int paramInt_year = currentYear();
        int paramInt_month = currentMonth();
        int paramInt_day = currentDay();

        List<CalendarDay> list = new ArrayList<CalendarDay>();
        // 42 cells make six Sunday-first weeks, and cell i is the 1st shifted by i - intWeek days.
        // For example, a month starting on Wednesday (intWeek 3) puts the 1st at cell 3 and the
        // three days before it at cells 0 to 2.
        for (int i = 0; i < 7 * 6; i++) {
            // 遍历日期
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DAY_OF_MONTH, i - intWeek);
            // 将日期转换为农历
            CalendarDay calendarDay = new CalendarDay();
            int solarDay = calendar.get(Calendar.DAY_OF_MONTH);
            Date tempDate = calendar.getTime();
            long tempDateMillis = calendar.getTimeInMillis();
            calendarDay.setTimestamp(tempDate.getTime());
            calendarDay.setDay(solarDay);
            // 这里开始判断要显示的text
            LunarDate ld = new LunarDate(tempDateMillis);
            String tempLunar = null;
            // Text priority is the solar holiday name, then a lunar festival name unless the lunar
            // text starts with the label_calendrics string, then the lunar day name. setToday
            // receives true exactly in the two named-festival cases.
            if (ld.isHoliday()) {
                // 公历节日
                tempLunar = ld.getHolidayName();
                calendarDay.setText(tempLunar);
                calendarDay.setToday(true);
            } else {
                tempLunar = ld.getLunarText();
                if (ld.isLunarFestival() && !tempLunar.substring(0, 1).equals(getCalendricsLabel)) {
                    // 阴历节日
                    tempLunar = ld.getLunarFestivalName();
                    calendarDay.setText(tempLunar);
                    calendarDay.setToday(true);
                } else {
                    if (ld.getLunarDayName().equals(getKalendsLabel)) {
                        // 初一显示月份
                        calendarDay.setText(tempLunar + getMonthLabel);
                    } else {
                        calendarDay.setText(ld.getLunarDayName());
                    }
                    calendarDay.setToday(false);
                }
            }
            // 判断所取的日为当前月
            int tempMonth = calendar.get(Calendar.MONTH) + 1;
            // Both comparisons together hold only when tempMonth equals currentMonth. Only such
            // cells can be marked, and they are marked on Sunday (0) or Saturday (6).
            if ((tempMonth >= currentMonth) && (tempMonth <= currentMonth)) {
                calendarDay.setInMonth(true);
                int _w1 = weekdayOf(df.format(calendar.getTime()));
                if (_w1 == 0 || _w1 == 6) {
                    calendarDay.setMarked(true);
                } else {
                    calendarDay.setMarked(false);
                }
            } else {
                calendarDay.setInMonth(false);
                calendarDay.setMarked(false);
            }
            boolean isToday = false;
            // 判断所取的日为今天
            int tempYear = calendar.get(Calendar.YEAR);
            if (tempYear == paramInt_year) {
                if (tempMonth == paramInt_month) {
                    if (solarDay == paramInt_day) {
                        isToday = true;
                    }
                }
            }
            calendarDay.setHoliday(isToday);
            list.add(calendarDay);
        }

        return list;
    }

    public static enum DateUnit {
        YEAR, MONTH
    };
}
