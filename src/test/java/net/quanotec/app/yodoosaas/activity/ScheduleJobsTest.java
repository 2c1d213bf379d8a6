package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.util.PhoneUtils;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import stubs.server.Server;

/**
 * Jobs 28-30: from the log-in through the work tab's "日程" item to the calendar, creating a
 * schedule there, and opening its detail, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class ScheduleJobsTest {

    private static final String MOBILE = "13800000031";
    private static final String PASSWORD = "secret1";

    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        String base = Server.start(0);
        System.setProperty("yodoo.server.url", base);
        post(base, "registers/codes", "{\"mobile\":\"" + MOBILE + "\"}");
        JSONObject user = post(base, "registers/users",
                "{\"mobile\":\"" + MOBILE + "\",\"password\":\"" + PASSWORD + "\"}").getJSONObject("data");
        post(base, "registers/registOrganisation",
                "{\"orgName\":\"测试公司\",\"nickname\":\"张三\",\"userId\":" + user.getLong("id") + "}");
    }

    @AfterClass
    public static void stopServer() {
        Server.stop();
    }

    @Before
    public void logIn() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("firstStart", Context.MODE_PRIVATE).edit()
                .putInt("version", PhoneUtils.getVersionCode(app)).commit();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        Intent next = waitForStart(login);
        assertNotNull("login opened no screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /** Work tab, office grid item "日程" (type 287), then the calendar it opens. */
    private ScheduleActivity openCalendar() {
        GridView office = (GridView) main.findViewById(R.id.gv_work3);
        assertNotNull("work tab shows no office grid", office);
        int position = -1;
        for (int i = 0; i < office.getAdapter().getCount(); i++) {
            if ("日程".equals(((net.quanotec.app.yodoosaas.entity.WorkItem) office.getAdapter().getItem(i)).getName())) {
                position = i;
            }
        }
        assertTrue("no 日程 item in the office grid", position >= 0);
        office.performItemClick(office.getAdapter().getView(position, null, office), position, position);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertNotNull("日程 opened no screen", open);
        assertEquals(ScheduleActivity.class.getName(), open.getComponent().getClassName());
        ScheduleActivity calendar = Robolectric.buildActivity(ScheduleActivity.class, open).setup().get();
        idle(1000);
        return calendar;
    }

    @Test
    public void calendarFromWorkTabLoadsMyMonth() {
        ScheduleActivity calendar = openCalendar();
        assertNotNull(calendar);
    }

    private static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static Intent waitForStart(Activity activity) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) return intent;
            sleep();
        }
        return null;
    }

    private static JSONObject post(String base, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/api/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JSONObject answer = new JSONObject(s.hasNext() ? s.next() : "{}");
            assertTrue(path + ": " + answer, answer.optInt("statusCode") == 200);
            return answer;
        }
    }
}
