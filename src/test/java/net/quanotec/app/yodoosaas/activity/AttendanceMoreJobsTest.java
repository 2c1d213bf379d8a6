/*
 * More Robolectric attendance tests against the local server stub, which also serves as the
 * storage endpoint that photos upload to. They cover managing work locations, the out-of-range
 * photo punch, the field sign-in, the day's records as a list and a map, and reminders that set
 * alarms, post a notification and are set again after a reboot. The class setup starts the stub,
 * registers the member and trusts the storage endpoint. Before each test, the member logs in, a
 * site that works every day is added once, and the device is placed at the office. Child screens
 * are opened with openForResult, which starts the screen from a peeked intent. They are closed
 * with returnResult, which consumes that intent and hands the result back. Camera steps write a
 * JPEG where the FileProvider uri points, then report RESULT_OK.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.bigkoo.pickerview.lib.WheelView;
import com.yodoo.fkb.brcc.android.R;


import org.json.JSONArray;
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
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.server.Server;

/**
 * Attendance: from the log-in through the work tab's "签到" item to SignActivity and the
 * screens under it, with the device's position set through Android's LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
// The photo punch uploads to the server replacement's TLS endpoint, which runs on the JDK's own TLS
// (it fails under Conscrypt) and is named by a host name the storage SDK takes for no IP address.
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "zh", shadows = ProfileAndUpgradeJobsTest.NumericAddresses.class)
public class AttendanceMoreJobsTest {

    /**
     * A different number from AttendanceJobsTest's, so each class has its own member and company
     * on the server.
     */
    private static final String MOBILE = "13510000001";
    /** The office the company's work location stands at. */
    private static final double LAT = 30.2741, LNG = 120.1551;

    /**
     * Static so the site created in the first logIn survives the per-test instances; null until
     * then.
     */
    private static String siteId;

    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        JobTestSupport.startServer();
        JobTestSupport.registerWithCompany(MOBILE, "王五");
        // Set before any test uploads, and undone in stopServer after the stub stops.
        JobTestSupport.trustStorage();
    }

    @AfterClass
    public static void stopServer() {
        Server.stop();
        JobTestSupport.forgetStorageTrust();
    }

    @Before
    public void logIn() throws Exception {
        // Each test has its own external storage folder, but FileProvider keeps the roots it
        // first read in a static cache (a device has one such folder): start each test afresh.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is a static field, so it is read with a null receiver; clearing it before log-in
        // lets this test's first FileProvider use read the current storage root.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        main = JobTestSupport.logInNow(MOBILE);
        if (siteId == null) {
            String token = JobTestSupport.token(MOBILE);
            DPoint office = new CoordinateConverter(RuntimeEnvironment.getApplication())
                    .from(CoordinateConverter.CoordType.GPS).coord(new DPoint(LAT, LNG)).convert();
            // Every day, 02:00-23:00, unlike AttendanceJobsTest's today-only site, so the tests
            // here do not depend on the weekday.
            siteId = JobTestSupport.post("site/saveSignInsSite", "{\"title\":\"总部\",\"workingDays\":\"周一,周二,周三,周四,周五,周六,周日\","
                    + "\"gotoWork\":\"02:00\",\"afterWork\":\"23:00\",\"address\":\"西湖区文三路1号\",\"latitude\":\""
                    + office.getLatitude() + "\",\"longitude\":\"" + office.getLongitude() + "\",\"isDefault\":1}", token).getString("data");
        }
        // Every test starts at the office; the out-of-range tests move the device before opening
        // the sign screen.
        JobTestSupport.putDeviceAt(LAT, LNG);
    }

    @After
    public void forgetSavedLogin() {
        JobTestSupport.logOut();
    }

    /**
     * Work tab, office grid item "签到" (type 271), then the sign screen once its map shows the
     * device's position (the location SDK may first hand it an earlier test's fix: see
     * AttendanceJobsTest.waitForFix).
     */
    private SignActivity openSign() throws Exception {
        final SignActivity sign = JobTestSupport.openWorkItem(main, 271, SignActivity.class);
        final TextView label = (TextView) sign.findViewById(R.id.tv_sign_location);
        final AMap map = ((MapView) sign.findViewById(R.id.map)).getMap();
        JobTestSupport.waitUntil(() -> {
            // The location SDK passes on one fix per interval (3 s) of the elapsed-time clock.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
            JobTestSupport.putDeviceAt(JobTestSupport.deviceLat, JobTestSupport.deviceLng);
            Location shown = map.getMyLocation();
            // Ready once the punch state is known, the label shows the current-location text and
            // the map's own position is within 0.01 degrees of the device's latitude.
            return sign.canClick && sign.getString(R.string.sign_lable_current_location).equals(label.getText().toString())
                    && shown != null && Math.abs(shown.getLatitude() - JobTestSupport.deviceLat) < 0.01;
        });
        return sign;
    }

    /** Hands the result a finished screen set back to the screen that started it for a result. */
    private static void returnResult(Activity parent, Activity child) {
        // This consumes the intent that openForResult only peeked at, so each openForResult must
        // be matched by exactly one returnResult, in the same order.
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        assertNotNull("no screen started for a result", started);
        assertTrue(child.getClass().getSimpleName() + " still open", child.isFinishing());
        // The result is handed to the parent with the child's own code and data, and the idle call
        // then runs what the parent does in response.
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        JobTestSupport.idle();
    }

    /** The alarm set for SignReceiver, or null. */
    private static org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm signAlarm(android.app.AlarmManager alarms) {
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            // Alarms that carry no PendingIntent are skipped; the first alarm whose saved intent
            // targets SignReceiver is returned.
            Intent i = a.operation == null ? null : shadowOf(a.operation).getSavedIntent();
            if (i != null && i.getComponent() != null
                    && net.quanotec.app.yodoosaas.receiver.SignReceiver.class.getName().equals(i.getComponent().getClassName())) {
                return a;
            }
        }
        return null;
    }

    /** Waits until a screen closes itself, also after a delay it posts (the looper's clock moves on). */
    private static void waitForFinish(final Activity activity) throws Exception {
        JobTestSupport.waitUntil(() -> {
            // Running the main looper forward 500 ms on each poll lets a delayed finish() posted
            // by the screen come due.
            org.robolectric.shadows.ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            return activity.isFinishing();
        });
    }

    /** Opens a screen for a result through a click, without taking its intent from the queue. */
    private static <T extends Activity> T openForResult(Activity from, Class<T> type, View button) {
        JobTestSupport.tap(button);
        // Peeking leaves the intent queued for returnResult to consume later.
        ShadowActivity.IntentForResult started = shadowOf(from).peekNextStartedActivityForResult();
        assertNotNull(type.getSimpleName() + " not started", started);
        return JobTestSupport.start(type, started.intent);
    }

    /** Sets the time picker laid over the screen to hour:minute and confirms it. */
    private static void pickTime(Activity activity, int hour, int minute) {
        JobTestSupport.idle();
        List<View> all = new ArrayList<>();
        // Walks the whole window, so the picker laid over the screen is found without knowing its
        // ids.
        collect(activity.getWindow().getDecorView(), all);
        List<WheelView> wheels = new ArrayList<>();
        View ok = null;
        for (View v : all) {
            if (v instanceof WheelView) wheels.add((WheelView) v);
            // Matches the confirm button by its text; if several views show that text, the last
            // one found wins.
            if (v instanceof TextView && activity.getString(android.R.string.ok).equals(((TextView) v).getText().toString())) ok = v;
        }
        // The fourth and fifth wheels in tree order are taken as hour and minute. The item index
        // is the value itself: picking 9 and 0 is stored as "09:00".
        turn(wheels.get(3), hour);
        turn(wheels.get(4), minute);
        JobTestSupport.tap(ok);
    }

    /** Turns a wheel the user sees to that item. */
    private static void turn(WheelView wheel, int item) {
        JobTestSupport.shown(wheel);
        wheel.setCurrentItem(item);
    }

    /**
     * Pre-order, depth first: a parent comes before its children, so wheel order follows the
     * layout.
     */
    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The list position of the shown row whose location name is the given title, or -1. */
    private static int rowOf(ListView list, String title) {
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Only rows that are laid out are searched; the child index is offset by the first visible
        // position to give the adapter position.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.tv_location);
            if (t != null && title.equals(t.getText().toString())) return list.getFirstVisiblePosition() + i;
        }
        return -1;
    }

    /** The time the reminder list's first row shows. */
    private static String shownTime(ListView list) {
        JobTestSupport.idle();
        // Reads the first laid-out row, which must exist, so at least one reminder must be listed.
        return ((TextView) list.getChildAt(0).findViewById(R.id.tv_sign_remark_time)).getText().toString();
    }

    /** Taps the view of that id in the dialog that shows now, once it is laid out. */
    private static void tapInDialog(int id) {
        JobTestSupport.idle();
        JobTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(id));
    }

    /** An admin adds a work location, edits it and deletes it. */
    @Test
    public void manageWorkLocations() throws Exception {
        SignActivity sign = openSign();
        SignSettingActivity settings = JobTestSupport.open(sign, SignSettingActivity.class, sign.getRightImageButton());
        SignWorkLocationActivity sites = JobTestSupport.open(settings, SignWorkLocationActivity.class,
                settings.findViewById(R.id.rl_sign_work_time_location));
        ListView list = (ListView) sites.findViewById(R.id.lv_work_location);
        // Only the class's shared site is listed at the start.
        JobTestSupport.waitUntil(() -> list.getAdapter().getCount() == 1);

        // Add: name, a point on the map at the device's position, the days and the hours.
        SignAddWorkLocationActivity add = openForResult(sites, SignAddWorkLocationActivity.class, sites.getRightButton());
        JobTestSupport.type(add, R.id.et_work_location_name, "分部");
        // Saved with the place still unset, the form asks for it.
        JobTestSupport.tap(add.getRightButton());
        assertEquals(add.getString(R.string.sign_lable_not_set_working_location),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!add.isFinishing());
        final SignAddLocationMapActivity map = openForResult(add, SignAddLocationMapActivity.class,
                add.findViewById(R.id.rl_sign_set_work_location));
        // The confirm is tapped again with a fresh fix on each poll until the map screen accepts a
        // position and closes.
        JobTestSupport.waitUntil(() -> {
            JobTestSupport.putDeviceAt(JobTestSupport.deviceLat, JobTestSupport.deviceLng);
            JobTestSupport.tap(map.getRightButton());
            return map.isFinishing();
        });
        returnResult(add, map);
        SignAddWorkDayActivity days = openForResult(add, SignAddWorkDayActivity.class, add.findViewById(R.id.rl_work_day));
        JobTestSupport.tap(days, R.id.rl_zhouyi);
        JobTestSupport.tap(days, R.id.rl_3);
        JobTestSupport.tap(days.getRightButton());
        returnResult(add, days);
        // The chosen days travel as a comma-joined string on the view's tag, in week order, Monday
        // first.
        assertEquals("周一,周三", ((TextView) add.findViewById(R.id.tv_work_days)).getTag());
        JobTestSupport.tap(add, R.id.rl_add_work_time);
        pickTime(add, 9, 0);
        JobTestSupport.tap(add, R.id.rl_out_work_time);
        pickTime(add, 18, 30);
        JobTestSupport.tap(add.getRightButton());
        JobTestSupport.waitUntil(add::isFinishing);
        JSONObject stored = JobTestSupport.record("sites", "title", "分部");
        assertEquals("周一,周三", stored.getString("workingDays"));
        assertEquals("09:00", stored.getString("gotoWork"));
        assertEquals("18:30", stored.getString("afterWork"));
        assertEquals(LAT, stored.getDouble("latitude"), 0.01);
        returnResult(sites, add);
        JobTestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);

        // Edit: open it from the list, rename it and save.
        JobTestSupport.tapRow(list, rowOf(list, "分部"));
        final SignCheckWorkLocationActivity check = JobTestSupport.start(SignCheckWorkLocationActivity.class,
                shadowOf(sites).peekNextStartedActivityForResult().intent);
        assertEquals("18:30", ((TextView) check.findViewById(R.id.tv_have_setting_out_work_time)).getText().toString());
        JobTestSupport.type(check, R.id.et_work_location_name, "分部二");
        JobTestSupport.tap(check.getRightButton());
        JobTestSupport.waitUntil(check::isFinishing);
        // The id is unchanged after the rename, so the save edited the stored site rather than
        // adding a new one.
        assertEquals(stored.getString("id"), JobTestSupport.record("sites", "title", "分部二").getString("id"));
        returnResult(sites, check);
        JobTestSupport.waitUntil(() -> rowOf(list, "分部二") >= 0);

        // Delete: open it again, delete and confirm.
        JobTestSupport.tapRow(list, rowOf(list, "分部二"));
        final SignCheckWorkLocationActivity deleted = JobTestSupport.start(SignCheckWorkLocationActivity.class,
                shadowOf(sites).peekNextStartedActivityForResult().intent);
        JobTestSupport.tap(deleted, R.id.bt_hava_setting_delect);
        tapInDialog(R.id.btn_ios_dialog_positive);
        // The delete screen may close only after a posted delay, hence the looper-advancing wait.
        waitForFinish(deleted);
        returnResult(sites, deleted);
        JobTestSupport.waitUntil(() -> list.getAdapter().getCount() == 1);
        // The record is gone from the server, not just from the list.
        assertNull(JobTestSupport.record("sites", "title", "分部二"));
    }

    /**
     * Out of range the photo punch opens and asks the camera to write through the app's
     * FileProvider; the stamped photo goes up through the upload policy to the storage endpoint and
     * the punch goes to the server with it.
     */
    @Test
    public void photoPunchOutOfRange() throws Exception {
        // Granted up front, so the screens go straight to the camera without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        JobTestSupport.putDeviceAt(LAT + 0.05, LNG);
        SignActivity sign = openSign();
        JobTestSupport.tap(sign, R.id.tv_card_sign);
        tapInDialog(R.id.bt_sure);
        JobTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_ios_dialog_positive) != null);
        tapInDialog(R.id.btn_ios_dialog_positive);
        // Built from the peeked intent, since SignActivity started it for a result.
        final SignCardActivity card = JobTestSupport.start(SignCardActivity.class, shadowOf(sign).peekNextStartedActivityForResult().intent);
        // The camera is asked to write its photo through the app's FileProvider.
        Intent camera = shadowOf(card).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The camera is given a content uri from the app's own FileProvider, not a file path.
        assertEquals("content", out.getScheme());
        assertEquals(card.getPackageName() + ".fileprovider", out.getAuthority());

        // The camera writes a photo to the file behind that uri (under the external storage root)
        // and returns no data.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(Environment.getExternalStorageDirectory(), out.getLastPathSegment()));
        // With EXTRA_OUTPUT set, the camera's result carries no data; the screen must read the
        // photo from the file it named.
        shadowOf(card).receiveResult(camera, Activity.RESULT_OK, null);
        JobTestSupport.waitUntil(() -> {
            // Waits until the stub holds a sign-photo upload marked as uploaded.
            JSONObject upload = JobTestSupport.record("uploads", "bizCode", "sign");
            return upload != null && upload.getBoolean("uploaded");
        });
        JSONObject upload = JobTestSupport.record("uploads", "bizCode", "sign");
        // The uploaded entry reaches the screen on the main thread before it can be sent.
        JobTestSupport.idle();
        JobTestSupport.tap(card, R.id.bt_sign_card_submit);
        JobTestSupport.waitUntil(() -> photoPunch() != null);
        JSONObject stored = photoPunch();
        assertEquals(siteId, stored.getString("siteId"));
        // The punch refers to the very url the upload step stored.
        assertEquals(upload.getString("url"), stored.getJSONArray("picList").getJSONObject(0).getString("url"));
        assertEquals(LAT + 0.05, stored.getDouble("latitude"), 0.01);
    }

    /** The url of a sign photo uploaded since the server held the earlier uploads, or null. */
    private static String newPhoto(String earlier) throws Exception {
        // earlier is the raw JSON text of the uploads list, so a url already in that text counts
        // as old.
        JSONArray all = new JSONArray(Server.records("uploads"));
        for (int i = 0; i < all.length(); i++) {
            JSONObject u = all.getJSONObject(i);
            // Only finished sign uploads count; the first new one found is returned.
            if ("sign".equals(u.optString("bizCode")) && u.optBoolean("uploaded") && !earlier.contains(u.getString("url"))) {
                return u.getString("url");
            }
        }
        return null;
    }

    /** The punch the server holds with a photo, or null. */
    private static JSONObject photoPunch() throws Exception {
        JSONArray all = new JSONArray(Server.records("signins"));
        for (int i = 0; i < all.length(); i++) {
            // The first stored punch with a non-empty picture list is returned.
            JSONArray pictures = all.getJSONObject(i).optJSONArray("picList");
            if (pictures != null && pictures.length() > 0) return all.getJSONObject(i);
        }
        return null;
    }

    /**
     * A field sign-in away from the office, with a photo the camera writes through the
     * app's FileProvider and a remark, goes to the server as type 2 with the uploaded photo.
     */
    @Test
    public void fieldSignIn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        JobTestSupport.putDeviceAt(LAT + 0.05, LNG);
        SignActivity sign = openSign();
        SignOutSideActivity outside = openForResult(sign, SignOutSideActivity.class, sign.findViewById(R.id.tv_outside_sign));
        JobTestSupport.tap(outside, R.id.iv_tack_Photo);
        Intent camera = shadowOf(outside).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals(outside.getPackageName() + ".fileprovider", out.getAuthority());
        // The camera writes its photo to the file behind that uri and returns no data.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(Environment.getExternalStorageDirectory(), out.getLastPathSegment()));
        // Snapshot taken before the camera result, so this test's upload can be told from any made
        // by an earlier test.
        String earlier = Server.records("uploads");
        shadowOf(outside).receiveResult(camera, Activity.RESULT_OK, null);
        JobTestSupport.waitUntil(() -> newPhoto(earlier) != null);
        String photo = newPhoto(earlier);
        JobTestSupport.idle();
        JobTestSupport.type(outside, R.id.tv_outside_add_remark, "拜访客户");
        JobTestSupport.tap(outside, R.id.bt_outside_submit);
        JobTestSupport.waitUntil(() -> JobTestSupport.record("signins", "remark", "拜访客户") != null);
        JSONObject stored = JobTestSupport.record("signins", "remark", "拜访客户");
        assertEquals(LAT + 0.05, stored.getDouble("latitude"), 0.01);
        // The field sign-in is stored as type 2, and its latitude is the device's, about 5.5 km
        // from the office.
        assertEquals(2, stored.getInt("type"));
        assertEquals(photo, stored.getJSONArray("picList").getJSONObject(0).getString("url"));
        // The field screen closes itself after the submit, possibly after a delay.
        waitForFinish(outside);
    }

    /** The day's punches as a list (MySignActivity) and on the map (MySignMapActivity). */
    @Test
    public void myRecordsListAndMap() throws Exception {
        // The day's punch, made at the office on the sign screen.
        SignActivity sign = openSign();
        // The count before the punch; both the wait and the lookup of the new record rely on it.
        int before = new JSONArray(Server.records("signins")).length();
        JobTestSupport.tap(sign, R.id.tv_card_sign);
        JobTestSupport.idle();
        JobTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure));
        JobTestSupport.waitUntil(() -> new JSONArray(Server.records("signins")).length() > before);
        SignWatchRemarkActivity watch = JobTestSupport.open(sign, SignWatchRemarkActivity.class, sign.findViewById(R.id.iv_sign_record));
        final MySignActivity mine = JobTestSupport.open(watch, MySignActivity.class, watch.findViewById(R.id.btn_select_self_sign));
        final ListView list = (ListView) mine.findViewById(R.id.lv);
        JobTestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 1);
        // The day's last row is that punch, at its time.
        String at = new JSONArray(Server.records("signins")).getJSONObject(before).getString("time").substring(11, 16);
        // The adapter builds the last row directly, so it is checked even if it is off screen.
        View last = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(at, ((TextView) last.findViewById(R.id.tv_time)).getText().toString().trim());
        android.graphics.Rect seen = new android.graphics.Rect();
        // The calendar must be on screen and more than 100 pixels tall.
        assertTrue("the calendar is off screen", mine.findViewById(R.id.cv).getGlobalVisibleRect(seen) && seen.height() > 100);
        final MySignMapActivity map = JobTestSupport.open(mine, MySignMapActivity.class, mine.getRightImageButton());
        final android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) map.findViewById(R.id.viewPager);
        // The map has one page per punch in the list.
        JobTestSupport.waitUntil(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == list.getAdapter().getCount());
    }

    /** A reminder for today raises the alarm, whose notification opens the sign screen; a reboot sets it again. */
    @Test
    public void remindersRaiseNotificationAndSurviveReboot() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.app.AlarmManager alarms = (android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        SignActivity sign = openSign();
        SignSettingActivity settings = JobTestSupport.open(sign, SignSettingActivity.class, sign.getRightImageButton());
        SignRemarkActivity remarks = JobTestSupport.open(settings, SignRemarkActivity.class, settings.findViewById(R.id.rl_sign_watch_signed_people));
        SignCreateRemind create = openForResult(remarks, SignCreateRemind.class, remarks.getRightButton());
        turn((WheelView) create.findViewById(R.id.hour), 23);
        turn((WheelView) create.findViewById(R.id.min), 59);
        SignAddWorkDayActivity days = openForResult(create, SignAddWorkDayActivity.class, create.findViewById(R.id.sign_remark_repeat));
        int[] rows = {R.id.rl_7, R.id.rl_zhouyi, R.id.rl_zhouer, R.id.rl_3, R.id.rl_4, R.id.rl_5, R.id.rl_6};
        // Indexed by Calendar.DAY_OF_WEEK - 1, Sunday first: on a Monday (2) this taps rl_zhouyi,
        // so the reminder repeats today.
        JobTestSupport.tap(days, rows[java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) - 1]);
        JobTestSupport.tap(days.getRightButton());
        returnResult(create, days);
        JobTestSupport.tap(create.getRightButton());
        returnResult(remarks, create);
        ListView list = (ListView) remarks.findViewById(R.id.smlv_sign_remark_have_list);
        assertEquals("23:59", shownTime(list));
        // Read before the edit, so the move can be measured.
        long first = signAlarm(alarms).triggerAtTime;

        // Edited to a minute earlier, the reminder's alarm is set again for the new time.
        JobTestSupport.tapRow(list, 0);
        SignCreateRemind edit = JobTestSupport.start(SignCreateRemind.class,
                shadowOf(remarks).peekNextStartedActivityForResult().intent);
        turn((WheelView) edit.findViewById(R.id.min), 58);
        JobTestSupport.tap(edit.getRightButton());
        returnResult(remarks, edit);
        assertEquals("23:58", shownTime(list));
        long moved = first - signAlarm(alarms).triggerAtTime;
        // Moving from 23:59 to 23:58 must bring the trigger 60 000 ms earlier, allowing up to one
        // second of drift.
        assertTrue("alarm moved by " + moved + " ms", Math.abs(moved - 60000L) < 1000);

        // The alarm goes off: its broadcast reaches SignReceiver, which posts the notification.
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = signAlarm(alarms);
        assertNotNull("no alarm set", alarm);
        // Firing runs the alarm's PendingIntent, so the broadcast reaches SignReceiver.
        shadowOf(alarms).fireAlarm(alarm);
        JobTestSupport.idle();
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification shown = shadowOf(nm).getNotification(1);
        assertNotNull("no notification", shown);
        // The notification's content intent must lead to the sign screen.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SignActivity.class.getName(), open.getComponent().getClassName());

        // A reboot loses the alarm; the boot broadcast starts SignService, which sets it again.
        alarms.cancel(alarm.operation);
        assertNull(signAlarm(alarms));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        JobTestSupport.idle();
        Intent service = shadowOf(app).getNextStartedService();
        while (service != null && !net.quanotec.app.yodoosaas.service.SignService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService(); // the location client's own service comes first
        }
        assertNotNull("SignService not started", service);
        assertEquals(net.quanotec.app.yodoosaas.service.SignService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services, so SignService is built and run by hand with
        // flags 0 and start id 1; its startCommand must set the alarm again.
        org.robolectric.Robolectric.buildService(net.quanotec.app.yodoosaas.service.SignService.class, service).create().startCommand(0, 1);
        assertNotNull("alarm not set again after reboot", signAlarm(alarms));
    }
}
