/*
 * Runs account and settings jobs end to end through the app's screens against the test server.
 * Each test registers its own user with a company and logs in first. Two static fields carry state
 * between helpers and tests. myTab holds the my-tab view set by openMyTab or showMyTab.
 * securityController holds the security screen built by openSecurity, which the gesture test later
 * pauses and resumes. After each test the session is dropped and the stored language_type is put
 * back to 0.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.util.PreferenceHelper;
import net.quanotec.app.yodoosaas.view.BottomMenu;
import net.quanotec.app.yodoosaas.view.VersionUpdateDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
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
        // Resets the value the language test changes, so later tests read the same stored value
        // they would on a fresh start.
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).putInt("language_type", 0);
    }

    @Test
    public void newDeviceVerifiedBySmsCodeThenLogsIn() throws Exception {
        String mobile = "13710000003";
        JobTestSupport.registerWithCompany(mobile, "孙三");
        // The API log-in with deviceID old-phone gives the user a first device and a token for
        // turning protection on.
        String token = JobTestSupport.call("token",
                "{\"mobile\":\"" + mobile + "\",\"password\":\"" + JobTestSupport.PASSWORD + "\",\"deviceID\":\"old-phone\"}",
                null).getJSONObject("data").getString("token");
        // With protection on, the log-in from the test's own device must go to the verification
        // screen instead of the main one.
        JobTestSupport.post("users/updateProtectOn", "{\"protectOn\":1}", token);

        Intent next = JobTestSupport.submitLogin(mobile, JobTestSupport.PASSWORD);
        assertEquals(AccountVerifyActivity.class.getName(), next.getComponent().getClassName());
        AccountVerifyActivity verify = Robolectric.buildActivity(AccountVerifyActivity.class, next).setup().get();
        assertEquals(mobile, ((TextView) verify.findViewById(R.id.tv_phone)).getText().toString());
        JobTestSupport.tap(verify, R.id.btn_captcha);
        JobTestSupport.waitUntil(() -> Server.lastSmsCode(mobile) != null && !verify.findViewById(R.id.btn_captcha).isEnabled());
        assertEquals("输入验证码", ((TextView) verify.findViewById(R.id.et_captcha)).getHint().toString());
        JobTestSupport.type(verify, R.id.et_captcha, Server.lastSmsCode(mobile));
        JobTestSupport.tap(verify, R.id.btn_next);
        // Verification ends by finishing the screen with RESULT_OK. The user then has two device
        // records: the old phone and this one.
        JobTestSupport.waitUntil(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertEquals(2, countDevices(mobile));
    }

    @Test
    public void changePasswordFromSecuritySettings() throws Exception {
        String mobile = "13710000006";
        SecurityPrivacyActivity security = openSecurity(mobile);
        ValidatePasswordActivity validate = JobTestSupport.open(security, ValidatePasswordActivity.class,
                security.findViewById(R.id.btn_modify_password));
        AccountJobsTest.assertPasswordField(validate, R.id.et_password, "请输入原密码");
        // A wrong old password is refused with a toast, and the screen stays open for a second
        // try.
        JobTestSupport.type(validate, R.id.et_password, "wrongpw");
        JobTestSupport.tap(validate, R.id.btn_next);
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        JobTestSupport.type(validate, R.id.et_password, JobTestSupport.PASSWORD);
        ResetPasswordActivity reset = JobTestSupport.open(validate, ResetPasswordActivity.class,
                validate.findViewById(R.id.btn_next));
        AccountJobsTest.assertPasswordField(reset, R.id.et_new_password, "请输入新密码");
        JobTestSupport.type(reset, R.id.et_new_password, "newpass6");
        JobTestSupport.type(reset, R.id.et_sure_password, "newpass6");
        JobTestSupport.tap(reset, R.id.btn_complete);
        JobTestSupport.waitUntil(reset::isFinishing);
        // Completing the reset also finishes the validation screen under it.
        assertTrue(validate.isFinishing());
        // statusCode 200 on a token request with the new password shows the server stored it.
        assertEquals(200, JobTestSupport.call("token",
                "{\"mobile\":\"" + mobile + "\",\"password\":\"newpass6\"}", null).optInt("statusCode"));
    }


    @Test
    public void gestureLockSetThenVerifiedOnReturnFromBackgroundThenCancelled() throws Exception {
        SecurityPrivacyActivity security = openSecurity("13710000008");
        GestureLockActivity lock = JobTestSupport.open(security, GestureLockActivity.class,
                security.findViewById(R.id.rl_set_gesture_password));
        // A three-point gesture is refused with the prompt checked below. The two four-point draws
        // after it set and confirm the pattern, which finishes the screen.
        draw(lock, 1, 2, 3);
        assertEquals("至少连接4个点", prompt(lock));
        draw(lock, 1, 2, 3, 6);
        draw(lock, 1, 2, 3, 6);
        assertTrue(lock.isFinishing());
        assertTrue(net.quanotec.app.yodoosaas.util.GestureLockManager.getInstance(security).isSet());

        // The app goes to the background and comes back: the lock asks for the gesture.
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // Faking the process importance around pause and resume makes the app's process look
        // backgrounded and then foregrounded again. The resume then starts a gesture check.
        setImportance(am, ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        // securityController was set by openSecurity at the start of this test, so it drives the
        // same security screen.
        securityController.pause();
        setImportance(am, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        securityController.resume();
        Intent next = JobTestSupport.waitForStart(security);
        assertNotNull("no gesture check on return", next);
        GestureLockActivity verify = JobTestSupport.start(GestureLockActivity.class, next);
        // 1-2-3-5 differs from the stored 1-2-3-6, so the attempt is counted and the prompt
        // reports how many attempts are left.
        draw(verify, 1, 2, 3, 5);
        assertEquals("密码错误，还可以再输入4次", prompt(verify));
        draw(verify, 1, 2, 3, 6);
        assertTrue(verify.isFinishing());

        // Set again: the gesture asked first, then 取消手势 clears it.
        GestureLockActivity modify = JobTestSupport.open(security, GestureLockActivity.class,
                security.findViewById(R.id.rl_set_gesture_password));
        // After tv_forget_gesture is tapped, a wrong five-point draw keeps the screen open with a
        // redraw prompt. The right draw finishes it and leaves no lock set.
        JobTestSupport.tap(modify, R.id.tv_forget_gesture);
        draw(modify, 1, 2, 3, 5, 6);
        assertEquals("手势密码错误，请重新绘制", prompt(modify));
        draw(modify, 1, 2, 3, 6);
        assertTrue(modify.isFinishing());
        assertTrue(!net.quanotec.app.yodoosaas.util.GestureLockManager.getInstance(security).isSet());
    }

    @Test
    public void switchLanguageToEnglishRestartsThroughSplash() throws Exception {
        String mobile = "13710000009";
        JobTestSupport.registerWithCompany(mobile, "孙九");
        // The controller is kept so the first main screen can be paused, stopped and destroyed
        // once the language change restarts the app.
        ActivityController<MainActivity> restarted = Robolectric.buildActivity(MainActivity.class,
                JobTestSupport.submitLogin(mobile, JobTestSupport.PASSWORD)).setup();
        MainActivity main = restarted.get();
        JobTestSupport.closeMask();
        myTab = JobTestSupport.showMyTab(main);
        // With a gesture lock set, each restart asks for it; the right gesture opens the main screen.
        MySettingActivity setting = JobTestSupport.open(main, MySettingActivity.class, myTab.findViewById(R.id.btn_setting));
        JobTestSupport.tap(setting, R.id.btn_security_privacy);
        SecurityPrivacyActivity security = JobTestSupport.start(SecurityPrivacyActivity.class, JobTestSupport.waitForStart(setting));
        GestureLockActivity lock = JobTestSupport.open(security, GestureLockActivity.class,
                security.findViewById(R.id.rl_set_gesture_password));
        draw(lock, 1, 2, 3, 6);
        draw(lock, 1, 2, 3, 6);
        // Before any change, the message tab's label (its second child) shows the text of the zh
        // qualifier set on the class.
        assertEquals("消息", ((TextView) ((LinearLayout) main.findViewById(R.id.btn_message)).getChildAt(1)).getText().toString());
        // English first, then 中文 again: each restarts through the splash into a main screen in that language.
        int[] rows = {R.id.rela_language_en, R.id.rela_language_ch};
        int[] icons = {R.id.img_language_en, R.id.img_language_ch};
        String[] messageTab = {"Messages", "消息"};
        String[] myTabLabel = {"Me", "我的"};
        // Index 0 picks English and expects stored value 2 and the English labels. Index 1
        // switches back and expects 1 and the Chinese labels.
        for (int i = 0; i < rows.length; i++) {
            LanguageSetting language = JobTestSupport.open(main, LanguageSetting.class, myTab.findViewById(R.id.btn_set_language));
            // The confirm button is hidden when the language screen opens.
            assertEquals(View.GONE, language.getRightButton().getVisibility());
            JobTestSupport.tap(language, rows[i]);
            JobTestSupport.idle();
            assertEquals(View.VISIBLE, language.findViewById(icons[i]).getVisibility());
            JobTestSupport.tap(language.getRightButton());
            assertEquals(i == 0 ? 2 : 1, PreferenceHelper.getInstance(language).getInt("language_type", 0));
            // Confirming finishes the old main screen and starts the splash screen.
            assertTrue(main.isFinishing());
            SplashActivity splash = JobTestSupport.start(SplashActivity.class, shadowOf(language).getNextStartedActivity());
            // The old main controller is torn down only after the splash screen is built from the
            // started Intent.
            restarted.pause().stop().destroy();
            // Because a gesture lock was set above, the splash screen leads to the lock instead of
            // straight into the main screen.
            GestureLockActivity unlock = JobTestSupport.start(GestureLockActivity.class, JobTestSupport.waitForStart(splash));
            draw(unlock, 1, 2, 3, 6);
            Intent next = JobTestSupport.waitForStart(unlock);
            assertNotNull("the unlock opened no screen", next);
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            restarted = Robolectric.buildActivity(MainActivity.class, next).setup();
            main = restarted.get();
            JobTestSupport.idle();
            assertEquals(messageTab[i], ((TextView) ((LinearLayout) main.findViewById(R.id.btn_message)).getChildAt(1)).getText().toString());
            myTab = JobTestSupport.showMyTab(main);
            // showMyTab is called on the new main screen so that myTab points at its view and the
            // title reflects the my tab.
            assertEquals(myTabLabel[i], main.getTitleView().getText().toString());
        }
        // Tears down the last main screen built in the loop.
        restarted.pause().stop().destroy();
    }

    @Test
    public void accountProtectionOnListsDevicesAndRenamesOne() throws Exception {
        String mobile = "13710000010";
        SecurityPrivacyActivity security = openSecurity(mobile);
        // A new user starts with protection off, and the device panel stays hidden until
        // protection is turned on.
        assertEquals("未开启", ((TextView) security.findViewById(R.id.tv_protect_status)).getText().toString());
        AccountProtectActivity protect = JobTestSupport.open(security, AccountProtectActivity.class,
                security.findViewById(R.id.rl_account_protect));
        assertEquals(View.GONE, protect.findViewById(R.id.ll_device_info).getVisibility());
        JobTestSupport.tap(protect, R.id.rl_account_protect);
        // The tap turns protection on at the server, so the record's protectOn flag is polled
        // until true.
        JobTestSupport.waitUntil(() -> JobTestSupport.record("users", "mobile", mobile).optBoolean("protectOn"));
        final LinearLayout devices = (LinearLayout) protect.findViewById(R.id.ll_common_device);
        // Only the device used for this log-in is listed, marked with the current-device label.
        JobTestSupport.waitUntil(() -> devices.getChildCount() == 1);
        assertEquals(View.VISIBLE, protect.findViewById(R.id.ll_device_info).getVisibility());
        assertEquals("当前使用", ((TextView) devices.getChildAt(0).findViewById(R.id.tv_phone_name)).getText().toString());

        JobTestSupport.tap(devices.getChildAt(0));
        // Tapping the device starts the edit screen for a result. giveBack hands the edit screen's
        // result back to the protect screen, after which the new title shows up in the server's
        // device records.
        EditActivity edit = JobTestSupport.start(EditActivity.class, shadowOf(protect).getNextStartedActivityForResult().intent);
        JobTestSupport.type(edit, R.id.et_content, "我的手机");
        JobTestSupport.tap(edit.getRightButton());
        JobTestSupport.giveBack(protect, edit);
        JobTestSupport.waitUntil(() -> JobTestSupport.record("devices", "deviceTitle", "我的手机") != null);
    }

    @Test
    public void changeLoginMobileBySmsCode() throws Exception {
        String mobile = "13710000011";
        String newMobile = "13710000111";
        SecurityPrivacyActivity security = openSecurity(mobile);
        assertEquals(mobile, ((TextView) security.findViewById(R.id.tv_tel)).getText().toString());
        TelActivity tel = JobTestSupport.open(security, TelActivity.class, security.findViewById(R.id.rl_login_tel));
        JobTestSupport.tap(tel, R.id.btn_replace);
        // The first tap on the replace button reveals the password panel. A second tap, with the
        // password typed, opens the replace screen.
        JobTestSupport.idle();
        assertEquals(View.VISIBLE, tel.findViewById(R.id.ll_set_password).getVisibility());
        JobTestSupport.type(tel, R.id.et_password, JobTestSupport.PASSWORD);
        ReplaceTelActivity replace = JobTestSupport.open(tel, ReplaceTelActivity.class, tel.findViewById(R.id.btn_replace));
        assertEquals("请输入手机号码", ((TextView) replace.findViewById(R.id.et_phone)).getHint().toString());
        assertEquals("输入验证码", ((TextView) replace.findViewById(R.id.et_captcha)).getHint().toString());
        JobTestSupport.type(replace, R.id.et_phone, newMobile);
        JobTestSupport.tap(replace, R.id.btn_captcha);
        JobTestSupport.waitUntil(() -> Server.lastSmsCode(newMobile) != null);
        // Queued main-thread work runs before the code is typed, so the screen has finished
        // reacting to the sent code.
        JobTestSupport.idle();
        JobTestSupport.type(replace, R.id.et_captcha, Server.lastSmsCode(newMobile));
        JobTestSupport.tap(replace, R.id.btn_next);
        JobTestSupport.waitUntil(replace::isFinishing);
        assertEquals("手机号修改成功", ShadowToast.getTextOfLatestToast());
        // Success leaves a user record under the new mobile. A token request with the new mobile
        // and the unchanged password then returns 200.
        assertNotNull(JobTestSupport.record("users", "mobile", newMobile));
        assertEquals(200, JobTestSupport.call("token",
                "{\"mobile\":\"" + newMobile + "\",\"password\":\"" + JobTestSupport.PASSWORD + "\"}", null).optInt("statusCode"));
    }

    @Test
    public void aboutChecksForUpdateAndOpensAgreementPages() throws Exception {
        JobTestSupport.registerWithCompany("13710000081", "孙八一");
        MainActivity main = openMyTab("13710000081");
        AboutActivity about = JobTestSupport.open(main, AboutActivity.class, myTab.findViewById(R.id.btn_about));
        // Publishes a version for the update check to find before the tap.
        Server.publishVersion("99.0", false, "新增批量报销");
        JobTestSupport.tap(about, R.id.ll_update_version);
        JobTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof VersionUpdateDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // Not now: the update is not forced, so the dialog can be put off.
        JobTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ios_dialog_negative));
        ContactWeActivity contact = JobTestSupport.open(about, ContactWeActivity.class, about.findViewById(R.id.btn_contact_we));
        JobTestSupport.tap(contact, R.id.rl_phone);
        // Tapping the phone row opens a bottom menu whose second button contains the number from
        // the tel string resource.
        assertTrue(((TextView) JobTestSupport.waitForDialog(BottomMenu.class).findViewById(R.id.btn_second)).getText()
                .toString().contains(contact.getString(R.string.lable_yodoo_tel)));

        WebActivity service = JobTestSupport.open(about, WebActivity.class, about.findViewById(R.id.btn_service));
        // Each agreement button opens the web screen with the page address in the content extra.
        // The page is fetched directly to check that the server serves it with its heading.
        assertTrue(service.getIntent().getExtras().getString("content").endsWith("/agreement/service.html"));
        assertTrue(page(service.getIntent().getExtras().getString("content")).contains("<h1>服务协议</h1>"));
        WebActivity privacy = JobTestSupport.open(about, WebActivity.class, about.findViewById(R.id.btn_private));
        assertTrue(privacy.getIntent().getExtras().getString("content").endsWith("/agreement/privacy.html"));
        assertTrue(page(privacy.getIntent().getExtras().getString("content")).contains("<h1>隐私政策</h1>"));

        // Nothing in the app starts the in-app agreement screen (see the README): opened as it is
        // registered, it shows the policy text shipped with the app.
        Intent policy = new Intent(main, AgreementActivity.class).putExtra("content", privacy.getIntent().getExtras().getString("content"));
        AgreementActivity agreement = JobTestSupport.start(AgreementActivity.class, policy);
        // The screen is given the privacy page address, and its text view is waited on until it
        // starts with the policy heading.
        JobTestSupport.waitUntil(() -> JobTestSupport.text(agreement, R.id.tv_content).startsWith("隐私政策"));
    }

    /** The page at that address as the WebView gets it; fails unless the server serves it. */
    private static String page(String url) throws Exception {
        // Any status other than 200 fails, with the address as the message.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(url, 200, c.getResponseCode());
        // The \A delimiter matches only at the start of input, so next() returns the whole body.
        // An empty body has no token, which gives an empty string.
        try (java.util.Scanner s = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /**
     * Set by openSecurity and left pointing at the last security screen built; the gesture test
     * pauses and resumes it.
     */
    private static ActivityController<SecurityPrivacyActivity> securityController;

    /** Logs in and opens the my tab's settings, then 安全与隐私. */
    private static SecurityPrivacyActivity openSecurity(String mobile) throws Exception {
        // The registered name is a fixed character followed by the mobile from index 9 on, so an
        // 11-digit number adds its last two digits.
        JobTestSupport.registerWithCompany(mobile, "孙" + mobile.substring(9));
        // Java evaluates arguments left to right, so openMyTab runs before myTab.findViewById in
        // the next argument; that order is what makes myTab current here.
        MySettingActivity setting = JobTestSupport.open(openMyTab(mobile), MySettingActivity.class,
                myTab.findViewById(R.id.btn_setting));
        JobTestSupport.tap(setting, R.id.btn_security_privacy);
        Intent next = JobTestSupport.waitForStart(setting);
        assertEquals(SecurityPrivacyActivity.class.getName(), next.getComponent().getClassName());
        securityController = Robolectric.buildActivity(SecurityPrivacyActivity.class, next).setup();
        // The screen is let idle before it is returned, since callers read its texts at once.
        JobTestSupport.idle();
        return securityController.get();
    }

    /** Draws a gesture over the lock's 3x3 points (numbered 1-9, left to right, top to bottom). */
    private static void draw(GestureLockActivity lock, int... points) {
        View view = lock.findViewById(R.id.gesture_lock);
        // The cell is a third of the shorter side, and the grid is centred. For a 400x300 view the
        // cell is 100 and left is 50, so point 6 lands at x = 50 + 100 * 2.5 = 300 and y = 0 + 100
        // * 1.5 = 150.
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        // A view that has not been laid out has zero size, which would put every point at the same
        // spot.
        assertTrue("gesture lock not laid out", cell > 0);
        float left = (view.getWidth() - cell * 3) / 2;
        float top = (view.getHeight() - cell * 3) / 2;
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            float x = left + cell * ((points[i] - 1) % 3 + 0.5f);
            float y = top + cell * ((points[i] - 1) / 3 + 0.5f);
            // The first point is sent as ACTION_DOWN and the rest as ACTION_MOVE, all stamped with
            // the same time. Each call to draw is one whole gesture ending in ACTION_UP.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static String prompt(GestureLockActivity lock) {
        return ((TextView) lock.findViewById(R.id.tv_prompt)).getText().toString();
    }

    private static void setImportance(ActivityManager am, int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = RuntimeEnvironment.getApplication().getPackageName();
        info.importance = importance;
        // Replaces the shadow's process list with a single entry for this package, so any lookup
        // of the app's own process sees the given importance.
        shadowOf(am).setProcesses(java.util.Collections.singletonList(info));
    }

    /**
     * Set by openMyTab and showMyTab. Tests tap my-tab buttons through it, so it must be refreshed
     * after each new main screen.
     */
    private static View myTab;

    /** Logs in and shows the my tab; returns the main screen (the tab's view is in myTab). */
    private static MainActivity openMyTab(String mobile) {
        MainActivity main = JobTestSupport.logIn(mobile);
        myTab = JobTestSupport.showMyTab(main);
        return main;
    }

    private static int countDevices(String mobile) throws Exception {
        // The user's id comes from its server record; a missing record makes getLong fail on null
        // before any counting.
        long id = JobTestSupport.record("users", "mobile", mobile).getLong("id");
        org.json.JSONArray all = new org.json.JSONArray(Server.records("devices"));
        int n = 0;
        for (int i = 0; i < all.length(); i++) {
            // Counts every device record whose userId matches, whatever its title or device id.
            if (all.getJSONObject(i).getLong("userId") == id) n++;
        }
        return n;
    }
}
