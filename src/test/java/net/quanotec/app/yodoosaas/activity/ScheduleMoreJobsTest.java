/*
 * Drives the schedule screens end to end against a local server replacement. Two accounts share
 * one company: the owner registers it, and the second account joins through the owner's invitation
 * code. Every test logs in as the joiner. A schedule is created directly through the server's API,
 * then found by name in a calendar list and tapped, and its detail screen is built from the
 * started intent. The tests act on that detail and then check the server's stored records. The
 * server starts once per class and stops after all tests, so records from one test stay visible to
 * the next; each test uses a schedule name of its own.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.entity.Schedule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Server;

/**
 * Answering a schedule invitation from the calendar's pending list, and the
 * schedule's group chat from its detail, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class ScheduleMoreJobsTest {

    /**
     * The owner registers the company; MOBILE joins it and is the account every test logs in with.
     */
    private static final String OWNER = "13740000101";
    private static final String MOBILE = "13740000102";

    /**
     * Server user ids, set once in startServer and used both as joinUsers values and as keys in
     * the stored confirms and group users.
     */
    private static long ownerId;
    private static long myId;

    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        JobTestSupport.startServer();
        ownerId = JobTestSupport.registerWithCompany(OWNER, "王五");
        // The invitation code is fetched with the owner's token, so the joiner lands in the
        // owner's company; join therefore has to run after registerWithCompany.
        String code = JobTestSupport.post("invitation/getInvitation", "{}", JobTestSupport.token(OWNER)).getString("data");
        myId = JobTestSupport.join(MOBILE, "赵六", code);
    }

    @AfterClass
    public static void stopServer() {
        Server.stop();
    }

    @Before
    public void logIn() {
        // Each test builds a fresh main screen logged in as the joiner, and forgetSavedLogin
        // clears the session afterwards, so no log-in carries over between tests.
        main = JobTestSupport.logInNow(MOBILE);
    }

    @After
    public void forgetSavedLogin() {
        JobTestSupport.logOut();
    }

    /**
     * A schedule starting in a minute (so still today in the calendar, also late in the evening),
     * created by one of the two with the other taking part.
     */
    private static String createSchedule(String by, long with, String name) throws Exception {
        // Start is now plus 60000 ms (one minute) and the end is start plus 1800000 ms (30
        // minutes); a run at 23:58 gives a start at 23:59, still today, while the end falls after
        // midnight.
        long start = System.currentTimeMillis() + 60000L;
        // The name goes into the JSON body unescaped, so it must hold no quote or backslash; the
        // token travels in the query string and null is passed for the helper's token argument;
        // the new schedule's id is read from data.id.
        return JobTestSupport.post("schedules/createSchedule?token=" + JobTestSupport.token(by),
                "{\"name\":\"" + name + "\",\"startDate\":" + start + ",\"endDate\":" + (start + 1800000L)
                        + ",\"joinUsers\":\"" + with + "\"}", null).getJSONObject("data").getString("id");
    }

    /** Work tab, office grid item "日程" (type 287): the calendar. */
    private ScheduleActivity openCalendar() {
        return JobTestSupport.openWorkItem(main, 287, ScheduleActivity.class);
    }

    /** Clicks the list's row holding the named schedule and builds the detail it opens. */
    private static ScheduleDetailActivity openDetail(android.app.Activity from, final ListView list, final String name)
            throws Exception {
        // The list loads asynchronously, so the helper waits for a row whose item is a Schedule
        // with this exact name and gives its position for the tap.
        int p = JobTestSupport.waitForRow(list, item -> item instanceof Schedule && name.equals(((Schedule) item).getName()));
        JobTestSupport.tapRow(list, p);
        // The click only records an intent; the detail is built from
        // shadowOf(from).getNextStartedActivity(), which is null if the row started nothing.
        final ScheduleDetailActivity detail = JobTestSupport.start(ScheduleDetailActivity.class,
                shadowOf(from).getNextStartedActivity());
        // Waits until tv_content shows the schedule's name, so the taps that follow act on a
        // loaded schedule.
        JobTestSupport.waitUntil(() -> name.equals(((TextView) detail.findViewById(R.id.tv_content)).getText().toString()));
        return detail;
    }

    @Test
    public void invitationFromPendingListIsAccepted() throws Exception {
        // The owner invites myId, so for the joiner the schedule is unanswered and appears in the
        // pending list that btn_no_schedule opens.
        String id = createSchedule(OWNER, myId, "季度预算会");
        ScheduleActivity calendar = openCalendar();
        NoScheduleActivity pending = JobTestSupport.open(calendar, NoScheduleActivity.class,
                calendar.findViewById(R.id.btn_no_schedule));
        ScheduleDetailActivity detail = openDetail(pending, (ListView) pending.findViewById(R.id.lv_schedule), "季度预算会");
        // The ll_unconfirm block must be visible for an invitation that has not been answered yet.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_unconfirm).getVisibility());

        JobTestSupport.tap(detail, R.id.btn_confirm);
        JobTestSupport.idle();
        // Confirming raises a dialog; idle lets it appear before getLatestDialog reads it. Its
        // negative button is the one tapped, and the stored confirm checked below shows that this
        // button accepts.
        Dialog sure = ShadowDialog.getLatestDialog();
        JobTestSupport.tap(sure.findViewById(R.id.btn_ios_dialog_negative));
        // Waiting for the detail to finish orders the record read after the answer has been
        // handled.
        JobTestSupport.waitUntil(detail::isFinishing);

        JSONObject stored = JobTestSupport.record("schedules", "id", id);
        // confirms is an object keyed by user id as a string; 1 is the value expected for the
        // joiner's accepted invitation.
        assertEquals(1, stored.getJSONObject("confirms").getInt(String.valueOf(myId)));
    }

    @Test
    public void scheduleDetailStartsItsGroupChat() throws Exception {
        // Roles swap here: the joiner creates the schedule and the owner takes part.
        String id = createSchedule(MOBILE, ownerId, "上线复盘");
        // The colleague taking part opened the schedule's chat first, at another time of its day.
        String earlier = JobTestSupport.post("chatgroups/createOrUpdate/Workchatgroup", "{\"workId\":\"" + id
                + "\",\"workType\":1,\"selectedTime\":" + JobTestSupport.record("schedules", "id", id).getLong("startDate")
                + "}", JobTestSupport.token(OWNER)).getJSONObject("data").getString("easemobId");
        // The group was made with the owner's token and the schedule's own startDate as
        // selectedTime; the detail's chat must reuse that group's easemobId instead of making
        // another.
        ScheduleActivity calendar = openCalendar();
        ScheduleDetailActivity detail = openDetail(calendar, (ListView) calendar.findViewById(R.id.lv_report), "上线复盘");

        // The title bar's right image button opens the chat; waitForStart returns the next started
        // intent or null, which the assert reports as no chat opened.
        JobTestSupport.tap(detail.getRightImageButton());
        Intent chat = JobTestSupport.waitForStart(detail);
        assertNotNull("no chat opened", chat);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        JSONObject group = JobTestSupport.record("groups", "workId", id);
        // record finds the group by workId; the whole groups table is the failure message, so
        // every group is listed if none matches.
        assertNotNull(Server.records("groups"), group);
        assertEquals(earlier, group.getString("easemobId"));
        // The group id is accepted either inside a "bundle" extra or as a top-level extra, and
        // must equal the stored easemobId either way.
        assertEquals(group.getString("easemobId"), chat.getBundleExtra("bundle") != null
                ? chat.getBundleExtra("bundle").getString("groupId") : chat.getStringExtra("groupId"));
        // The owner's id must appear in the group's users string; contains also matches an id that
        // is part of a longer one.
        assertTrue(group.getString("users").contains(String.valueOf(ownerId)));
    }
}
