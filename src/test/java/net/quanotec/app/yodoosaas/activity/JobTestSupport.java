package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cyvelix.internet.NewSDKInterface;
import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.AppSession;
import net.quanotec.app.yodoosaas.util.PhoneUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.Server;

/**
 * What the job tests share: the server replacement started in-process, accounts made through its
 * HTTP API, the log-in through the app's own start screens, and waiting for the app's async calls.
 */
final class JobTestSupport {

    static final String PASSWORD = "secret1";

    private JobTestSupport() {
    }

    /** Starts the server replacement on a free port and points the app at it. */
    static String startServer() throws Exception {
        String base = Server.start(0);
        System.setProperty("yodoo.server.url", base);
        // The help centre, which each log-in sets up, is served by the same server.
        System.setProperty(NewSDKInterface.HELP_URL_PROPERTY, base);
        return base;
    }

    /** Registers an account with PASSWORD; returns its user id. */
    static long register(String mobile) throws Exception {
        post("registers/codes", "{\"mobile\":\"" + mobile + "\"}", null);
        return post("registers/users", "{\"mobile\":\"" + mobile + "\",\"password\":\"" + PASSWORD + "\"}", null)
                .getJSONObject("data").getLong("id");
    }

    /** Registers an account that owns a new company; returns its user id. */
    static long registerWithCompany(String mobile, String nickname) throws Exception {
        long id = register(mobile);
        post("registers/registOrganisation",
                "{\"orgName\":\"测试公司\",\"nickname\":\"" + nickname + "\",\"userId\":" + id + "}", null);
        return id;
    }

    /** The session token the server gives the account. */
    static String token(String mobile) throws Exception {
        return post("token", "{\"mobile\":\"" + mobile + "\",\"password\":\"" + PASSWORD + "\"}", null)
                .getJSONObject("data").getString("token");
    }

    /** Posts JSON to the server replacement (with the token header when given); asserts success. */
    static JSONObject post(String path, String json, String token) throws Exception {
        JSONObject answer = call(path, json, token);
        assertEquals(path + ": " + answer, 200, answer.optInt("statusCode"));
        return answer;
    }

    /** Posts JSON to the server replacement and returns its answer, whatever its code. */
    static JSONObject call(String path, String json, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Server.baseUrl() + "/api/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("token", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        try (java.util.Scanner s = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.hasNext() ? s.next() : "{}");
        }
    }

    /** The first record of a kind the server holds whose field has the value, or null. */
    static JSONObject record(String kind, String field, String value) throws Exception {
        JSONArray all = new JSONArray(Server.records(kind));
        for (int i = 0; i < all.length(); i++) {
            if (value.equals(all.getJSONObject(i).optString(field))) return all.getJSONObject(i);
        }
        return null;
    }

    /** The splash, past the first-run guide, hands on to the login screen. */
    static LoginActivity openLogin() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("firstStart", Context.MODE_PRIVATE).edit()
                .putInt("version", PhoneUtils.getVersionCode(app)).commit();
        // Screens an earlier step started (and a test answered for) are no longer waited for.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().get();
        // The login screen cancels every request still running (an earlier screen's); let them end.
        idle();
        return login;
    }

    /** Logs in through the login screen; returns the screen it opens. */
    static Intent submitLogin(String mobile, String password) {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.username)).setText(mobile);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        Intent next = waitForStart(login);
        if (next == null) {
            // A request an earlier test's screen cancels (cancelAllRequests) can take the log-in down.
            login.findViewById(R.id.btn_login).performClick();
            next = waitForStart(login);
        }
        assertNotNull("login opened no screen", next);
        return next;
    }

    /** Logs in from the start and opens the main screen. */
    static MainActivity logIn(String mobile) {
        Intent next = submitLogin(mobile, PASSWORD);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        mainScreens.add(controller);
        idle();
        return controller.get();
    }

    /** Main screens logged in with, closed at log-out so their chat listeners go with them. */
    private static final List<ActivityController<MainActivity>> mainScreens = new ArrayList<>();

    /**
     * The app keeps its session in a static controller and the chat stand-in its listeners; each
     * job ends logged out with its main screens closed.
     */
    static void logOut() {
        for (ActivityController<MainActivity> controller : mainScreens) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        mainScreens.clear();
        AppSession.getInstance().setCurrentUser(null);
        AppSession.getInstance().setPassword(null);
    }

    /** Clicks a view and builds the screen it starts, which must be of the given type. */
    static <T extends Activity> T open(Activity from, Class<T> type, View button) {
        button.performClick();
        Intent next = waitForStart(from);
        assertNotNull(type.getSimpleName() + " not started", next);
        return start(type, next);
    }

    /** Builds the screen an intent starts, which must be of the given type. */
    static <T extends Activity> T start(Class<T> type, Intent next) {
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            sleep();
        }
    }

    static void waitUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            sleep();
        }
    }

    static Intent waitForStart(Activity activity) {
        long end = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) return intent;
            sleep();
        }
        return null;
    }

    static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
