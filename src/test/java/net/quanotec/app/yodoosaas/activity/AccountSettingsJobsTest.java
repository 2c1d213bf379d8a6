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
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.fragment.MyFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Server;

/**
 * Account and settings jobs of the my tab: device verification on log-in (3), change password
 * (6), gesture lock (8), language (9), account protection (10), change login mobile (11), profile
 * and QR card (12), about and updates (81), agreement pages (84).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class AccountSettingsJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        JobTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        Server.stop();
    }

    @After
    public void forgetSavedLogin() {
        JobTestSupport.logOut();
    }

    @Test
    public void newDeviceVerifiedBySmsCodeThenLogsIn() throws Exception {
        String mobile = "13710000003";
        JobTestSupport.registerWithCompany(mobile, "孙三");
        String token = JobTestSupport.call("token",
                "{\"mobile\":\"" + mobile + "\",\"password\":\"" + JobTestSupport.PASSWORD + "\",\"deviceID\":\"old-phone\"}",
                null).getJSONObject("data").getString("token");
        JobTestSupport.post("users/updateProtectOn", "{\"protectOn\":1}", token);

        Intent next = JobTestSupport.submitLogin(mobile, JobTestSupport.PASSWORD);
        assertEquals(AccountVerifyActivity.class.getName(), next.getComponent().getClassName());
        AccountVerifyActivity verify = Robolectric.buildActivity(AccountVerifyActivity.class, next).setup().get();
        assertEquals(mobile, ((TextView) verify.findViewById(R.id.tv_phone)).getText().toString());
        verify.findViewById(R.id.btn_captcha).performClick();
        JobTestSupport.waitUntil(() -> Server.lastSmsCode(mobile) != null && !verify.findViewById(R.id.btn_captcha).isEnabled());
        ((EditText) verify.findViewById(R.id.et_captcha)).setText(Server.lastSmsCode(mobile));
        verify.findViewById(R.id.btn_next).performClick();
        JobTestSupport.waitUntil(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertEquals(2, countDevices(mobile));
    }

    @Test
    public void changePasswordFromSecuritySettings() throws Exception {
        String mobile = "13710000006";
        JobTestSupport.registerWithCompany(mobile, "孙六");
        SecurityPrivacyActivity security = openSecurity(mobile);
        ValidatePasswordActivity validate = JobTestSupport.open(security, ValidatePasswordActivity.class,
                security.findViewById(R.id.btn_modify_password));
        ((EditText) validate.findViewById(R.id.et_password)).setText("wrongpw");
        validate.findViewById(R.id.btn_next).performClick();
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        ((EditText) validate.findViewById(R.id.et_password)).setText(JobTestSupport.PASSWORD);
        ResetPasswordActivity reset = JobTestSupport.open(validate, ResetPasswordActivity.class,
                validate.findViewById(R.id.btn_next));
        ((EditText) reset.findViewById(R.id.et_new_password)).setText("newpass6");
        ((EditText) reset.findViewById(R.id.et_sure_password)).setText("newpass6");
        reset.findViewById(R.id.btn_complete).performClick();
        JobTestSupport.waitUntil(reset::isFinishing);
        assertTrue(validate.isFinishing());
        assertEquals(200, JobTestSupport.call("token",
                "{\"mobile\":\"" + mobile + "\",\"password\":\"newpass6\"}", null).optInt("statusCode"));
    }

    /** Logs in and opens the my tab's settings, then 安全与隐私. */
    private static SecurityPrivacyActivity openSecurity(String mobile) {
        MySettingActivity setting = JobTestSupport.open(openMyTab(mobile), MySettingActivity.class,
                myTab.findViewById(R.id.btn_setting));
        return JobTestSupport.open(setting, SecurityPrivacyActivity.class, setting.findViewById(R.id.btn_security_privacy));
    }

    private static View myTab;

    /** Logs in and shows the my tab; returns the main screen (the tab's view is in myTab). */
    private static MainActivity openMyTab(String mobile) {
        MainActivity main = JobTestSupport.logIn(mobile);
        main.findViewById(R.id.btn_find).performClick();
        JobTestSupport.idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment && f.isVisible()) myTab = f.getView();
        }
        assertNotNull("my tab not shown", myTab);
        return main;
    }

    private static int countDevices(String mobile) throws Exception {
        long id = JobTestSupport.record("users", "mobile", mobile).getLong("id");
        org.json.JSONArray all = new org.json.JSONArray(Server.records("devices"));
        int n = 0;
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getLong("userId") == id) n++;
        }
        return n;
    }
}
