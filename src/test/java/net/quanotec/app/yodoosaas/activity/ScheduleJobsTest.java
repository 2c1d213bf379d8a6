/*
 * Robolectric tests of the calendar reached from the work tab: one user is registered once for the
 * class against the Server, logged in before each test with logInNow and logged out after it.
 * openCalendar finds the 日程 grid item by its name and builds ScheduleActivity from the intent it
 * starts, and listedTitles reads the schedule names from the calendar's list. Schedules are seeded
 * either by posting to createSchedule with the user's token or through the create form, with times
 * from todayAt, so they fall on the calendar's current day. Screens started for a result are built
 * from their recorded intents, and their results are handed back with receiveResult.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.entity.Schedule;
import net.quanotec.app.yodoosaas.entity.WorkItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import stubs.server.Server;

/**
 * From the log-in through the work tab's "日程" item to the calendar, creating a
 * schedule there, and opening its detail, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class ScheduleJobsTest {

    /**
     * Registered once for the class; all three tests share this user and its stored schedules, so
     * each test uses titles of its own.
     */
    private static final String MOBILE = "13800000031";

    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        JobTestSupport.startServer();
        // Registering here rather than per test means schedules created by one test stay on the
        // server for the others.
        JobTestSupport.registerWithCompany(MOBILE, "张三");
    }

    @AfterClass
    public static void stopServer() {
        // Stops the server once all the tests in the class have run.
        Server.stop();
    }

    @After
    public void forgetSavedLogin() {
        // Clears the saved login after each test, so the @Before log-in starts fresh.
        JobTestSupport.logOut();
    }

    @Before
    public void logIn() {
        // The framework's clock (Time.setToNow, the date picker) starts at 1970 under Robolectric;
        // the calendar and the server work in today's month.
        main = JobTestSupport.logInNow(MOBILE);
    }

    /** Work tab, office grid item "日程" (type 287), then the calendar it opens. */
    private ScheduleActivity openCalendar() throws Exception {
        GridView office = (GridView) main.findViewById(R.id.gv_work3);
        assertNotNull("work tab shows no office grid", office);
        int position = -1;
        // The loop keeps the last item named 日程; if none is found, position stays -1 and the
        // assertion below fails.
        for (int i = 0; i < office.getAdapter().getCount(); i++) {
            if ("日程".equals(((WorkItem) office.getAdapter().getItem(i)).getName())) {
                position = i;
            }
        }
        assertTrue("no 日程 item in the office grid", position >= 0);
        JobTestSupport.tapRow(office, position);
        // Checks that tapping the grid item actually started a screen before it is built.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertNotNull("日程 opened no screen", open);
        assertEquals(ScheduleActivity.class.getName(), open.getComponent().getClassName());
        // setup takes the screen through create, start and resume, so its list request has been
        // issued.
        return Robolectric.buildActivity(ScheduleActivity.class, open).setup().get();
    }

    @Test
    public void calendarFromWorkTabListsTodaysScheduleFromServer() throws Exception {
        String token = JobTestSupport.token(MOBILE);
        // 08:00 today; the end is 1800000 ms later, at 08:30.
        long start = todayAt(8, 0);
        JobTestSupport.post("schedules/createSchedule?token=" + token,
                "{\"name\":\"晨会\",\"startDate\":" + start + ",\"endDate\":" + (start + 1800000L) + "}", null);

        ScheduleActivity calendar = openCalendar();

        // The list fills only after the server answers, so this polls rather than reading it once.
        JobTestSupport.waitUntil(() -> listedTitles(calendar).contains("晨会"));
        assertEquals(View.GONE, calendar.findViewById(R.id.none_schedule).getVisibility());
        // Today's day number, white, sits on its blue cell.
        assertEquals(R.id.rl_container, ((View) whiteDay(calendar.getWindow().getDecorView()).getParent()).getId());
    }

    @Test
    public void createScheduleFromCalendarIsStoredAndListed() throws Exception {
        ScheduleActivity calendar = openCalendar();
        // The right image button opens the create form for a result, which is read next.
        JobTestSupport.tap(calendar.getRightImageButton());
        Intent open = shadowOf(calendar).getNextStartedActivityForResult().intent;
        assertEquals(CreateScheduleActivity.class.getName(), open.getComponent().getClassName());

        CreateScheduleActivity create = Robolectric.buildActivity(CreateScheduleActivity.class, open).setup().get();
        JobTestSupport.type(create, R.id.et_title, "项目评审");
        // The end row starts an hour after now, which late in the evening is tomorrow: pick today.
        Calendar today = Calendar.getInstance();
        // Calendar's month is zero-based and is passed to pickTime as is.
        int y = today.get(Calendar.YEAR), m = today.get(Calendar.MONTH), d = today.get(Calendar.DAY_OF_MONTH);
        JobTestSupport.pickTime(create, R.id.rl_start, y, m, d, 14, 0);
        JobTestSupport.pickTime(create, R.id.rl_end, y, m, d, 15, 30);
        // Repeated daily, three times in all.
        JobTestSupport.tap(create, R.id.ll_repeat);
        org.robolectric.shadows.ShadowActivity.IntentForResult repeatOpen = shadowOf(create).getNextStartedActivityForResult();
        RepeatSetActivity repeat = JobTestSupport.start(RepeatSetActivity.class, repeatOpen.intent);
        // Row 1 in both pickers; the saved record below shows these choices as REPEAT and an end
        // by COUNT.
        JobTestSupport.pickRow(repeat, R.id.rl_repeat, 1);
        JobTestSupport.pickRow(repeat, R.id.rl_end, 1);
        JobTestSupport.type(repeat, R.id.et_count, "3");
        JobTestSupport.tap(repeat.getRightButton());
        assertTrue(repeat.isFinishing());
        // The repeat screen's code and intent are handed to the form by hand, just as Android
        // would deliver them.
        shadowOf(create).receiveResult(repeatOpen.intent, shadowOf(repeat).getResultCode(), shadowOf(repeat).getResultIntent());
        JobTestSupport.tap(create, R.id.btn_save);
        // The save runs asynchronously: the main looper is idled and the thread sleeps for up to
        // 20 seconds until the form finishes, and the assertion reports a timeout.
        long end = System.currentTimeMillis() + 20000;
        while (!create.isFinishing() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            JobTestSupport.sleep();
        }
        assertTrue("save did not close the form", create.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

        // The records arrive as JSON array text; the loop keeps the last record named 项目评审.
        JSONArray stored = new JSONArray(Server.records("schedules"));
        JSONObject saved = null;
        for (int i = 0; i < stored.length(); i++) {
            if ("项目评审".equals(stored.getJSONObject(i).optString("name"))) {
                saved = stored.getJSONObject(i);
            }
        }
        assertNotNull("server holds no 项目评审: " + stored, saved);
        // An exact match with todayAt, so the picked times carry no seconds or milliseconds.
        assertEquals(todayAt(14, 0), saved.getLong("startDate"));
        assertEquals(todayAt(15, 30), saved.getLong("endDate"));
        assertEquals(CommonConfig.RepeatFlag.REPEAT.getValue(), saved.getInt("repeat"));
        assertEquals(CommonConfig.RepeatEndType.COUNT.getValue(), saved.getInt("endType"));
        assertEquals("3", saved.getString("endValue"));

        // giveBack delivers the form's result to the calendar, which then lists the new schedule.
        JobTestSupport.giveBack(calendar, create);
        JobTestSupport.waitUntil(() -> listedTitles(calendar).contains("项目评审"));
    }

    @Test
    public void scheduleInCalendarOpensItsDetail() throws Exception {
        String token = JobTestSupport.token(MOBILE);
        // 17:00 to 18:00; the second schedule runs from 17:30 to 18:30 (1800000 and 5400000 ms
        // after the start), overlapping the first by half an hour.
        long start = todayAt(17, 0);
        JobTestSupport.post("schedules/createSchedule?token=" + token,
                "{\"name\":\"周报讨论\",\"startDate\":" + start + ",\"endDate\":" + (start + 3600000L)
                        + ",\"address\":\"三楼会议室\"}", null);
        // Another of my schedules overlaps it.
        JobTestSupport.post("schedules/createSchedule?token=" + token,
                "{\"name\":\"客户来访\",\"startDate\":" + (start + 1800000L) + ",\"endDate\":" + (start + 5400000L) + "}", null);
        ScheduleActivity calendar = openCalendar();
        ListView list = (ListView) calendar.findViewById(R.id.lv_report);
        // waitForRow polls for the position of the row whose item matches, and that row is then
        // tapped.
        JobTestSupport.tapRow(list, JobTestSupport.waitForRow(list,
                item -> item instanceof Schedule && "周报讨论".equals(((Schedule) item).getName())));
        Intent open = shadowOf(calendar).getNextStartedActivity();
        assertNotNull("the item opened no screen", open);
        assertEquals(ScheduleDetailActivity.class.getName(), open.getComponent().getClassName());

        ScheduleDetailActivity detail = Robolectric.buildActivity(ScheduleDetailActivity.class, open).setup().get();
        TextView title = (TextView) detail.findViewById(R.id.tv_content);
        // The detail loads from the server, so this waits up to 20 seconds for the title to fill.
        long end = System.currentTimeMillis() + 20000;
        while (title.getText().length() == 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            JobTestSupport.sleep();
        }
        assertEquals("周报讨论", title.getText().toString());
        // The 时间 label is the first child of the parent that holds tv_time.
        assertEquals("时间", ((TextView) ((ViewGroup) detail.findViewById(R.id.tv_time).getParent()).getChildAt(0)).getText().toString());
        assertEquals("三楼会议室", ((TextView) detail.findViewById(R.id.tv_address)).getText().toString());
        // The time text contains the start formatted to the minute with the app's own format.
        assertTrue(((TextView) detail.findViewById(R.id.tv_time)).getText().toString().contains(
                CommonConfig.minuteFormat.format(new Date(start))));

        // To its owner the detail offers editing and cancelling; editing opens the schedule form.
        assertEquals(detail.getString(R.string.btn_edit_detail), words(detail.findViewById(R.id.btn_modify_remind)));
        assertEquals(detail.getString(R.string.btn_cancel_schedule), words(detail.findViewById(R.id.btn_exit_schedule)));
        assertEquals(CreateScheduleActivity.class.getName(),
                openedForResult(detail, R.id.btn_modify_remind).getComponent().getClassName());

        // The overlap shows as a conflict, whose row lists the other schedule.
        ConflictActivity conflicts = JobTestSupport.start(ConflictActivity.class, openedForResult(detail, R.id.rl_conflict));
        ListView others = (ListView) conflicts.findViewById(R.id.lv_schedule);
        JobTestSupport.tapRow(others, JobTestSupport.waitForRow(others,
                item -> item instanceof Schedule && "客户来访".equals(((Schedule) item).getName())));
        assertTrue(conflicts.isFinishing());
        // Tapping a conflicting schedule finishes the screen with result code 65.
        assertEquals(65, shadowOf(conflicts).getResultCode());
    }

    /** The words a button shows: its own text, or the texts inside it. */
    /** The calendar's day number drawn in white (the selected day), or null. */
    private static View whiteDay(View v) {
        // Depth-first search that returns the first item_date drawn in white; the cast assumes any
        // view with that id is a TextView.
        if (v.getId() == R.id.item_date && ((TextView) v).getCurrentTextColor() == android.graphics.Color.WHITE) return v;
        // The instanceof test sits in the loop condition, so a leaf view runs no iterations and
        // ends with null.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View found = whiteDay(((android.view.ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static String words(View v) {
        // A TextView yields its own text; otherwise the texts of the children are joined
        // depth-first, and a view with no text inside yields "".
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder all = new StringBuilder();
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            all.append(words(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return all.toString();
    }

    /** Taps a view of the screen and returns the screen it starts for a result. */
    private static Intent openedForResult(Activity from, int id) {
        // Taps first, then takes the next recorded for-result start; a null start fails with the
        // message below.
        JobTestSupport.tap(from, id);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("no screen started for a result", started);
        return started.intent;
    }


    private static List<String> listedTitles(ScheduleActivity calendar) {
        ListView list = (ListView) calendar.findViewById(R.id.lv_report);
        List<String> titles = new ArrayList<>();
        // Only Schedule items are collected; other list items are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Schedule) {
                titles.add(((Schedule) item).getName());
            }
        }
        return titles;
    }

    private static long todayAt(int hour, int minute) {
        // Keeps today's date in the default time zone and sets the time; todayAt(14, 0) gives
        // today at 14:00:00.000.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
