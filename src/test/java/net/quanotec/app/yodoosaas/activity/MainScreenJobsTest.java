package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.AppSession;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.controller.AppController;
import net.quanotec.app.yodoosaas.fragment.ContactFragment;
import net.quanotec.app.yodoosaas.fragment.MessageFragment;
import net.quanotec.app.yodoosaas.fragment.MyFragment;
import net.quanotec.app.yodoosaas.fragment.WorkFragment;
import net.quanotec.app.yodoosaas.model.NotifySettings;
import net.quanotec.app.yodoosaas.util.PhoneUtils;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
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

    /** The app keeps its session in a static controller; each job ends logged out. */
    @After
    public void forgetSavedLogin() {
        AppSession.getInstance().setCurrentUser(null);
        AppSession.getInstance().setPassword(null);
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

    @Test
    public void settingsFromMyTabClearCacheAndOpenNotifications() {
        MySettingActivity setting = open(MySettingActivity.class, openMyTab().findViewById(R.id.btn_setting));
        setting.findViewById(R.id.btn_clean_caches).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ios_dialog_positive).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (!"清除缓存成功".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            idle();
        }
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
        NewsNotifyActivity notify = open(setting, NewsNotifyActivity.class, setting.findViewById(R.id.btn_news_notify));
        NotifySettings settings = AppController.getInstance().getNotifySettings();
        boolean tone = settings.isToneEnabled();
        notify.findViewById(R.id.rl_message_tone).performClick();
        assertEquals(!tone, settings.isToneEnabled());
    }

    @Test
    public void feedbackFromMyTabIsStoredByTheServer() throws Exception {
        FeedbackActivity feedback = open(FeedbackActivity.class, openMyTab().findViewById(R.id.btn_feedback));
        assertEquals(MOBILE, ((EditText) feedback.findViewById(R.id.et_phone)).getText().toString());
        ((EditText) feedback.findViewById(R.id.et_email)).setText("zhang@example.com");
        ((EditText) feedback.findViewById(R.id.et_content)).setText("报销单希望能批量提交");
        feedback.findViewById(R.id.btn_submit).performClick();
        long end = System.currentTimeMillis() + 20000;
        while (!feedback.isFinishing() && System.currentTimeMillis() < end) {
            idle();
        }
        assertTrue(ShadowToast.getTextOfLatestToast(), feedback.isFinishing());
        JSONArray stored = new JSONArray(Server.records("feedbacks"));
        JSONObject last = stored.getJSONObject(stored.length() - 1);
        assertEquals("报销单希望能批量提交", last.getString("feedback"));
        assertEquals("zhang@example.com", last.getString("email"));
        assertEquals(MOBILE, last.getString("mobile"));
    }

    @Test
    public void logoutFromMyTabEndsTheSessionAndOpensLogin() throws Exception {
        String token = YodooApplication.getInstance().getSessionId();
        assertEquals(200, postWithToken("users/queryUserInfo", token).optInt("statusCode"));
        openMyTab().findViewById(R.id.btn_logout).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ios_dialog_positive).performClick();
        Intent next = waitForStart(main);
        assertNotNull("logout opened no screen", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        long end = System.currentTimeMillis() + 10000;
        while (postWithToken("users/queryUserInfo", token).optInt("statusCode") == 200 && System.currentTimeMillis() < end) {
            sleep();
        }
        assertTrue(postWithToken("users/queryUserInfo", token).optInt("statusCode") != 200);
    }

    private View openMyTab() {
        main.findViewById(R.id.btn_find).performClick();
        idle();
        assertTrue(shown() instanceof MyFragment);
        return shown().getView();
    }

    private <T extends Activity> T open(Class<T> type, View button) {
        return open(main, type, button);
    }

    private static <T extends Activity> T open(Activity from, Class<T> type, View button) {
        button.performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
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

    private static JSONObject postWithToken(String path, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Server.baseUrl() + "/api/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("token", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write("{}".getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.hasNext() ? s.next() : "{}");
        }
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
