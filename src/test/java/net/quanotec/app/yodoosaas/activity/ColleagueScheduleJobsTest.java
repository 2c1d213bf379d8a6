/*
 * Drives the colleague-schedule screens end to end against a stub server that is started once for
 * the class. One user registers a company, that user's invitation code is fetched with their
 * token, and a second user joins with the code. The single test creates an open schedule for the
 * first user directly on the server and logs the second user in. It then walks from the calendar
 * into the colleague view, answers the chooser that opens because nothing is followed yet, and
 * checks both the stored follow record and the rendered list.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.entity.Schedule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.Server;

/**
 * Colleagues' schedules. Following nobody, the screen asks whom to follow; the chosen
 * colleague is kept by the server and that colleague's open schedules fill the calendar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class ColleagueScheduleJobsTest {

    /**
     * Mobile numbers that identify the two accounts in server records and in token lookups: the
     * followed colleague and the logged-in user who follows.
     */
    private static final String COLLEAGUE = "13540000033";
    private static final String MOBILE = "13540000034";

    private static long colleagueId;
    private static long myId;

    @BeforeClass
    public static void startServer() throws Exception {
        JobTestSupport.startServer();
        colleagueId = JobTestSupport.registerWithCompany(COLLEAGUE, "周三三");
        // The code comes from the colleague's company, so the second user joins that same company
        // and can find the colleague in the chooser.
        String code = JobTestSupport.post("invitation/getInvitation", "{}", JobTestSupport.token(COLLEAGUE)).getString("data");
        myId = JobTestSupport.join(MOBILE, "吴三四", code);
    }

    @AfterClass
    public static void stopServer() {
        Server.stop();
    }

    @After
    public void forgetSavedLogin() {
        JobTestSupport.logOut();
    }

    @Test
    public void followingNobodyChoosesAColleagueAndShowsTheirSchedules() throws Exception {
        // The schedule starts one minute ahead and ends 1,800,000 ms (30 minutes) later; "open":1
        // marks it as visible to colleagues.
        long start = System.currentTimeMillis() + 60000L;
        JobTestSupport.post("schedules/createSchedule?token=" + JobTestSupport.token(COLLEAGUE),
                "{\"name\":\"客户拜访\",\"open\":1,\"startDate\":" + start + ",\"endDate\":" + (start + 1800000L) + "}", null);
        MainActivity main = JobTestSupport.logInNow(MOBILE);

        // Work tab, office grid 日程, then 同事日程.
        ScheduleActivity calendar = JobTestSupport.openWorkItem(main, 287, ScheduleActivity.class);
        UserScheduleActivity theirs = JobTestSupport.open(calendar, UserScheduleActivity.class,
                calendar.findViewById(R.id.btn_user_schedule));

        // Following nobody: the colleague chooser opens.
        ShadowActivity.IntentForResult pick = null;
        // The chooser starts asynchronously, once the screen learns nothing is followed, so the
        // test polls for up to 20 s and idles the looper each round; a null after that fails the
        // assert below.
        long end = System.currentTimeMillis() + 20000;
        while (pick == null && System.currentTimeMillis() < end) {
            JobTestSupport.idle();
            pick = shadowOf(theirs).getNextStartedActivityForResult();
        }
        assertNotNull("no colleague chooser", pick);
        // The screen must ask with request code 63; the result is handed back below with this same
        // launch intent, so it matches that request.
        assertEquals(63, pick.requestCode);
        ChooseColleaguesActivity chooser = JobTestSupport.start(ChooseColleaguesActivity.class, pick.intent);
        final ListView contacts = (ListView) chooser.findViewById(R.id.lv_contact);
        JobTestSupport.tapColleague(contacts, "周三三");
        JobTestSupport.tap(chooser, R.id.btn_save);
        assertTrue(chooser.isFinishing());
        // Robolectric does not pass results between activities by itself, so the chooser's result
        // code and intent are delivered by hand to the waiting screen.
        shadowOf(theirs).receiveResult(pick.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        // The server keeps whom I follow, and the colleague's schedule shows today.
        JobTestSupport.waitUntil(() -> JobTestSupport.record("seeUsers", "userId", String.valueOf(myId)) != null);
        JSONObject follows = JobTestSupport.record("seeUsers", "userId", String.valueOf(myId));
        assertEquals(String.valueOf(colleagueId), follows.getString("seeUsers"));
        final ListView list = (ListView) theirs.findViewById(R.id.lv_report);
        // The list fills asynchronously; the wait ends once any adapter item is a Schedule with
        // the name created above.
        JobTestSupport.waitForRow(list, item -> item instanceof Schedule && "客户拜访".equals(((Schedule) item).getName()));
        assertTrue(!theirs.isFinishing());
    }
}
