/*
 * Drives MainActivity through Robolectric after a real log-in against the test Server. The server
 * is started and the account registered once for the class, while each test logs in fresh through
 * JobTestSupport.logIn and is logged out afterwards. Tests tap tab buttons and idle before
 * checking which fragment shows, because shown() reads the visible fragments from the fragment
 * manager. Screens opened from buttons come back as activities from JobTestSupport.open. Effects
 * on the server are checked through Server.records, or through JobTestSupport.call with the
 * session token.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.controller.AppController;
import net.quanotec.app.yodoosaas.fragment.ContactFragment;
import net.quanotec.app.yodoosaas.fragment.MessageFragment;
import net.quanotec.app.yodoosaas.fragment.MyFragment;
import net.quanotec.app.yodoosaas.fragment.WorkFragment;
import net.quanotec.app.yodoosaas.model.NotifySettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import stubs.server.Server;

/**
 * MainActivity after a real login: the home tabs (work, message, contact, my), and from the my
 * tab the settings screen, feedback and log out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class MainScreenJobsTest {

    /**
     * Mobile number of the account registered once in startServer and logged in before every test;
     * the feedback test expects the form to prefill it and the server to store it.
     */
    private static final String MOBILE = "13800000011";

    /**
     * Main screen of the current test, reassigned by logIn before each test.
     */
    private MainActivity main;

    /**
     * Runs once for the class, so the server's records and the registered account persist across
     * tests; this is why the feedback test reads the last stored record rather than the first.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        JobTestSupport.startServer();
        JobTestSupport.registerWithCompany(MOBILE, "张三");
    }

    @AfterClass
    public static void stopServer() {
        Server.stop();
    }

    /**
     * Clears the saved login so the next logIn starts a fresh session; it still runs after the
     * logout test has already ended its session.
     */
    @After
    public void forgetSavedLogin() {
        JobTestSupport.logOut();
    }

    @Before
    public void logIn() {
        main = JobTestSupport.logIn(MOBILE);
    }

    @Test
    public void homeTabsSwitchBetweenWorkMessageContactAndMy() {
        // A freshly logged-in main screen shows the work tab first; shown() also fails if more
        // than one fragment is visible at once.
        assertTrue(shown() instanceof WorkFragment);
        JobTestSupport.tap(main, R.id.btn_message);
        JobTestSupport.idle();
        assertTrue(shown() instanceof MessageFragment);
        // The work notices' three header rows say what they hold.
        assertEquals("待办", label(R.id.ll_wait));
        assertEquals("通知", label(R.id.ll_notify));
        assertEquals("预警", label(R.id.ll_warning));
        JobTestSupport.tap(main, R.id.btn_contact);
        JobTestSupport.idle();
        assertTrue(shown() instanceof ContactFragment);
        // btn_find is the tab button that leads to MyFragment.
        JobTestSupport.tap(main, R.id.btn_find);
        JobTestSupport.idle();
        assertTrue(shown() instanceof MyFragment);
        JobTestSupport.tap(main, R.id.btn_work);
        JobTestSupport.idle();
        assertTrue(shown() instanceof WorkFragment);
    }

    @Test
    public void settingsFromMyTabClearCacheAndOpenNotifications() {
        // The settings button lives inside MyFragment's view, so openMyTab must switch tabs first
        // and hand back that view to search in.
        MySettingActivity setting = open(MySettingActivity.class, openMyTab().findViewById(R.id.btn_setting));
        JobTestSupport.tap(setting, R.id.btn_clean_caches);
        JobTestSupport.idle();
        // Clearing the cache raises a confirmation dialog; its positive button is found on the
        // latest dialog.
        JobTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ios_dialog_positive));
        // The toast appears asynchronously, so the loop keeps idling for up to 10 seconds until
        // the expected text shows; the assert after it then reports whatever toast came last.
        long end = System.currentTimeMillis() + 10000;
        while (!"清除缓存成功".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            JobTestSupport.idle();
        }
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
        NewsNotifyActivity notify = JobTestSupport.open(setting, NewsNotifyActivity.class, setting.findViewById(R.id.btn_news_notify));
        // The same settings object is read before and after the tap, so the test expects the tap
        // to change this instance's tone flag in place.
        NotifySettings settings = AppController.getInstance().getNotifySettings();
        boolean tone = settings.isToneEnabled();
        JobTestSupport.tap(notify, R.id.rl_message_tone);
        // The check holds from either starting value (true becomes false, false becomes true), so
        // a flag left by an earlier run does not break it.
        assertEquals(!tone, settings.isToneEnabled());
    }

    @Test
    public void settingsScreenFromTheInviteScreenOpensMyInfoAndMyCompany() {
        // The invite screen is reached from the title bar's right image button while the contact
        // tab shows.
        JobTestSupport.tap(main, R.id.btn_contact);
        JobTestSupport.idle();
        InviteUserActivity invite = open(InviteUserActivity.class, main.getRightImageButton());
        SettingActivity setting = JobTestSupport.open(invite, SettingActivity.class, invite.findViewById(R.id.btn_setting));
        // label reads only the first child of the row, so these asserts depend on the text view
        // being first in each row layout.
        assertEquals("个人信息", label(setting, R.id.rl_info));
        JobTestSupport.open(setting, MyInfoActivity.class, setting.findViewById(R.id.rl_info));
        assertEquals("我的企业", label(setting, R.id.rl_my_company));
        JobTestSupport.open(setting, MyCompanyActivity.class, setting.findViewById(R.id.rl_my_company));
    }

    @Test
    public void feedbackFromMyTabIsStoredByTheServer() throws Exception {
        FeedbackActivity feedback = open(FeedbackActivity.class, openMyTab().findViewById(R.id.btn_feedback));
        // The phone field is prefilled with the logged-in mobile; the content and email fields
        // start empty and are checked only by their hints.
        assertEquals(MOBILE, ((EditText) feedback.findViewById(R.id.et_phone)).getText().toString());
        assertEquals("请输入反馈内容", ((EditText) feedback.findViewById(R.id.et_content)).getHint().toString());
        assertEquals("请输入邮箱", ((EditText) feedback.findViewById(R.id.et_email)).getHint().toString());
        JobTestSupport.type(feedback, R.id.et_email, "zhang@example.com");
        JobTestSupport.type(feedback, R.id.et_content, "报销单希望能批量提交");
        JobTestSupport.tap(feedback, R.id.btn_submit);
        // Submitting needs a server round trip, so the test idles for up to 20 seconds until the
        // form finishes; the failure message carries the latest toast, which shows any error the
        // app reported.
        long end = System.currentTimeMillis() + 20000;
        while (!feedback.isFinishing() && System.currentTimeMillis() < end) {
            JobTestSupport.idle();
        }
        assertTrue(ShadowToast.getTextOfLatestToast(), feedback.isFinishing());
        // The feedback store is shared by every test in the class, so the last entry is the one
        // just submitted.
        JSONArray stored = new JSONArray(Server.records("feedbacks"));
        JSONObject last = stored.getJSONObject(stored.length() - 1);
        assertEquals("报销单希望能批量提交", last.getString("feedback"));
        assertEquals("zhang@example.com", last.getString("email"));
        assertEquals(MOBILE, last.getString("mobile"));
    }

    @Test
    public void logoutFromMyTabEndsTheSessionAndOpensLogin() throws Exception {
        // The token is first shown to be valid (status 200), so a later non-200 answer proves that
        // logout revoked it.
        String token = YodooApplication.getInstance().getSessionId();
        assertEquals(200, JobTestSupport.call("users/queryUserInfo", "{}", token).optInt("statusCode"));
        JobTestSupport.tap(openMyTab().findViewById(R.id.btn_logout));
        JobTestSupport.idle();
        JobTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ios_dialog_positive));
        // The login screen must be the next activity started by the main screen; a null intent is
        // reported by the assert below.
        Intent next = JobTestSupport.waitForStart(main);
        assertNotNull("logout opened no screen", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Revocation may lag behind the UI, so the server is polled with sleeps rather than idles
        // for up to 10 seconds while it still answers 200.
        long end = System.currentTimeMillis() + 10000;
        while (JobTestSupport.call("users/queryUserInfo", "{}", token).optInt("statusCode") == 200 && System.currentTimeMillis() < end) {
            JobTestSupport.sleep();
        }
        assertTrue(JobTestSupport.call("users/queryUserInfo", "{}", token).optInt("statusCode") != 200);
    }

    /** The words a row of the screen shows first. */
    private static String label(Activity screen, int row) {
        // The casts assume the row is a ViewGroup whose first child is a TextView; any other
        // layout throws ClassCastException.
        return ((TextView) ((ViewGroup) screen.findViewById(row)).getChildAt(0)).getText().toString();
    }

    private String label(int row) {
        return label(main, row);
    }

    /**
     * Switches to the my tab and returns MyFragment's root view, so callers find buttons only
     * within that tab.
     */
    private View openMyTab() {
        JobTestSupport.tap(main, R.id.btn_find);
        JobTestSupport.idle();
        assertTrue(shown() instanceof MyFragment);
        return shown().getView();
    }

    /**
     * Taps button on the main screen and returns the started activity of the given type.
     */
    private <T extends Activity> T open(Class<T> type, View button) {
        return JobTestSupport.open(main, type, button);
    }

    /**
     * Returns the only visible fragment, or null when none is visible; a second visible fragment
     * fails the test, which catches a tab left unhidden after a switch.
     */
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
}
