package net.quanotec.app.yodoosaas.calendar;

import java.util.List;

public class CalendarIndexFinder {

    /**
     * Returns the in-month cell for the day. Otherwise it returns the last in-month cell, for
     * example day 31 in a 30-day month.
     */
    public static int findPosition(List<CalendarDay> items, int day) {
        for (int i = 0; i < items.size(); i++) {
            if ((items.get(i).getDay() == day) && items.get(i).isInMonth()) {
                return i;
            }
        }
        // fall back to the last day of the month, or -1 if no day is in the month
        int position;
        for (position = items.size() - 1; position >= 0; position--) {
            if (items.get(position).isInMonth()) {
                break;
            }
        }
        return position;
    }
}
