package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;
import com.zcw.togglebutton.ToggleButton;


import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Server;

/**
 * Attendance: colleagues' records and the attendance rules, from the log-in through
 * the work tab's "签到" item to SignActivity and the screens under it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class AttendanceRulesJobsTest {

    /** The company's creator (an admin) and a member of the same company. */
    private static final String ADMIN = "13810000001";
    private static final String MEMBER = "13810000002";
    /** A member who leaves the company while the admin picks colleagues. */
    private static final String LEAVER = "13810000003";
    private static final double LAT = 30.2741, LNG = 120.1551;

    private static int fixes;

    @BeforeClass
    public static void startServer() throws Exception {
        JobTestSupport.startServer();
        JobTestSupport.registerWithCompany(ADMIN, "赵六");
        String code = JobTestSupport.post("invitation/getInvitation", "{}", JobTestSupport.token(ADMIN)).getString("data");
        JobTestSupport.join(MEMBER, "钱七", code);
        JobTestSupport.join(LEAVER, "孙八", code);
    }

    @AfterClass
    public static void stopServer() {
        Server.stop();
    }

    @After
    public void forgetSavedLogin() {
        JobTestSupport.logOut();
    }

    /** Sets the device's GPS position the way Android lets a test set it. */
    private static void putDeviceAt(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        fixes++;
        l.setTime(System.currentTimeMillis() + fixes * 5000L);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + fixes * 5000000000L);
        shadowOf(lm).simulateLocation(l);
    }

    /** Logs in, then the work tab's office grid item "签到" (type 271) and the sign screen once it has the company's rules. */
    private static SignActivity openSign(String mobile) throws Exception {
        MainActivity main = JobTestSupport.logInNow(mobile);
        putDeviceAt(LAT, LNG);
        final SignActivity sign = JobTestSupport.openWorkItem(main, 271, SignActivity.class);
        JobTestSupport.waitUntil(() -> sign.orgConfig != null);
        return sign;
    }

    /** Picks the row showing the text in the choice menu laid over the screen. */
    private static void pickInMenu(String text) {
        JobTestSupport.idle();
        ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_content);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (text.equals(rows.getAdapter().getItem(i))) {
                JobTestSupport.tapRow(rows, i);
                return;
            }
        }
        throw new AssertionError("no " + text + " in the menu");
    }

    /** A colleague punches in; I pick the colleague and see the record as a list and on the map. */
    @Test
    public void colleaguesRecordsListAndMap() throws Exception {
        JobTestSupport.post("signin/createSignin", "{\"address\":\"西湖区文三路9号\",\"latitude\":\"" + LAT + "\",\"longitude\":\""
                + LNG + "\",\"type\":1,\"signType\":1,\"remark\":\"\",\"picList\":[],\"state\":1}", JobTestSupport.token(MEMBER));
        SignActivity sign = openSign(ADMIN);
        SignWatchRemarkActivity watch = JobTestSupport.open(sign, SignWatchRemarkActivity.class, sign.findViewById(R.id.iv_sign_record));
        SignChooseColleaguesActivity choose = JobTestSupport.open(watch, SignChooseColleaguesActivity.class,
                watch.findViewById(R.id.btn_select_colleague_sign));
        final ListView contacts = (ListView) choose.findViewById(R.id.lv_contact);
        JobTestSupport.tapColleague(contacts, "钱七");
        SignColleagueActivity colleague = JobTestSupport.open(choose, SignColleagueActivity.class, choose.findViewById(R.id.btn_save));
        final ExpandableListView records = (ExpandableListView) colleague.findViewById(R.id.ep_lv);
        JobTestSupport.waitUntil(() -> records.getExpandableListAdapter() != null && records.getExpandableListAdapter().getGroupCount() == 1);
        TextView address = (TextView) records.getExpandableListAdapter().getGroupView(0, false, null, records)
                .findViewById(R.id.tv_sign_colleague_address);
        assertTrue(address.getText().toString(), address.getText().toString().contains("文三路9号"));

        // Scrolled down before the week's day numbers are worked out, the strip above shows blank
        // days, and a tap on one is ignored.
        JobTestSupport.scrollUp(colleague.findViewById(R.id.sl_colleage));
        JobTestSupport.drawFrames(colleague.getWindow().getDecorView());
        JobTestSupport.tap(colleague, R.id.tv_one);
        assertTrue(records.isShown());

        SignColleagueMap map = JobTestSupport.open(colleague, SignColleagueMap.class, colleague.getRightImageButton());
        final android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) map.findViewById(R.id.viewPager);
        JobTestSupport.waitUntil(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 1);
        assertEquals(1, ((android.widget.LinearLayout) map.findViewById(R.id.signins_map_avatars)).getChildCount());
        JobTestSupport.idle();
        assertTrue(((TextView) pages.findViewById(R.id.signins_map_address)).getText().toString().contains("文三路9号"));

        // Only 孙八 picked, who leaves the company meanwhile: no records come back, and none show.
        JobTestSupport.tapColleague(contacts, "钱七");
        JobTestSupport.tapColleague(contacts, "孙八");
        JobTestSupport.post("users/quitOrganisation", "{}", JobTestSupport.token(LEAVER));
        colleague = JobTestSupport.open(choose, SignColleagueActivity.class, choose.findViewById(R.id.btn_save));
        assertTrue(colleague.findViewById(R.id.tv_sign_without).isShown());
    }

    /**
     * The admin changes the punch range, the fine-tuning and the early punch time; the
     * server holds them, the admin's settings show them again and a member's general settings too.
     */
    @Test
    public void adminChangesAttendanceRules() throws Exception {
        SignActivity sign = openSign(ADMIN);
        final SignSettingActivity settings = JobTestSupport.open(sign, SignSettingActivity.class, sign.getRightImageButton());
        JobTestSupport.waitUntil(() -> "500米".equals(JobTestSupport.text(settings, R.id.tv_sign_attendanceScope)));

        JobTestSupport.tap(settings, R.id.rl_sign_punch_card_scope);
        pickInMenu("300米");
        JobTestSupport.tap(settings, R.id.tb_allow_sign_set_location);
        JobTestSupport.tap(settings, R.id.rl_sign_allow_scope);
        pickInMenu("100米");
        JobTestSupport.tap(settings, R.id.rl_sign_work_time_setting);
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        SignAttendanceTimeSettingActivity times = JobTestSupport.start(SignAttendanceTimeSettingActivity.class, started.intent);
        JobTestSupport.tap(times, R.id.rl_ahead_time);
        pickInMenu("1小时");
        JobTestSupport.tap(times.getRightButton());
        assertTrue(times.isFinishing());
        shadowOf(settings).receiveResult(started.intent, shadowOf(times).getResultCode(), shadowOf(times).getResultIntent());
        JobTestSupport.tap(settings.getRightButton());
        JobTestSupport.waitUntil(() -> {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            return settings.isFinishing();
        });

        JSONObject stored = new org.json.JSONArray(Server.records("orgSettings")).getJSONObject(0);
        assertEquals("300", stored.getString("attendanceScope"));
        assertEquals(1, stored.getInt("fineTuning"));
        assertEquals("100", stored.getString("fineTuningScope"));
        assertEquals(2, stored.getInt("goWorkAheadTime"));

        // Opened again, the screen shows the rules the server now holds.
        final SignSettingActivity again = JobTestSupport.open(sign, SignSettingActivity.class, sign.getRightImageButton());
        JobTestSupport.waitUntil(() -> "300米".equals(JobTestSupport.text(again, R.id.tv_sign_attendanceScope)));
        assertEquals("100米", JobTestSupport.text(again, R.id.tv_sign_fineTuningScope));
        assertTrue(((ToggleButton) again.findViewById(R.id.tb_allow_sign_set_location)).isToggleOn());
        SignAttendanceTimeSettingActivity timesAgain = JobTestSupport.start(SignAttendanceTimeSettingActivity.class,
                openedForResult(again, R.id.rl_sign_work_time_setting));
        assertEquals("1小时", JobTestSupport.text(timesAgain, R.id.tv_ahead_time));

        // A member sees the same rules, read only, in the general settings.
        JobTestSupport.logOut();
        SignActivity memberSign = openSign(MEMBER);
        SignGeneralSettingActivity general = JobTestSupport.open(memberSign, SignGeneralSettingActivity.class,
                memberSign.getRightImageButton());
        assertEquals("300米", JobTestSupport.text(general, R.id.tv_attendanceScope));
        assertEquals("允许", JobTestSupport.text(general, R.id.tv_allow));
        assertEquals("100米", JobTestSupport.text(general, R.id.tv_sign_allow_fineTuningScope));
    }

    private static android.content.Intent openedForResult(Activity from, int button) {
        JobTestSupport.tap(from, button);
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("no screen started for a result", started);
        return started.intent;
    }
}
