package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.AppSession;
import net.quanotec.app.yodoosaas.util.PhoneUtils;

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
 * Jobs 1 and 2: from the launcher through the guide to log in, and log in against the server
 * replacement, with its error branches (wrong password, an account without a company).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class StartAndLoginTest {

    private static final String MOBILE = "13800000001";
    private static final String PASSWORD = "secret1";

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

    /** The app keeps its session in a static controller; each job starts and ends logged out. */
    @Before
    @After
    public void forgetSavedLogin() {
        AppSession.getInstance().setCurrentUser(null);
        AppSession.getInstance().setPassword(null);
    }

    @Test
    public void firstStartShowsGuideWhoseLoginButtonOpensLogin() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        guide.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginWithRegisteredPasswordOpensMainScreen() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("firstStart", Context.MODE_PRIVATE).edit()
                .putInt("version", PhoneUtils.getVersionCode(app)).commit();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();

        Intent main = waitForStart(login);
        assertNotNull("login opened no screen", main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.username)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();

        long end = System.currentTimeMillis() + 40000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            sleep();
        }
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("密码错误"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void accountWithoutCompanyGoesOnToCreateOrJoinOne() throws Exception {
        String mobile = "13800000002";
        post(Server.baseUrl(), "registers/codes", "{\"mobile\":\"" + mobile + "\"}");
        post(Server.baseUrl(), "registers/users", "{\"mobile\":\"" + mobile + "\",\"password\":\"" + PASSWORD + "\"}");
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.username)).setText(mobile);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();

        Intent next = waitForStart(login);
        assertNotNull("login opened no screen", next);
        assertEquals(CreateJoinCompanyActivity.class.getName(), next.getComponent().getClassName());
    }

    private static LoginActivity openLogin() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("firstStart", Context.MODE_PRIVATE).edit()
                .putInt("version", PhoneUtils.getVersionCode(app)).commit();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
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
