/*
 * Pins DateUtil's rules and SortModelComparator's order with plain JUnit, without an Android
 * runtime. The cases that depend on time take their input from hoursAgo, so they are measured
 * against the real clock when the test runs.
 */
package net.quanotec.app.yodoosaas.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.quanotec.app.yodoosaas.entity.SortModel;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The rules that ticket claims, DiDi rides and the alphabetic pickers rest on. */
public class DateUtilRulesTest {

    /**
     * Formats the current time minus the given hours in the default time zone. A negative count
     * gives a time in the future.
     */
    private static String hoursAgo(int hours) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, -hours);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
    }

    /** A ticket counts as overdue only once more than a day has passed since its departure. */
    @Test
    public void departureIsOverdueOnlyAfterOneFullDay() {
        // 25 and 23 hours sit one hour on either side of the one-day line, so the seconds that
        // pass between formatting and checking cannot flip the result.
        assertTrue(DateUtil.isDateOverdue(hoursAgo(25)));
        assertFalse(DateUtil.isDateOverdue(hoursAgo(23)));
        assertFalse(DateUtil.isDateOverdue(hoursAgo(-2)));
    }

    /** A DiDi ride's deduction is the total less the paid price, to two places. */
    @Test
    public void amountsSubtractToTwoPlaces() {
        assertEquals("7.05", DateUtil.subtractAmounts("10.10", "3.05"));
        // An amount with no decimals is accepted, and the difference is still written to two
        // places.
        assertEquals("0.00", DateUtil.subtractAmounts("8", "8.00"));
    }

    /** All-day schedules show only their date, others the time too. */
    @Test
    public void scheduleTimeShowsTheClockOnlyForTimedSchedules() throws Exception {
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-03-05 09:30");
        // Both calls get the same date, so only the boolean changes the output.
        assertEquals("2026-03-05", DateUtil.formatScheduleTime(null, true, date));
        assertEquals("2026-03-05 09:30", DateUtil.formatScheduleTime(null, false, date));
    }

    /** The alphabetic pickers (airlines) index by pinyin initial, with "#" after every letter. */
    @Test
    public void sortLettersOrderAlphabeticallyWithHashLast() {
        List<SortModel> models = new ArrayList<>();
        // The input starts with "#" and is otherwise out of order, so the expected list can only
        // come from the comparator moving "#" behind every letter.
        for (String letter : Arrays.asList("#", "Z", "A", "M")) {
            SortModel model = new SortModel();
            model.setSortLetters(letter);
            models.add(model);
        }
        Collections.sort(models, new SortModelComparator());
        List<String> order = new ArrayList<>();
        for (SortModel model : models) {
            order.add(model.getSortLetters());
        }
        assertEquals(Arrays.asList("A", "M", "Z", "#"), order);
    }
}
