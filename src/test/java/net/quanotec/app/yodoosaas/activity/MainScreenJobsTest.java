package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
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
 * tab the settings screen (job 13), feedback (job 75) and log out (job 14).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class MainScreenJobsTest {

    private static final String MOBILE = "13800000011";

    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        JobTestSupport.startServer();
        JobTestSupport.registerWithCompany(MOBILE, "张三");
    }

    @AfterClass
    public static void stopServer() {
        Server.stop();
    }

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
        assertTrue(shown() instanceof WorkFragment);
        main.findViewById(R.id.btn_message).performClick();
        JobTestSupport.idle();
        assertTrue(shown() instanceof MessageFragment);
        main.findViewById(R.id.btn_contact).performClick();
        JobTestSupport.idle();
        assertTrue(shown() instanceof ContactFragment);
        main.findViewById(R.id.btn_find).performClick();
        JobTestSupport.idle();
        assertTrue(shown() instanceof MyFragment);
        main.findViewById(R.id.btn_work).performClick();
        JobTestSupport.idle();
        assertTrue(shown() instanceof WorkFragment);
    }

    @Test
    public void settingsFromMyTabClearCacheAndOpenNotifications() {
        MySettingActivity setting = open(MySettingActivity.class, openMyTab().findViewById(R.id.btn_setting));
        setting.findViewById(R.id.btn_clean_caches).performClick();
        JobTestSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ios_dialog_positive).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (!"清除缓存成功".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            JobTestSupport.idle();
        }
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
        NewsNotifyActivity notify = JobTestSupport.open(setting, NewsNotifyActivity.class, setting.findViewById(R.id.btn_news_notify));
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
            JobTestSupport.idle();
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
        assertEquals(200, JobTestSupport.call("users/queryUserInfo", "{}", token).optInt("statusCode"));
        openMyTab().findViewById(R.id.btn_logout).performClick();
        JobTestSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ios_dialog_positive).performClick();
        Intent next = JobTestSupport.waitForStart(main);
        assertNotNull("logout opened no screen", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        long end = System.currentTimeMillis() + 10000;
        while (JobTestSupport.call("users/queryUserInfo", "{}", token).optInt("statusCode") == 200 && System.currentTimeMillis() < end) {
            JobTestSupport.sleep();
        }
        assertTrue(JobTestSupport.call("users/queryUserInfo", "{}", token).optInt("statusCode") != 200);
    }

    private View openMyTab() {
        main.findViewById(R.id.btn_find).performClick();
        JobTestSupport.idle();
        assertTrue(shown() instanceof MyFragment);
        return shown().getView();
    }

    private <T extends Activity> T open(Class<T> type, View button) {
        return JobTestSupport.open(main, type, button);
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
}
