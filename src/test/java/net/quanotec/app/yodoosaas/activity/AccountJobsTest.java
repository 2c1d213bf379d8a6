/*
 * Drives account set-up through real activity screens under Robolectric, while the app talks to a
 * test server whose records and sent SMS codes the test reads directly. Each test types into
 * fields and taps buttons through JobTestSupport, then builds the next screen from the Intent the
 * current one started. It ends with asserts on both the shown UI and the server's stored records.
 * Class setup creates one owner account with a company, which the join test needs for an
 * invitation code. Every test runs logged out at both ends.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;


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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;


import stubs.server.Server;

/**
 * Register an account by SMS code, reset a forgotten password, and create or
 * join a company, each driven through the app's screens against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class AccountJobsTest {

    /**
     * Owner account made once for the whole class; only the join test uses it, to ask for an
     * invitation code.
     */
    private static final String OWNER = "13900000001";
    private static final String PASSWORD = JobTestSupport.PASSWORD;

    @BeforeClass
    public static void startServer() throws Exception {
        JobTestSupport.startServer();
        // register returns the new user's id, which the company request needs as userId.
        long id = JobTestSupport.register(OWNER);
        JobTestSupport.post("registers/registOrganisation",
                "{\"orgName\":\"邀请公司\",\"nickname\":\"李四\",\"userId\":" + id + "}", null);
    }

    @AfterClass
    public static void stopServer() {
        Server.stop();
    }

    /** The app keeps its session in a static controller; each job starts and ends logged out. */
    @Before
    @After
    public void forgetSavedLogin() {
        JobTestSupport.logOut();
    }

    @Test
    public void registerByMobileAndSmsCodeThenSetPassword() throws Exception {
        String mobile = "13900000011";
        LoginActivity login = JobTestSupport.openLogin();
        JobTestSupport.tap(login.getRightButton());
        // getNextStartedActivity only reports the Intent; the test builds the next screen from it
        // itself.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        assertEquals("请输入手机号码", ((EditText) register.findViewById(R.id.et_phone)).getHint().toString());
        // The code field must be hidden before a phone number is submitted.
        assertTrue("a second code field shows", !register.findViewById(R.id.et_captcha).isShown());
        JobTestSupport.type(register, R.id.et_phone, mobile);
        JobTestSupport.tap(register, R.id.btn_next);
        final LinearLayout boxes = (LinearLayout) register.findViewById(R.id.ll_captcha);
        // Once the number is sent, the screen shows a row of code boxes. Waiting for exactly four
        // children keeps the loop below in range.
        JobTestSupport.waitUntil(() -> boxes.getVisibility() == View.VISIBLE && boxes.getChildCount() == 4);
        String code = Server.lastSmsCode(mobile);
        for (int i = 0; i < 4; i++) {
            // Each box gets one character of the code the server sent. A code shorter than four
            // characters would make substring throw.
            JobTestSupport.type(boxes.getChildAt(i), code.substring(i, i + 1));
        }
        JobTestSupport.tap(register, R.id.btn_next);
        next = shadowOf(register).getNextStartedActivity();
        assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());

        SetPasswordActivity setPassword = Robolectric.buildActivity(SetPasswordActivity.class, next).setup().get();
        assertPasswordField(setPassword, R.id.et_set_password, "请输入密码");
        assertPasswordField(setPassword, R.id.et_sure_password, "请再次输入密码");
        JobTestSupport.type(setPassword, R.id.et_set_password, PASSWORD);
        JobTestSupport.type(setPassword, R.id.et_sure_password, PASSWORD);
        JobTestSupport.tap(setPassword, R.id.btn_next);
        // Unlike the taps above, this tap's next screen is waited for rather than read at once.
        next = JobTestSupport.waitForStart(setPassword);
        assertNotNull("setting the password opened no screen", next);
        assertEquals(CreateJoinCompanyActivity.class.getName(), next.getComponent().getClassName());
        // The new screen receives the user as a JSON string extra named user, and its mobile must
        // be the one just registered.
        assertEquals(mobile, new JSONObject(next.getExtras().getString("user")).getString("mobile"));
        assertNotNull("server holds no such user", JobTestSupport.record("users", "mobile", mobile));
    }

    @Test
    public void createCompanyFromTheCreateOrJoinScreen() throws Exception {
        String mobile = "13900000012";
        long id = JobTestSupport.register(mobile);
        // A user registered without a company lands on the create-or-join screen after logging in.
        CreateJoinCompanyActivity choice = loginWithoutCompany(mobile);
        JobTestSupport.tap(choice, R.id.btn_create);
        Intent next = shadowOf(choice).getNextStartedActivity();
        assertEquals(CreateCompanyActivity.class.getName(), next.getComponent().getClassName());

        CreateCompanyActivity create = Robolectric.buildActivity(CreateCompanyActivity.class, next).setup().get();
        JobTestSupport.type(create, R.id.et_company_name, "新建公司");
        JobTestSupport.type(create, R.id.et_realname, "王五");
        JobTestSupport.tap(create, R.id.btn_complete);
        final View complete = create.findViewById(R.id.fl_create_complete);
        // Creation counts as done when the completion panel shows and its look button exists.
        JobTestSupport.waitUntil(() -> complete.getVisibility() == View.VISIBLE && create.findViewById(R.id.btn_look) != null);
        assertEquals("新建公司", ((TextView) create.findViewById(R.id.tv_org_name)).getText().toString());

        JSONObject org = null;
        JSONArray orgs = new JSONArray(Server.records("orgs"));
        // Scans every stored company for the typed name; if several match, the last one wins.
        for (int i = 0; i < orgs.length(); i++) {
            if ("新建公司".equals(orgs.getJSONObject(i).getString("name"))) org = orgs.getJSONObject(i);
        }
        assertNotNull("server holds no such company", org);
        // The new company is owned by the registering user, and that user's orgId now points at
        // it.
        assertEquals(id, org.getLong("ownerId"));
        assertEquals(org.getLong("id"), JobTestSupport.record("users", "mobile", mobile).getLong("orgId"));

        JobTestSupport.tap(create, R.id.btn_look);
        assertEquals(MainActivity.class.getName(),
                shadowOf(create).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void joinCompanyByInvitationCode() throws Exception {
        String token = JobTestSupport.token(OWNER);
        // The owner asks for an invitation code with ifUpdate 0. The data object carries both the
        // code and the id of the company it belongs to.
        JSONObject invitation = JobTestSupport.post("invitation/invitationCode", "{\"ifUpdate\":0}", token).getJSONObject("data");
        String mobile = "13900000013";
        JobTestSupport.register(mobile);

        CreateJoinCompanyActivity choice = loginWithoutCompany(mobile);
        JobTestSupport.tap(choice, R.id.btn_join);
        Intent next = shadowOf(choice).getNextStartedActivity();
        assertEquals(JoinCompanyActivity.class.getName(), next.getComponent().getClassName());

        JoinCompanyActivity join = Robolectric.buildActivity(JoinCompanyActivity.class, next).setup().get();
        JobTestSupport.type(join, R.id.et_organization_code, invitation.getString("invitationcode"));
        JobTestSupport.type(join, R.id.et_name, "赵六");
        JobTestSupport.tap(join, R.id.btn_join_enterprise);
        final View complete = join.findViewById(R.id.fl_create_complete);
        JobTestSupport.waitUntil(() -> complete.getVisibility() == View.VISIBLE && join.findViewById(R.id.btn_start) != null);

        JSONObject user = JobTestSupport.record("users", "mobile", mobile);
        // Joining moves the user into the inviting company and stores the name typed on the join
        // screen.
        assertEquals(invitation.getLong("orgId"), user.getLong("orgId"));
        assertEquals("赵六", user.getString("nickname"));
        JobTestSupport.tap(join, R.id.btn_start);
        assertEquals(MainActivity.class.getName(),
                shadowOf(join).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetForgottenPasswordBySmsThenLogInWithIt() throws Exception {
        String mobile = "13900000014";
        String newPassword = "newpass2";
        long id = JobTestSupport.register(mobile);
        // This user gets a company before the reset, unlike the users of the create and join
        // tests, who have none.
        JobTestSupport.post("registers/registOrganisation", "{\"orgName\":\"重置公司\",\"nickname\":\"钱七\",\"userId\":" + id + "}", null);

        LoginActivity login = JobTestSupport.openLogin();
        JobTestSupport.type(login, R.id.username, mobile);
        JobTestSupport.tap(login, R.id.tv_forget_password);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgetPasswordActivity.class.getName(), next.getComponent().getClassName());

        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, next).setup().get();
        // The mobile typed on the log-in screen is carried into the forgot-password screen.
        assertEquals(mobile, ((EditText) forget.findViewById(R.id.et_phone)).getText().toString());
        JobTestSupport.tap(forget, R.id.btn_captcha);
        // The captcha button turns disabled once a code has been sent; the test waits for both
        // conditions before reading the hint.
        JobTestSupport.waitUntil(() -> Server.lastSmsCode(mobile) != null && !forget.findViewById(R.id.btn_captcha).isEnabled());
        // Runs queued main-thread work so the screen has settled before its hint is checked.
        ShadowLooper.idleMainLooper();
        assertEquals("输入验证码", ((EditText) forget.findViewById(R.id.et_captcha)).getHint().toString());
        JobTestSupport.type(forget, R.id.et_captcha, Server.lastSmsCode(mobile));
        JobTestSupport.tap(forget, R.id.btn_next);
        next = JobTestSupport.waitForStart(forget);
        assertNotNull("a right code opened no screen", next);
        assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());

        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, next).setup().get();
        assertPasswordField(reset, R.id.et_new_password, "请输入新密码");
        assertPasswordField(reset, R.id.et_sure_password, "请再次输入密码");
        JobTestSupport.type(reset, R.id.et_new_password, newPassword);
        JobTestSupport.type(reset, R.id.et_sure_password, newPassword);
        JobTestSupport.tap(reset, R.id.btn_complete);
        next = JobTestSupport.waitForStart(reset);
        assertNotNull("reset opened no screen", next);
        // A completed reset leads straight into the main screen.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // A token request with the new password must return the same user id, which shows the
        // server stored the change.
        JSONObject again = JobTestSupport.post("token", "{\"mobile\":\"" + mobile + "\",\"password\":\"" + newPassword + "\"}", null);
        assertEquals(id, again.getJSONObject("data").getLong("id"));
    }

    /** A password field says what it wants and hides what is typed. */
    static void assertPasswordField(Activity screen, int id, String hint) {
        // The input type must equal exactly text class plus password variation (0x01 | 0x80 =
        // 0x81), so any extra flag fails the check.
        EditText field = (EditText) screen.findViewById(id);
        assertEquals(hint, field.getHint().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType());
    }

    private static CreateJoinCompanyActivity loginWithoutCompany(String mobile) {
        // Logs in through the log-in screen, checks where it went, and builds that screen from the
        // started Intent.
        Intent next = JobTestSupport.submitLogin(mobile, PASSWORD);
        assertEquals(CreateJoinCompanyActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(CreateJoinCompanyActivity.class, next).setup().get();
    }
}
