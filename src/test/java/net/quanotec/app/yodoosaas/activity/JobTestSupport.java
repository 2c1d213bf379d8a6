package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyvelix.internet.NewSDKInterface;
import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.AppSession;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.entity.WorkItem;
import net.quanotec.app.yodoosaas.fragment.MyFragment;
import net.quanotec.app.yodoosaas.util.PhoneUtils;
import net.quanotec.app.yodoosaas.util.PreferenceHelper;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;
import net.quanotec.app.yodoosaas.view.MaskDialog;
import net.quanotec.app.yodoosaas.view.Progress;
import net.quanotec.app.yodoosaas.view.SelectListMenu;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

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

    /** The default host name check, put back by forgetStorageTrust. */
    private static HostnameVerifier hostnames;

    /** The device trusts the storage endpoint's certificate (for localhost). */
    static void trustStorage() throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("oss", Server.ossCertificate());
        File store = File.createTempFile("oss-trust", ".p12");
        store.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(store)) {
            trust.store(out, "trust1".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "trust1");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        hostnames = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> "localhost".equals(host));
    }

    /** Undoes trustStorage. */
    static void forgetStorageTrust() {
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
        HttpsURLConnection.setDefaultHostnameVerifier(hostnames);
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

    /** Registers an account that joins a company through its invitation code; returns its user id. */
    static long join(String mobile, String nickname, String code) throws Exception {
        long id = register(mobile);
        post("registers/userRegistOrganisation",
                "{\"invitationPath\":\"" + code + "\",\"userId\":" + id + ",\"nickname\":\"" + nickname + "\"}", null);
        return id;
    }

    /** The id of the account's company. */
    static long orgId(String mobile) throws Exception {
        return record("users", "mobile", mobile).getLong("orgId");
    }

    /** A group the creator makes on the app's server (which makes it on the chat service too). */
    static JSONObject makeGroup(String creator, String name, long... members) throws Exception {
        String users = Arrays.toString(members).replaceAll("[\\[\\] ]", "");
        return post("chatgroups/createGroup", "{\"groupName\":\"" + name + "\",\"users\":\"" + users + "\"}",
                token(creator)).getJSONObject("data");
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
        type(login, R.id.username, mobile);
        type(login, R.id.password, password);
        tap(login, R.id.btn_login);
        Intent next = waitForStart(login);
        if (next == null) {
            // A request an earlier test's screen cancels (cancelAllRequests) can take the log-in down.
            tap(login, R.id.btn_login);
            next = waitForStart(login);
        }
        assertNotNull("login opened no screen", next);
        return next;
    }

    /** Logs in from the start, opens the main screen and closes its first-run guide mask as a user does. */
    static MainActivity logIn(String mobile) {
        MainActivity main = openMain(submitLogin(mobile, PASSWORD));
        closeMask();
        return main;
    }

    /** A new user's main screen shows the guide mask first: 我知道了 closes it, as the user does. */
    static void closeMask() {
        Dialog mask = mask();
        if (mask != null) {
            tap(mask.findViewById(R.id.btn_mask_cancel));
        }
    }

    /** The main screen's first-run guide mask while it shows, else null. */
    static Dialog mask() {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof MaskDialog && shown.isShowing()) return shown;
        }
        return null;
    }

    /** Opens the main screen the log-in started. */
    static MainActivity openMain(Intent next) {
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        mainScreens.add(controller);
        idle();
        return controller.get();
    }

    /** Sets the device's clock to the real time, then logs in from the start. */
    static MainActivity logInNow(String mobile) {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        return logIn(mobile);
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
        // The next job runs on a new install: the app's preferences helper held this one's preferences.
        ReflectionHelpers.setStaticField(PreferenceHelper.class, "instance", null);
    }

    /**
     * Taps a view as a user can: brought on screen as scrolling would, then refused unless it is
     * shown, lies inside its window with a non-empty size and takes the tap (a click listener, or a
     * row of a list with an item listener).
     */
    static void tap(View v) {
        shown(v);
        ViewParent p = v.getParent();
        boolean row = p instanceof AdapterView && ((AdapterView<?>) p).getOnItemClickListener() != null;
        assertTrue(name(v) + " takes no tap", v.hasOnClickListeners() || row || handlesItsTap(v));
        assertTrue(name(v) + " is disabled", v.isEnabled());
        if (!v.hasOnClickListeners() && row) {
            AdapterView<?> list = (AdapterView<?>) p;
            int at = list.getPositionForView(v);
            assertTrue("row " + at + " is not enabled", !(list.getAdapter() instanceof ListAdapter)
                    || ((ListAdapter) list.getAdapter()).isEnabled(at));
            list.performItemClick(v, at, list.getItemIdAtPosition(at));
        } else {
            v.performClick();
        }
    }

    /** A clickable view whose own class answers the tap (a tab, a check box). */
    private static boolean handlesItsTap(View v) {
        try {
            return v.isClickable() && v.getClass().getMethod("performClick").getDeclaringClass() != View.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /** Taps the tab at that position of the screen's tab bar (R.id.tablayout). */
    static void tapTab(Activity screen, int position) {
        tap(((ViewGroup) ((ViewGroup) screen.findViewById(R.id.tablayout)).getChildAt(0)).getChildAt(position));
        idle();
    }

    /** Taps the view of that id on the screen. */
    static void tap(Activity screen, int id) {
        View v = screen.findViewById(id);
        assertNotNull("no view " + id, v);
        tap(v);
    }

    /** Types into a text field as a user can: it must be shown, inside its window and sized. */
    static void type(View field, String text) {
        shown(field);
        assertTrue(name(field) + " is not a text field", field instanceof EditText && field.isEnabled());
        ((EditText) field).setText(text);
    }

    /** Types into the text field of that id on the screen. */
    static void type(Activity screen, int id, String text) {
        type(screen.findViewById(id), text);
    }

    /** Scrolls the list to the row at that position and taps it as a user can. */
    static void tapRow(AdapterView<?> list, int position) {
        tap(row(list, position));
    }

    /** The list's shown row at that position, scrolled to as a user would. */
    static View row(AdapterView<?> list, int position) {
        // A list that reloads meanwhile lays its rows out anew: scroll again until the row shows.
        long end = System.currentTimeMillis() + 5000;
        View row;
        do {
            list.setSelection(position);
            idle();
            row = list.getChildAt(position - list.getFirstVisiblePosition());
        } while (row == null && System.currentTimeMillis() < end);
        assertNotNull("row " + position + " not shown", row);
        return row;
    }

    /** Swipes the list's row leftwards with a finger, then taps the menu item of that title it reveals. */
    static void swipeRow(ListView list, int position, String title) {
        View row = row(list, position);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float x = at[0] + row.getWidth() * 0.9f;
        float y = at[1] + row.getHeight() / 2f;
        drag(row, x, y, at[0] + row.getWidth() * 0.1f, y);
        java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<>(Arrays.asList(row));
        while (!todo.isEmpty()) {
            View v = todo.poll();
            if (v instanceof TextView && title.contentEquals(((TextView) v).getText())) {
                tap(v);
                return;
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                todo.add(((ViewGroup) v).getChildAt(i));
            }
        }
        throw new AssertionError("the swipe revealed no " + title);
    }

    /** Pulls the view down from its top with a finger, as a user does to reload a list. */
    static void pullDown(View v) {
        shown(v);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + 10;
        drag(v, x, y, x, y + 200 * v.getResources().getDisplayMetrics().density);
    }

    /** Pushes the view's content up with a finger from its bottom to its top, as a user scrolls down. */
    static void scrollUp(View v) {
        shown(v);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        drag(v, x, at[1] + v.getHeight() - 10, x, at[1] + 10);
    }

    /** A finger put down on the view's window at one point, moved in steps to another and lifted. */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        View window = v.getRootView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 176, MotionEvent.ACTION_UP, x1, y1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Scrolls the view into its window, as a user would, then checks that it can be seen there. */
    static void shown(View v) {
        assertNotNull("no view", v);
        // A view that just appeared is drawn on the next frame, as the user waits for it.
        ShadowLooper.idleMainLooper();
        if (v.getWidth() > 0 && v.getHeight() > 0) {
            v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(name(v) + " is not shown", v.isShown());
        assertTrue(name(v) + " has no size", v.getWidth() > 0 && v.getHeight() > 0);
        Rect seen = new Rect();
        View root = v.getRootView();
        assertTrue(name(v) + " is off screen", v.getGlobalVisibleRect(seen)
                && seen.intersect(0, 0, root.getWidth(), root.getHeight()));
        // A loading dialog over the view closes when its request ends, as the user waits for it.
        long end = System.currentTimeMillis() + 20000;
        View over;
        while ((over = cover(v)) != null && loading(over) && System.currentTimeMillis() < end) {
            idle();
            sleep();
        }
        assertTrue(name(v) + " is under a dialog or popup window", over == null);
    }

    /** Draws a second of frames of the window, as the device does while its animations run (the host draws none). */
    static void drawFrames(View window) {
        Bitmap frame = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
        Object attachInfo = ReflectionHelpers.getField(window, "mAttachInfo");
        for (int i = 0; i < 60; i++) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            window.draw(new Canvas(frame));
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    private static boolean loading(View window) {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if ((shown instanceof Progress || shown instanceof ProgressDialog) && shown.getWindow().getDecorView() == window) {
                return true;
            }
        }
        return false;
    }

    /**
     * The dialog or popup window of the view's screen that lies over the view's window, or null:
     * over the screen's own window always, over another dialog or popup when opened after it.
     */
    private static View cover(View v) {
        Activity owner = activityOf(v.getContext());
        View root = v.getRootView();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        int mine = windows.indexOf(root);
        boolean screen = owner != null && owner.getWindow().getDecorView() == root;
        for (int i = 0; i < windows.size(); i++) {
            View window = windows.get(i);
            Activity of = activityOf(window.getContext());
            if (window != root && window.isShown() && of == owner && of != null
                    && of.getWindow().getDecorView() != window && (screen || i > mine)) {
                return window;
            }
        }
        return null;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private static String name(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return v.getClass().getSimpleName();
        }
    }

    /** Clicks a view and builds the screen it starts, which must be of the given type. */
    static <T extends Activity> T open(Activity from, Class<T> type, View button) {
        tap(button);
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

    /** Work tab, the grid item of the given type code, then the screen it opens. */
    static <T extends Activity> T openWorkItem(MainActivity main, int type, Class<T> screen) {
        for (int grid : new int[]{R.id.gv_work1, R.id.gv_work2, R.id.gv_work3}) {
            GridView items = (GridView) main.findViewById(grid);
            for (int i = 0; i < items.getAdapter().getCount(); i++) {
                if (((WorkItem) items.getAdapter().getItem(i)).getType() == type) {
                    tapRow(items, i);
                    return start(screen, shadowOf(main).getNextStartedActivity());
                }
            }
        }
        throw new AssertionError("no work item " + type);
    }

    /** Taps the work tab's travel grid item of that name; returns the screen it opens. */
    static Intent tapTravel(MainActivity main, String name) {
        GridView travel = (GridView) main.findViewById(R.id.gv_work2);
        for (int i = 0; i < travel.getAdapter().getCount(); i++) {
            if (name.equals(((WorkItem) travel.getAdapter().getItem(i)).getName())) {
                tapRow(travel, i);
                Intent next = waitForStart(main);
                assertNotNull(name + " opened no screen", next);
                return next;
            }
        }
        throw new AssertionError("no " + name + " in the travel grid");
    }

    /** Shows the my tab of the main screen; returns the tab's view. */
    static View showMyTab(MainActivity main) {
        tap(main, R.id.btn_find);
        idle();
        View myTab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment && f.isVisible()) myTab = f.getView();
        }
        assertNotNull("my tab not shown", myTab);
        return myTab;
    }

    /** Hands the finished screen's result back to the screen that opened it. */
    static void giveBack(Activity from, Activity to) throws Exception {
        waitUntil(to::isFinishing);
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    /** The text a text view of the screen shows. */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The list's own adapter, past the header rows of the pull-to-refresh lists. */
    static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The list position of the colleague with this nickname, or -1. */
    static int position(ListView list, String nickname) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof User && nickname.equals(((User) item).getNickname())) {
                return i;
            }
        }
        return -1;
    }

    /** A chooser's row of the colleague with that name, tapped. */
    static void tapColleague(ListView list, String nickname) throws Exception {
        waitUntil(() -> position(list, nickname) >= 0);
        tapRow(list, position(list, nickname));
    }

    /** The colleague chooser the screen started: the colleague's row tapped, saved, its own result handed back. */
    static void chooseColleague(Activity from, String nickname) throws Exception {
        Intent pick = shadowOf(from).getNextStartedActivityForResult().intent;
        ChooseColleaguesActivity chooser = start(ChooseColleaguesActivity.class, pick);
        tapColleague((ListView) chooser.findViewById(R.id.lv_contact), nickname);
        tap(chooser, R.id.btn_save);
        giveBack(from, chooser);
    }

    /** Waits until the list shows an item that matches; returns the first such position. */
    static int waitForRow(ListView list, Predicate<Object> match) throws Exception {
        final int[] at = {-1};
        waitUntil(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (match.test(list.getAdapter().getItem(i))) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        return at[0];
    }

    /** Claim form's "add expense": the picker it opens, once it lists records, hands them all back. */
    static void addAllExpenses(Activity form) throws Exception {
        tap(form, R.id.btn_add_expense);
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        ChooseExpenseActivity chooser = start(ChooseExpenseActivity.class, pick);
        ListView expenses = (ListView) chooser.findViewById(R.id.lv_cash_advance);
        waitUntil(() -> expenses.getAdapter().getCount()
                > expenses.getHeaderViewsCount() + expenses.getFooterViewsCount());
        tap(chooser.getRightButton());
        tap(chooser, R.id.btn_confirm);
        shadowOf(form).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /** The first list in the view's tree, or null. */
    static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks a row of the save menu (a dialog holding a list whose rows take their own clicks). */
    static void clickMenuItem(Dialog menu, int position) {
        ListView items = null;
        java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<>();
        todo.add(menu.getWindow().getDecorView());
        while (!todo.isEmpty()) {
            View v = todo.poll();
            if (v instanceof ListView) items = (ListView) v;
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) todo.add(((ViewGroup) v).getChildAt(i));
            }
        }
        assertNotNull("menu has no list", items);
        tapRow(items, position);
    }

    /** The dialog of that type once it shows. */
    static <T extends Dialog> T waitForDialog(Class<T> type) throws Exception {
        waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Picks an entry of the list menu that shows now. */
    static void pickMenu(int position) throws Exception {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SelectListMenu
                && ShadowDialog.getLatestDialog().isShowing());
        ListView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        tapRow(list, position);
        idle();
    }

    /** Taps a form row that opens a list menu, then picks an entry. */
    static void pickRow(Activity form, int row, int position) throws Exception {
        tap(form, row);
        pickMenu(position);
    }

    /** Clicks save, picks draft (0) or submit (1) and waits until the form closes. */
    static void save(Activity form, int action) throws Exception {
        tap(form, R.id.btn_save);
        pickMenu(action);
        waitUntil(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    /** The bill list's new-bill row, then that kind of claim in its menu: the claim form it opens. */
    static <T extends Activity> T openClaimForm(Activity bills, int kind, Class<T> form) {
        tap(bills, R.id.rl_submit_bill);
        idle();
        tap(ShadowDialog.getLatestDialog().findViewById(kind));
        return start(form, shadowOf(bills).getNextStartedActivity());
    }

    /** The approver agrees in a bill's approval flow, giving that reason, and the flow closes. */
    static void agree(Activity flow, String reason) throws Exception {
        tap(flow, R.id.btn_agree);
        Dialog dialog = ShadowDialog.getLatestDialog();
        idle();
        type(dialog.findViewById(R.id.et_content), reason);
        tap(dialog.findViewById(R.id.btn_sure));
        waitUntil(flow::isFinishing);
    }

    /** Opens the long-text editor from a form row, types the text and hands it back. */
    static void typeLongText(Activity form, int row, String value) {
        tap(form, row);
        Intent open = shadowOf(form).getNextStartedActivityForResult().intent;
        EditLongContentActivity editor = start(EditLongContentActivity.class, open);
        type(editor, R.id.edittext_speech_edittext, value);
        tap(editor.getRightButton());
        shadowOf(form).receiveResult(open, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** Opens the date dialog of a field, once it is laid out, and sets the day. */
    static void pickDate(Activity screen, int field, int year, int month, int day) throws Exception {
        tap(screen, field);
        DateTimeDialog dialog = waitForDialog(DateTimeDialog.class);
        idle();
        ((DatePicker) dialog.findViewById(R.id.dp_date_time_date)).updateDate(year, month, day);
        tap(dialog.findViewById(R.id.btn_date_time_sure));
    }

    /** Taps a time row and sets that day and time in the date-time dialog once it is laid out. */
    static void pickTime(Activity form, int row, int year, int month, int day, int hour, int minute)
            throws Exception {
        tap(form, row);
        DateTimeDialog dialog = waitForDialog(DateTimeDialog.class);
        idle();
        ((DatePicker) dialog.findViewById(R.id.dp_date_time_date)).updateDate(year, month, day);
        ((TimePicker) dialog.findViewById(R.id.tp_date_time_time)).setHour(hour);
        ((TimePicker) dialog.findViewById(R.id.tp_date_time_time)).setMinute(minute);
        View minutes = dialog.findViewById(android.content.res.Resources.getSystem().getIdentifier("minute", "id", "android"));
        assertTrue("the minute wheel has no width", minutes.getWidth() > 0);
        tap(dialog.findViewById(R.id.btn_date_time_sure));
    }

    /** Where putDeviceAt last put the device. */
    static double deviceLat, deviceLng;

    /** GPS fixes given so far; each is dated 5 s after the one before. */
    private static int fixes;

    /** Sets the device's GPS position the way Android lets a test set it. */
    static void putDeviceAt(double lat, double lng) {
        deviceLat = lat;
        deviceLng = lng;
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // A receiver's fix: satellites in use, a height and a heading.
        l.setAccuracy(5);
        l.setAltitude(12);
        l.setBearing(90);
        android.os.Bundle extras = new android.os.Bundle();
        extras.putInt("satellites", 8);
        l.setExtras(extras);
        fixes++;
        l.setTime(System.currentTimeMillis() + fixes * 5000L);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + fixes * 5000000000L);
        shadowOf(lm).simulateLocation(l);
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
