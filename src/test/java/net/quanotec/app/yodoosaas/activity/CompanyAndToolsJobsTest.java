/*
 * Robolectric tests that drive the company and tools screens against a stub server shared by the
 * whole class. Each test registers a company under its own mobile number, logs in through
 * JobTestSupport, taps through the screens, and then checks both what the screens show and the
 * records the server holds. The helpers are shared: scan feeds a generated QR picture through the
 * scanner back to the main screen's router; loaded and page read a web view's address and fetch
 * that page over HTTP; openMyTab stores the my tab's view in the static myTab, so it must run
 * before anything reads myTab.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.cloud.SpeechRecognizer;
import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.util.QrCodeUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.Server;

/**
 * Company and tools jobs: manage my company (71), invitation code face to face (72), invite by
 * phone (73), web-console login by QR (74), the scan router (78), recommend the app (80),
 * previews (82), voice input (83), and the expenditure report and e-card of the work tab (17).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class CompanyAndToolsJobsTest {

    /**
     * The server starts once for all tests, so every test registers a different mobile number and
     * reads back only the records filed under it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        JobTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        Server.stop();
    }

    /**
     * Each test starts with a fresh logIn, so the saved login is dropped afterwards.
     */
    @After
    public void forgetSavedLogin() {
        JobTestSupport.logOut();
    }

    @Test
    public void manageCompanyRenameStaffInviteAndDismissLogsOut() throws Exception {
        String mobile = "13520000071";
        JobTestSupport.registerWithCompany(mobile, "周七一");
        MyCompanyActivity company = openMyCompany(mobile);
        // The orgId comes from the server's user record and is kept so the orgs record can be
        // checked after the rename and again after the dismissal.
        long orgId = JobTestSupport.record("users", "mobile", mobile).getLong("orgId");
        // Waits until the company screen has filled its six-character code field, which shows its
        // data has loaded before anything is edited.
        JobTestSupport.waitUntil(() -> JobTestSupport.text(company, R.id.tv_org_code).length() == 6);

        EditActivity edit = JobTestSupport.open(company, EditActivity.class, company.findViewById(R.id.rl_company_name));
        JobTestSupport.type(edit, R.id.et_content, "七一科技");
        JobTestSupport.tap(edit.getRightButton());
        // Robolectric does not pass a finished screen's result back by itself, so the editor's
        // result code and intent are handed to the company screen here; without this step the
        // shown name would never change.
        shadowOf(company).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        JobTestSupport.waitUntil(() -> "七一科技".equals(JobTestSupport.text(company, R.id.tv_company_name)));
        assertEquals("七一科技", JobTestSupport.record("orgs", "id", String.valueOf(orgId)).getString("name"));

        JobTestSupport.tap(company, R.id.rl_allow_staff);
        // The staff-invite switch writes straight to the server, where the org's allowInvit flag
        // has to become 0.
        JobTestSupport.waitUntil(() -> JobTestSupport.record("orgs", "id", String.valueOf(orgId)).getInt("allowInvit") == 0);

        JobTestSupport.tap(company, R.id.btn_dismiss_company);
        JobTestSupport.idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        JobTestSupport.tap(confirm.findViewById(R.id.btn_ios_dialog_positive));
        // waitForStart yields the next intent the screen starts, or null if none comes, which the
        // assertion below turns into a failure.
        Intent next = JobTestSupport.waitForStart(company);
        assertNotNull("leaving opened no screen", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // After dismissal the user's orgId goes back to 0 and the org record is gone, which record
        // reports as null.
        assertEquals(0, JobTestSupport.record("users", "mobile", mobile).getLong("orgId"));
        assertTrue(JobTestSupport.record("orgs", "id", String.valueOf(orgId)) == null);
    }

    @Test
    public void inviteCodeFaceToFaceShowsCodeAndQrAndShares() throws Exception {
        String mobile = "13520000072";
        JobTestSupport.registerWithCompany(mobile, "周七二");
        MyCompanyActivity company = openMyCompany(mobile);
        // The invite-code row can only be opened once the company screen has made it visible.
        JobTestSupport.waitUntil(() -> company.findViewById(R.id.rl_invite_code).getVisibility() == View.VISIBLE);
        FaceToFaceActivity face = JobTestSupport.open(company, FaceToFaceActivity.class, company.findViewById(R.id.rl_invite_code));
        // Both the QR image and the prompt text load asynchronously, so the test waits for both
        // before reading the code.
        JobTestSupport.waitUntil(() -> ((ImageView) face.findViewById(R.id.iv_qrcode)).getDrawable() != null
                && JobTestSupport.text(face, R.id.tv_prompt).length() > 0);
        // The server files the invitation under the inviter's user id, so it is looked up by that
        // id.
        JSONObject invitation = JobTestSupport.record("invitations", "inviterId",
                JobTestSupport.record("users", "mobile", mobile).getString("id"));
        assertNotNull(invitation);
        // The code is drawn one child view per character, so six children means the whole code is
        // on screen.
        JobTestSupport.waitUntil(() -> ((ViewGroup) face.findViewById(R.id.ll_captcha)).getChildCount() == 6);
        assertTrue(JobTestSupport.text(face, R.id.tv_face_to_face_code).contains(invitation.getString("invitationcode")));

        // 更换: a new code (and its QR) replaces the one shown; the share carries the new link.
        Object oldQr = ((ImageView) face.findViewById(R.id.iv_qrcode)).getDrawable();
        JobTestSupport.tap(face, R.id.btn_replace);
        // Replacing the code adds a second invitation record and keeps the old one, so the count
        // reaches 2.
        JobTestSupport.waitUntil(() -> new org.json.JSONArray(Server.records("invitations")).length() == 2);
        org.json.JSONArray codes = new org.json.JSONArray(Server.records("invitations"));
        // Picks whichever record does not hold the old code: if index 0 still has the first code,
        // the new one is at index 1, and otherwise at 0.
        JSONObject renewed = codes.getJSONObject(codes.getJSONObject(0).getString("invitationcode")
                .equals(invitation.getString("invitationcode")) ? 1 : 0);
        // The comparison is by reference, so any new drawable object counts as the replaced QR.
        JobTestSupport.waitUntil(() -> ((ImageView) face.findViewById(R.id.iv_qrcode)).getDrawable() != oldQr);

        JobTestSupport.tap(face.getRightImageButton());
        JobTestSupport.idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        JobTestSupport.tap(popup.getContentView().findViewById(R.id.btn_popup_message));
        Intent sms = JobTestSupport.waitForStart(face);
        assertNotNull("sharing by text message started nothing", sms);
        // The text-message share has to carry the renewed invitation path, not the old one.
        assertTrue(String.valueOf(sms.getExtras()), String.valueOf(sms.getExtras()).contains(renewed.getString("invitationPath")));
        // the text names me as the one who invites
        assertEquals(face.getString(R.string.lable_share_short_message_model, "周七二", renewed.getString("invitationPath")),
                sms.getStringExtra("sms_body"));
    }

    /**
     * Native graphics mode gives the generated QR bitmap real pixels that the scanner can decode.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void webConsoleLoginByScanningItsQrAndWebLogout() throws Exception {
        String mobile = "13520000074";
        JobTestSupport.registerWithCompany(mobile, "周七四");
        // The web console's QR token is requested with no user token, the way a browser that is
        // not logged in would ask for it.
        String webToken = JobTestSupport.post("web/qrcode", "{}", null).getJSONObject("data").getString("webToken");
        MainActivity main = JobTestSupport.logIn(mobile);

        LoginWebActivity confirm = scan(main, LoginWebActivity.class, "webToken:" + webToken);
        // Scanning alone moves the web login to status 0; confirming moves it to 1, and logging
        // out of the web moves it to 3.
        JobTestSupport.waitUntil(() -> JobTestSupport.record("webLogins", "webToken", webToken).getInt("status") == 0);
        // The question text is read from the first child of the login button's parent.
        assertEquals("确认在电脑上登录网页版？", ((TextView) ((ViewGroup) confirm.findViewById(R.id.btn_login).getParent()).getChildAt(0)).getText().toString());
        JobTestSupport.tap(confirm, R.id.btn_login);
        JobTestSupport.waitUntil(confirm::isFinishing);
        JSONObject login = JobTestSupport.record("webLogins", "webToken", webToken);
        assertEquals(1, login.getInt("status"));
        assertEquals(JobTestSupport.record("users", "mobile", mobile).getLong("id"), login.getLong("userId"));

        // Back on the message tab, its web-console row leads to logging out of the web.
        JobTestSupport.tap(main, R.id.btn_work);
        JobTestSupport.tap(main, R.id.btn_message);
        JobTestSupport.idle();
        LoginWebActivity loggedIn = JobTestSupport.open(main, LoginWebActivity.class, main.findViewById(R.id.tv_web_logined));
        JobTestSupport.tap(loggedIn, R.id.btn_logout_web_fkb);
        JobTestSupport.idle();
        JobTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ios_dialog_positive));
        JobTestSupport.waitUntil(loggedIn::isFinishing);
        assertEquals(3, JobTestSupport.record("webLogins", "webToken", webToken).getInt("status"));

        // The code again, now expired: its error screen shows once, and opens no other.
        LoginWebActivity expired = scan(main, LoginWebActivity.class, "webToken:" + webToken);
        // Scanning the expired token starts a second LoginWebActivity, the error screen, which the
        // test starts itself.
        LoginWebActivity error = JobTestSupport.start(LoginWebActivity.class, JobTestSupport.waitForStart(expired));
        // For three seconds the loop runs the main looper, sleeps between rounds and fails if the
        // error screen starts any intent that names a component.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; JobTestSupport.sleep()) {
            JobTestSupport.idle();
            Intent next = shadowOf(error).getNextStartedActivity();
            assertTrue("the error screen opened another", next == null || next.getComponent() == null);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanRoutesToUserProfileAndWebPage() throws Exception {
        String mobile = "13520000078";
        JobTestSupport.registerWithCompany(mobile, "周七八");
        // The profile QR text is "userQrcode:" followed by the user's easemobId, which the router
        // hands on as an extra of the same name.
        String easemobId = JobTestSupport.record("users", "mobile", mobile).getString("easemobId");
        MainActivity main = JobTestSupport.logIn(mobile);

        UserInfoActivity profile = scan(main, UserInfoActivity.class, "userQrcode:" + easemobId);
        assertEquals(easemobId, profile.getIntent().getExtras().getString("easemobId"));
        // A plain https text is routed to WebActivity, which receives the address among its
        // extras.
        WebActivity page = scan(main, WebActivity.class, "https://www.company.example/news");
        assertTrue(String.valueOf(page.getIntent().getExtras()), String.valueOf(page.getIntent().getExtras()).contains("https://www.company.example/news"));
    }

    /**
     * Message tab "+", 扫一扫, then the scanner's picture button with a picture of a QR code holding
     * the text; the scanner's result goes back to the main screen, whose router opens the screen.
     */
    private static <T extends Activity> T scan(MainActivity main, Class<T> type, String text) throws Exception {
        JobTestSupport.tap(main, R.id.btn_message);
        JobTestSupport.idle();
        JobTestSupport.tap(main.getRightImageButton());
        JobTestSupport.idle();
        PopupWindow plus = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The scanner is opened from the "+" popup that the message tab's right button shows.
        ScanActivity scanner = JobTestSupport.open(main, ScanActivity.class, plus.getContentView().findViewById(R.id.btn_scan));
        // A nanoTime file name gives each scan its own picture, so a test that scans twice never
        // reads an earlier code.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            QrCodeUtils.createQrCode(text).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JobTestSupport.tap(scanner, R.id.ib_picture);
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        // The picture button starts a picker for a result; the test answers it with RESULT_OK and
        // the picture's file URI.
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The scanner finishes only after it has decoded the picture and set its result.
        JobTestSupport.waitUntil(scanner::isFinishing);
        // As with every screen started for a result, the scanner's result is handed back to the
        // main screen by hand, and only then does its router start the target screen.
        shadowOf(main).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Intent next = JobTestSupport.waitForStart(main);
        assertNotNull("scan result opened no screen", next);
        return JobTestSupport.start(type, next);
    }

    @Test
    public void voiceInputPutsTheDictatedTextIntoTheField() throws Exception {
        String mobile = "13520000083";
        JobTestSupport.registerWithCompany(mobile, "周八三");
        MainActivity main = JobTestSupport.logIn(mobile);
        // The microphone permission is granted before the mic is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // The calendar's new schedule form: its 日程内容 row opens the long-text editor.
        ScheduleActivity calendar = JobTestSupport.openWorkItem(main, 287, ScheduleActivity.class);
        CreateScheduleActivity create = JobTestSupport.open(calendar, CreateScheduleActivity.class, calendar.getRightImageButton());
        EditLongContentActivity edit = JobTestSupport.open(create, EditLongContentActivity.class,
                create.findViewById(R.id.rl_schedule_detail));
        View mic = edit.findViewById(R.id.imageview_speech_edittext);
        // SpeechRecognizer.speak is given the phrase that the dictation should produce.
        SpeechRecognizer.speak("明天去上海出差");
        long t = SystemClock.uptimeMillis();
        // Press and release share the down time t, with the release 500 ms later, so the mic sees
        // a held press; running the looper in between lets the press start listening first.
        mic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        JobTestSupport.idle();
        mic.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 1, 1, 0));
        EditText field = (EditText) edit.findViewById(R.id.edittext_speech_edittext);
        // The last part of the dictation (the full stop) reaches the field too, once.
        JobTestSupport.waitUntil(() -> field.getText().toString().endsWith("。"));
        // The exact match shows the closing full stop was appended only once and the earlier text
        // was not repeated.
        assertEquals("明天去上海出差。", field.getText().toString());
    }

    @Test
    public void inviteColleagueByPhoneNumberFromContactTab() throws Exception {
        String mobile = "13520000073";
        JobTestSupport.registerWithCompany(mobile, "周七三");
        MainActivity main = JobTestSupport.logIn(mobile);
        JobTestSupport.tap(main, R.id.btn_contact);
        JobTestSupport.idle();
        InviteUserActivity invite = JobTestSupport.open(main, InviteUserActivity.class, main.getRightImageButton());
        // The phone-contacts tab shows its list (with the index bar beside it), then back to the other ways.
        JobTestSupport.tapTab(invite, 0);
        JobTestSupport.idle();
        assertTrue(invite.findViewById(R.id.lv_contact).isShown());
        JobTestSupport.tapTab(invite, 1);
        JobTestSupport.idle();
        PhoneInviteActivity phone = JobTestSupport.open(invite, PhoneInviteActivity.class, invite.findViewById(R.id.rl_phone_invite));
        JobTestSupport.type(phone, R.id.et_add_name, "吴七三");
        JobTestSupport.type(phone, R.id.et_add_phone, "13520000731");
        JobTestSupport.tap(phone, R.id.btn_add);
        JobTestSupport.waitUntil(phone::isFinishing);
        // The phone invitation is filed under the invitee's number, with the typed name and the
        // inviter's orgId.
        JSONObject invitation = JobTestSupport.record("phoneInvitations", "mobile", "13520000731");
        assertNotNull(invitation);
        assertEquals("吴七三", invitation.getString("username"));
        assertEquals(JobTestSupport.record("users", "mobile", mobile).getLong("orgId"), invitation.getLong("orgId"));
    }

    @Test
    public void recommendAppThroughShareSheet() throws Exception {
        String mobile = "13520000080";
        JobTestSupport.registerWithCompany(mobile, "周八十");
        // Java evaluates arguments left to right, so openMyTab sets myTab before
        // myTab.findViewById runs.
        ShareActivity share = JobTestSupport.open(openMyTab(mobile), ShareActivity.class, myTab.findViewById(R.id.btn_recommend));
        JobTestSupport.tap(share, R.id.btn_wechat);
        Intent sent = JobTestSupport.waitForStart(share);
        assertNotNull("sharing to WeChat started nothing", sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The WeChat share is a plain ACTION_SEND whose text holds a link.
        assertTrue(String.valueOf(sent.getExtras()), sent.getStringExtra(Intent.EXTRA_TEXT).contains("http"));
        // by text message, the text names me as the one who recommends
        JobTestSupport.tap(share, R.id.btn_short_message);
        Intent sms = JobTestSupport.waitForStart(share);
        assertNotNull("sharing by text message started nothing", sms);
        // Formatting the message template with an empty link gives its leading text, which the
        // real body must start with.
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body")
                .startsWith(share.getString(R.string.lable_share_short_message_model, "周八十", "")));
    }

    @Test
    public void expenditureReportAndCompanyCardFromWorkTab() throws Exception {
        String mobile = "13520000017";
        JobTestSupport.registerWithCompany(mobile, "周十七");
        // The expense is created on the server before login, so the report already holds it when
        // the page is fetched.
        JobTestSupport.post("basebills/createBasebils", "[{\"tempType\":5,\"amount\":120.5,\"remark\":\"客户午餐\"}]",
                JobTestSupport.token(mobile));
        long orgId = JobTestSupport.orgId(mobile);
        String logo = Server.baseUrl() + "/files/logo-17.png";
        // The org's logo record is what the e-card page's script hands back as the logo address.
        Server.addRecord("orgLogos", "{\"id\":" + orgId + ",\"logo\":\"" + logo + "\"}");
        MainActivity main = JobTestSupport.logIn(mobile);
        JobTestSupport.tap(main, R.id.btn_work);
        JobTestSupport.idle();
        WebActivity report = JobTestSupport.open(main, WebActivity.class, main.findViewById(R.id.lay_fragment_work_kaizhi));
        // The report's address arrives in the "content" extra and carries the user's token as a
        // query.
        String url = report.getIntent().getExtras().getString("content");
        assertTrue(url, url.startsWith(Server.baseUrl() + "/api/view/billview.jsp?token="));
        // The page the web view loads lists my expense and the total.
        String expenditure = page(loaded(report));
        assertTrue(expenditure, expenditure.contains("业务招待费") && expenditure.contains("客户午餐")
                && expenditure.contains("120.50"));

        WebViewActivity card = JobTestSupport.open(main, WebViewActivity.class, main.findViewById(R.id.lay_fragment_work_ecard));
        String orgCode = JobTestSupport.record("users", "mobile", mobile).getString("orgCode");
        String cardUrl = loaded(card);
        assertTrue(cardUrl, cardUrl.contains("/web/user/companyCard?orgCode=" + orgCode));
        String cardPage = page(cardUrl);
        assertTrue(cardPage, cardPage.contains("测试公司") && cardPage.contains(orgCode));
        // Share: the app asks the page for getCompanyLogo(); the page's script (run here as the
        // browser would, on its own bridge thread) answers through the logoInfo bridge, and the
        // share sheet opens.
        WebView web = (WebView) card.findViewById(R.id.vb_content);
        JobTestSupport.tap(card.getRightImageButton());
        // Tapping share makes the web view load the javascript: address, which asks the page for
        // its logo.
        assertEquals("javascript:getCompanyLogo()", shadowOf(web).getLastLoadedUrl());
        // The regex pulls out the logo argument that the page's getCompanyLogo passes to
        // logoInfo.clickOnAndroid.
        java.util.regex.Matcher answer = java.util.regex.Pattern
                .compile("function getCompanyLogo\\(\\)\\{logoInfo\\.clickOnAndroid\\(\"([^\"]*)\"\\);\\}").matcher(cardPage);
        assertTrue(cardPage, answer.find());
        assertEquals(logo, answer.group(1));
        // The bridge method is called from its own thread and joined, then the looper is run so
        // that the work it posts to the main thread opens the share sheet.
        Thread bridge = new Thread(() -> ((WebViewActivity.JsBridge) shadowOf(web).getJavascriptInterface("logoInfo"))
                .clickOnAndroid(answer.group(1)));
        bridge.start();
        bridge.join();
        JobTestSupport.idle();
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        JobTestSupport.tap(sheet.getContentView().findViewById(R.id.btn_popup_wechat));
        Intent sent = JobTestSupport.waitForStart(card);
        assertNotNull("sharing the e-card started nothing", sent);
        // The WeChat share of the e-card carries the card page's address.
        assertTrue(String.valueOf(sent.getExtras()), String.valueOf(sent.getExtras()).contains(cardUrl));
    }

    /** The address a screen's web view loaded. */
    private static String loaded(Activity screen) throws Exception {
        WebView web = (WebView) screen.findViewById(R.id.vb_content);
        // The address is set asynchronously, so the test waits for one before reporting progress.
        JobTestSupport.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The browser engine (not run here) reports the page loaded, which ends the screen's progress.
        if (shadowOf(web).getWebChromeClient() != null) {
            // Reporting progress 100 to the chrome client stands in for the finished page load
            // that ends the screen's progress display.
            shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        }
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The page at that address, as the web view would fetch it; it must be there. */
    private static String page(String url) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        // A status other than 200 fails with the address as the message.
        assertEquals(url, 200, c.getResponseCode());
        // With "\A" as the delimiter the whole body comes back as one token, and an empty body
        // gives "".
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    @Test
    public void previewMyAvatarFromProfile() throws Exception {
        String mobile = "13520000082";
        JobTestSupport.registerWithCompany(mobile, "周八二");
        String avatar = Server.baseUrl() + "/files/avatar-82.png";
        // The avatar is set on the server through images/avatar, with the address as its etag.
        JobTestSupport.post("images/avatar", "{\"etag\":\"" + avatar + "\"}", JobTestSupport.token(mobile));
        MainActivity main = openMyTab(mobile);
        UserInfoActivity profile = JobTestSupport.open(main, UserInfoActivity.class, myTab.findViewById(R.id.tv_post));
        ShowBigImageActivity big = JobTestSupport.open(profile, ShowBigImageActivity.class, profile.findViewById(R.id.iv_avatar));
        // The big-image screen receives the avatar's address in the showBigImage extra.
        assertEquals(avatar, big.getIntent().getStringExtra("showBigImage"));
        // A height above 100 shows that the preview image was laid out at a large size.
        assertTrue(big.findViewById(R.id.iv_forword).getHeight() > 100);
    }

    /**
     * Set only by openMyTab and never reset, so between tests it still holds the previous test's
     * view until openMyTab runs again.
     */
    private static View myTab;

    /** Logs in and shows the my tab; returns the main screen (the tab's view is in myTab). */
    private static MainActivity openMyTab(String mobile) {
        MainActivity main = JobTestSupport.logIn(mobile);
        myTab = JobTestSupport.showMyTab(main);
        return main;
    }

    private static MyCompanyActivity openMyCompany(String mobile) {
        // The company screen is reached from the my tab's company row, which needs myTab set
        // first.
        MainActivity main = openMyTab(mobile);
        return JobTestSupport.open(main, MyCompanyActivity.class, myTab.findViewById(R.id.rl_my_company));
    }
}
