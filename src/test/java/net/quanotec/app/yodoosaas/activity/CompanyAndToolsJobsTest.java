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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.iflytek.cloud.SpeechRecognizer;
import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.util.EditLauncher;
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
    public void manageCompanyRenameStaffInviteAndDismissLogsOut() throws Exception {
        String mobile = "13520000071";
        JobTestSupport.registerWithCompany(mobile, "周七一");
        MyCompanyActivity company = openMyCompany(mobile);
        long orgId = JobTestSupport.record("users", "mobile", mobile).getLong("orgId");
        JobTestSupport.waitUntil(() -> JobTestSupport.text(company, R.id.tv_org_code).length() == 6);

        company.findViewById(R.id.rl_company_name).performClick();
        EditActivity edit = JobTestSupport.start(EditActivity.class, shadowOf(company).getNextStartedActivity());
        ((EditText) edit.findViewById(R.id.et_content)).setText("七一科技");
        edit.getRightButton().performClick();
        shadowOf(company).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        JobTestSupport.waitUntil(() -> "七一科技".equals(JobTestSupport.text(company, R.id.tv_company_name)));
        assertEquals("七一科技", JobTestSupport.record("orgs", "id", String.valueOf(orgId)).getString("name"));

        company.findViewById(R.id.rl_allow_staff).performClick();
        JobTestSupport.waitUntil(() -> JobTestSupport.record("orgs", "id", String.valueOf(orgId)).getInt("allowInvit") == 0);

        company.findViewById(R.id.btn_dismiss_company).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_ios_dialog_positive).performClick();
        Intent next = JobTestSupport.waitForStart(company);
        assertNotNull("leaving opened no screen", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, JobTestSupport.record("users", "mobile", mobile).getLong("orgId"));
        assertTrue(JobTestSupport.record("orgs", "id", String.valueOf(orgId)) == null);
    }

    @Test
    public void inviteCodeFaceToFaceShowsCodeAndQrAndShares() throws Exception {
        String mobile = "13520000072";
        JobTestSupport.registerWithCompany(mobile, "周七二");
        MyCompanyActivity company = openMyCompany(mobile);
        JobTestSupport.waitUntil(() -> company.findViewById(R.id.rl_invite_code).getVisibility() == View.VISIBLE);
        FaceToFaceActivity face = JobTestSupport.open(company, FaceToFaceActivity.class, company.findViewById(R.id.rl_invite_code));
        JobTestSupport.waitUntil(() -> ((ImageView) face.findViewById(R.id.iv_qrcode)).getDrawable() != null
                && JobTestSupport.text(face, R.id.tv_prompt).length() > 0);
        JSONObject invitation = JobTestSupport.record("invitations", "inviterId",
                JobTestSupport.record("users", "mobile", mobile).getString("id"));
        assertNotNull(invitation);
        JobTestSupport.waitUntil(() -> ((ViewGroup) face.findViewById(R.id.ll_captcha)).getChildCount() == 6);
        assertTrue(JobTestSupport.text(face, R.id.tv_face_to_face_code).contains(invitation.getString("invitationcode")));

        face.getRightImageButton().performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_popup_message).performClick();
        Intent sms = JobTestSupport.waitForStart(face);
        assertNotNull("sharing by text message started nothing", sms);
        assertTrue(String.valueOf(sms.getExtras()), String.valueOf(sms.getExtras()).contains(invitation.getString("invitationPath")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void webConsoleLoginByScanningItsQrAndWebLogout() throws Exception {
        String mobile = "13520000074";
        JobTestSupport.registerWithCompany(mobile, "周七四");
        String webToken = JobTestSupport.post("web/qrcode", "{}", null).getJSONObject("data").getString("webToken");
        MainActivity main = JobTestSupport.logIn(mobile);

        LoginWebActivity confirm = scan(main, LoginWebActivity.class, "webToken:" + webToken);
        JobTestSupport.waitUntil(() -> JobTestSupport.record("webLogins", "webToken", webToken).getInt("status") == 0);
        confirm.findViewById(R.id.btn_login).performClick();
        JobTestSupport.waitUntil(confirm::isFinishing);
        JSONObject login = JobTestSupport.record("webLogins", "webToken", webToken);
        assertEquals(1, login.getInt("status"));
        assertEquals(JobTestSupport.record("users", "mobile", mobile).getLong("id"), login.getLong("userId"));

        Intent state = new Intent(main, LoginWebActivity.class).putExtra("loginWebType", LoginWebActivity.LoginWebType.LOGINED_WEB);
        LoginWebActivity loggedIn = JobTestSupport.start(LoginWebActivity.class, state);
        loggedIn.findViewById(R.id.btn_logout_web_fkb).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ios_dialog_positive).performClick();
        JobTestSupport.waitUntil(loggedIn::isFinishing);
        assertEquals(3, JobTestSupport.record("webLogins", "webToken", webToken).getInt("status"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanRoutesToUserProfileAndWebPage() throws Exception {
        String mobile = "13520000078";
        JobTestSupport.registerWithCompany(mobile, "周七八");
        String easemobId = JobTestSupport.record("users", "mobile", mobile).getString("easemobId");
        MainActivity main = JobTestSupport.logIn(mobile);

        UserInfoActivity profile = scan(main, UserInfoActivity.class, "userQrcode:" + easemobId);
        assertEquals(easemobId, profile.getIntent().getExtras().getString("easemobId"));
        WebActivity page = scan(main, WebActivity.class, "https://www.company.example/news");
        assertTrue(String.valueOf(page.getIntent().getExtras()), String.valueOf(page.getIntent().getExtras()).contains("https://www.company.example/news"));
    }

    /**
     * Message tab "+", 扫一扫, then the scanner's picture button with a picture of a QR code holding
     * the text; the scanner's result goes back to the main screen, whose router opens the screen.
     */
    private static <T extends Activity> T scan(MainActivity main, Class<T> type, String text) throws Exception {
        main.findViewById(R.id.btn_message).performClick();
        JobTestSupport.idle();
        main.getRightImageButton().performClick();
        PopupWindow plus = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ScanActivity scanner = JobTestSupport.open(main, ScanActivity.class, plus.getContentView().findViewById(R.id.btn_scan));
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            QrCodeUtils.createQrCode(text).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        scanner.findViewById(R.id.ib_picture).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        JobTestSupport.waitUntil(scanner::isFinishing);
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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        EditLauncher.openLongContentEdit(main, R.string.lable_remark, R.string.hint_please_input_remark_200, "", 200, 27);
        EditLongContentActivity edit = JobTestSupport.start(EditLongContentActivity.class, shadowOf(main).getNextStartedActivity());
        View mic = edit.findViewById(R.id.imageview_speech_edittext);
        SpeechRecognizer.speak("明天去上海出差");
        long t = SystemClock.uptimeMillis();
        mic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        JobTestSupport.idle();
        mic.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 1, 1, 0));
        EditText field = (EditText) edit.findViewById(R.id.edittext_speech_edittext);
        JobTestSupport.waitUntil(() -> field.getText().toString().contains("明天去上海出差"));
    }

    @Test
    public void inviteColleagueByPhoneNumberFromContactTab() throws Exception {
        String mobile = "13520000073";
        JobTestSupport.registerWithCompany(mobile, "周七三");
        MainActivity main = JobTestSupport.logIn(mobile);
        main.findViewById(R.id.btn_contact).performClick();
        JobTestSupport.idle();
        InviteUserActivity invite = JobTestSupport.open(main, InviteUserActivity.class, main.getRightImageButton());
        PhoneInviteActivity phone = JobTestSupport.open(invite, PhoneInviteActivity.class, invite.findViewById(R.id.rl_phone_invite));
        ((EditText) phone.findViewById(R.id.et_add_name)).setText("吴七三");
        ((EditText) phone.findViewById(R.id.et_add_phone)).setText("13520000731");
        phone.findViewById(R.id.btn_add).performClick();
        JobTestSupport.waitUntil(phone::isFinishing);
        JSONObject invitation = JobTestSupport.record("phoneInvitations", "mobile", "13520000731");
        assertNotNull(invitation);
        assertEquals("吴七三", invitation.getString("username"));
        assertEquals(JobTestSupport.record("users", "mobile", mobile).getLong("orgId"), invitation.getLong("orgId"));
    }

    @Test
    public void recommendAppThroughShareSheet() throws Exception {
        String mobile = "13520000080";
        JobTestSupport.registerWithCompany(mobile, "周八十");
        ShareActivity share = JobTestSupport.open(openMyTab(mobile), ShareActivity.class, myTab.findViewById(R.id.btn_recommend));
        share.findViewById(R.id.btn_wechat).performClick();
        Intent sent = JobTestSupport.waitForStart(share);
        assertNotNull("sharing to WeChat started nothing", sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(String.valueOf(sent.getExtras()), sent.getStringExtra(Intent.EXTRA_TEXT).contains("http"));
    }

    @Test
    public void expenditureReportAndCompanyCardFromWorkTab() throws Exception {
        String mobile = "13520000017";
        JobTestSupport.registerWithCompany(mobile, "周十七");
        MainActivity main = JobTestSupport.logIn(mobile);
        main.findViewById(R.id.btn_work).performClick();
        JobTestSupport.idle();
        WebActivity report = JobTestSupport.open(main, WebActivity.class, main.findViewById(R.id.lay_fragment_work_kaizhi));
        String url = report.getIntent().getExtras().getString("content");
        assertTrue(url, url.startsWith(Server.baseUrl() + "/api/view/billview.jsp?token="));
        WebViewActivity card = JobTestSupport.open(main, WebViewActivity.class, main.findViewById(R.id.lay_fragment_work_ecard));
        String orgCode = JobTestSupport.record("users", "mobile", mobile).getString("orgCode");
        assertTrue(String.valueOf(card.getIntent().getExtras()), String.valueOf(card.getIntent().getExtras()).contains("/web/user/companyCard?orgCode=" + orgCode));
    }

    @Test
    public void previewMyAvatarFromProfile() throws Exception {
        String mobile = "13520000082";
        JobTestSupport.registerWithCompany(mobile, "周八二");
        String avatar = Server.baseUrl() + "/files/avatar-82.png";
        JobTestSupport.post("images/avatar", "{\"etag\":\"" + avatar + "\"}", JobTestSupport.token(mobile));
        MainActivity main = openMyTab(mobile);
        UserInfoActivity profile = JobTestSupport.open(main, UserInfoActivity.class, myTab.findViewById(R.id.tv_post));
        ShowBigImageActivity big = JobTestSupport.open(profile, ShowBigImageActivity.class, profile.findViewById(R.id.iv_avatar));
        assertEquals(avatar, big.getIntent().getStringExtra("showBigImage"));
        assertNotNull(big.findViewById(R.id.iv_forword));
    }

    private static View myTab;

    /** Logs in and shows the my tab; returns the main screen (the tab's view is in myTab). */
    private static MainActivity openMyTab(String mobile) {
        MainActivity main = JobTestSupport.logIn(mobile);
        myTab = JobTestSupport.showMyTab(main);
        return main;
    }

    private static MyCompanyActivity openMyCompany(String mobile) {
        MainActivity main = openMyTab(mobile);
        return JobTestSupport.open(main, MyCompanyActivity.class, myTab.findViewById(R.id.rl_my_company));
    }
}
