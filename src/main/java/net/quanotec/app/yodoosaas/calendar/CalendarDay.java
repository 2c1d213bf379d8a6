/*
 * Holds the display state of one calendar grid cell: day number, secondary text, timestamp,
 * whether it falls in the shown month, a holiday flag and a schedule flag. CalendarAdapter
 * rewrites the schedule flag on every draw.
 */
package net.quanotec.app.yodoosaas.calendar;

public class CalendarDay {

    private int day;
    private boolean marked;
    /**
     * False for leading and trailing days from neighbouring months; DayClickListener ignores taps
     * on those.
     */
    private boolean inMonth;
    private boolean today;
    private boolean hasSchedule;
    private String text;
    /**
     * Milliseconds, turned into a Date to build the schedule cache key.
     */
    private long timestamp;
    private boolean holiday;

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isInMonth() {
        return inMonth;
    }

    public void setInMonth(boolean inMonth) {
        this.inMonth = inMonth;
    }

    public void setToday(boolean today) {
        this.today = today;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean hasSchedule() {
        return hasSchedule;
    }

    public void setHasSchedule(boolean hasSchedule) {
        this.hasSchedule = hasSchedule;
    }

    public boolean isHoliday() {
        return holiday;
    }

    public void setHoliday(boolean holiday) {
        this.holiday = holiday;
    }

}
