/*
 * Robolectric tests that drive the attendance flow against a local server stub. The class setup
 * starts the stub once and registers one member with a company. Before each test, the member logs
 * in, and on the first run only an admin call adds the company's single work location, whose id
 * stays in a static field. Each test places the device through putDeviceAt, opens the sign screen
 * and waits in waitForFix for a current fix. It then punches and confirms in the dialog, and
 * checks either the punch the server stored or the screen the app starts next.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.yodoo.fkb.brcc.android.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Calendar;

import stubs.server.Server;

/**
 * Attendance: from the log-in through the work tab's "签到" item to SignActivity and
 * the screens under it, with the device's position set through Android's LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class AttendanceJobsTest {

    /**
     * The same number registers the account once and then serves every log-in and token lookup, so
     * all tests act as one member of one company.
     */
    private static final String MOBILE = "13750000001";
    /** The office the company's work location stands at. */
    private static final double LAT = 30.2741, LNG = 120.1551;

    /**
     * Static because JUnit builds a new instance for each test, so the site id must outlive the
     * first test that creates it; null until addOffice has run.
     */
    private static String siteId;
    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        JobTestSupport.startServer();
        JobTestSupport.registerWithCompany(MOBILE, "李四");
    }

    @AfterClass
    public static void stopServer() {
        Server.stop();
    }

    @Before
    public void logIn() throws Exception {
        main = JobTestSupport.logInNow(MOBILE);
        // Only the first test of the class posts the site; the later ones reuse its id, so the
        // class keeps one work location.
        if (siteId == null) {
            addOffice();
        }
    }

    /**
     * The company's work location, set up by the admin through the server: it works today only
     * (not yesterday), 02:01-21:59, so that with the punch window's two hours either side a
     * member can punch at any time of today from 00:01 to 23:59.
     */
    private static void addOffice() throws Exception {
        // Indexed by Calendar.DAY_OF_WEEK - 1, since Calendar counts Sunday as 1 through Saturday
        // as 7: on a Wednesday (4) this picks "周三", so the site works on today only.
        String[] days = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar today = Calendar.getInstance();
        String token = JobTestSupport.token(MOBILE);
        // A site picked on the AMap map holds map coordinates: the office's GPS position converted.
        DPoint office = new CoordinateConverter(RuntimeEnvironment.getApplication())
                .from(CoordinateConverter.CoordType.GPS).coord(new DPoint(LAT, LNG)).convert();
        // The save answer's "data" field holds the new site's id.
        siteId = JobTestSupport.post("site/saveSignInsSite", "{\"title\":\"总部\",\"workingDays\":\"" + days[today.get(Calendar.DAY_OF_WEEK) - 1] + "\","
                + "\"gotoWork\":\"02:01\",\"afterWork\":\"21:59\",\"address\":\"西湖区文三路1号\",\"latitude\":\""
                + office.getLatitude() + "\",\"longitude\":\"" + office.getLongitude() + "\",\"isDefault\":1}", token).getString("data");
    }

    @After
    public void forgetSavedLogin() {
        // Clearing the saved login makes the next test's logIn start from the log-in screen again.
        JobTestSupport.logOut();
    }

    /**
     * Feeds GPS fixes until the sign screen has its punch state and shows the device's position on
     * its map. The location SDK keeps its last GPS fix across clients (and tests) and hands it to
     * a new client when it is under 5 s old by the elapsed-time clock, which only moves here when
     * a test moves it: the first fix a screen shows can be an earlier test's. After a fix the SDK
     * passes on the next one an interval (3 s) of that clock later.
     */
    private static void waitForFix(final SignActivity sign) throws Exception {
        final TextView label = (TextView) sign.findViewById(R.id.tv_sign_location);
        final AMap map = ((MapView) sign.findViewById(R.id.map)).getMap();
        // Each poll moves the elapsed-time clock on by one SDK interval and re-sends the current
        // position, so a fresh fix is due. Only latitude is compared, which is enough to tell the
        // office from the 0.05-degree offset the other test uses.
        JobTestSupport.waitUntil(() -> {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
            JobTestSupport.putDeviceAt(JobTestSupport.deviceLat, JobTestSupport.deviceLng);
            Location shown = map.getMyLocation();
            return sign.canClick && sign.getString(R.string.sign_lable_current_location).equals(label.getText().toString())
                    && shown != null && Math.abs(shown.getLatitude() - JobTestSupport.deviceLat) < 0.01;
        });
    }

    /** Work tab, office grid item "签到" (type 271), then the sign screen it opens. */
    private SignActivity openSign() throws Exception {
        return JobTestSupport.openWorkItem(main, 271, SignActivity.class);
    }

    /** Taps the view of that id in the dialog that shows now, once it is laid out. */
    private static void tapInDialog(int id) {
        JobTestSupport.idle();
        JobTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(id));
    }

    /** On the office's working day, in its punch window, the member punches in (the day before is no working day). */
    @Test
    public void punchInAtWorkLocation() throws Exception {
        // The position is set before the screen opens so that its first fresh fix is the office.
        JobTestSupport.putDeviceAt(LAT, LNG);
        SignActivity sign = openSign();
        waitForFix(sign);
        TextView card = (TextView) sign.findViewById(R.id.tv_card_sign);
        // With no punch yet today, the button offers the clock-in.
        assertEquals(sign.getString(R.string.sign_lable_clock_in), card.getText().toString());
        JobTestSupport.tap(card);
        tapInDialog(R.id.bt_sure);
        // Polls the server stub until a punch for this site is stored, since the request runs off
        // the test thread.
        JobTestSupport.waitUntil(() -> JobTestSupport.record("signins", "siteId", siteId) != null);
        JSONObject stored = JobTestSupport.record("signins", "siteId", siteId);
        assertEquals(1, stored.getInt("type"));
        // A 0.01-degree tolerance still tells the office apart from the out-of-range position,
        // which is 0.05 degrees away.
        assertEquals(LAT, stored.getDouble("latitude"), 0.01);
        // The next punch of the day is the sign-out.
        JobTestSupport.waitUntil(() -> sign.getString(R.string.sign_lable_sign_out).equals(card.getText().toString()));
    }

    /** Out of range the punch is refused and the dialog leads to the photo punch (SignCardActivity). */
    @Test
    public void punchOutOfRangeLeadsToPhotoPunch() throws Exception {
        // 0.05 degrees of latitude is about 5.5 km north of the office (0.05 × about 111 km).
        JobTestSupport.putDeviceAt(LAT + 0.05, LNG);
        SignActivity sign = openSign();
        waitForFix(sign);
        JobTestSupport.tap(sign, R.id.tv_card_sign);
        tapInDialog(R.id.bt_sure);
        // The out-of-range dialog is the first one with a title view, so this waits for it to
        // replace the confirm dialog.
        JobTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_ios_dialog_title) != null);
        Dialog outOfRange = ShadowDialog.getLatestDialog();
        assertEquals(sign.getString(R.string.sign_lable_location_error),
                ((TextView) outOfRange.findViewById(R.id.tv_ios_dialog_title)).getText().toString());
        tapInDialog(R.id.btn_ios_dialog_positive);
        // Taking the intent from the queue (not peeking) leaves the started screen unbuilt; only
        // its intent is checked.
        Intent open = shadowOf(sign).getNextStartedActivityForResult().intent;
        assertEquals(SignCardActivity.class.getName(), open.getComponent().getClassName());
        // The photo punch is handed the site id and the device's own latitude, not the office's.
        assertEquals(siteId, open.getExtras().getString("addressId"));
        assertEquals(LAT + 0.05, open.getExtras().getDouble("latitude"), 0.01);
    }
}
