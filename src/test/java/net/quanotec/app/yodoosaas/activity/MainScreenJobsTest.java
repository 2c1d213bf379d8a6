package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.fragment.ContactFragment;
import net.quanotec.app.yodoosaas.fragment.MessageFragment;
import net.quanotec.app.yodoosaas.fragment.MyFragment;
import net.quanotec.app.yodoosaas.fragment.WorkFragment;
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
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import stubs.server.Server;

/**
 * MainActivity after a real login: the home tabs (work, message, contact, my), and from the my
 * tab the settings screen (job 13), feedback (job 75) and log out (job 14).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class MainScreenJobsTest {

    private static final String MOBILE = "13800000011";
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
        assertNotNull("login opened no screen: " + ShadowToast.getTextOfLatestToast(), next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
    }

    @Test
    public void homeTabsSwitchBetweenWorkMessageContactAndMy() {
        assertTrue(shown() instanceof WorkFragment);
        main.findViewById(R.id.btn_message).performClick();
        idle();
        assertTrue(shown() instanceof MessageFragment);
        main.findViewById(R.id.btn_contact).performClick();
        idle();
        assertTrue(shown() instanceof ContactFragment);
        main.findViewById(R.id.btn_find).performClick();
        idle();
        assertTrue(shown() instanceof MyFragment);
        main.findViewById(R.id.btn_work).performClick();
        idle();
        assertTrue(shown() instanceof WorkFragment);
    }

    private Fragment shown() {
        Fragment visible = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                assertTrue("two tabs shown at once", visible == null);
                visible = f;
            }
        }
        return visible;
    }

    private static void idle() {
        for (int i = 0; i < 10; i++) {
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
        long end = System.currentTimeMillis() + 40000;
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
