package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
 * Jobs 4, 5 and 7: register an account by SMS code, reset a forgotten password, and create or
 * join a company, each driven through the app's screens against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class AccountJobsTest {

    private static final String OWNER = "13900000001";
    private static final String PASSWORD = JobTestSupport.PASSWORD;

    @BeforeClass
    public static void startServer() throws Exception {
        JobTestSupport.startServer();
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
        login.getRightButton().performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        ((EditText) register.findViewById(R.id.et_phone)).setText(mobile);
        register.findViewById(R.id.btn_next).performClick();
        final LinearLayout boxes = (LinearLayout) register.findViewById(R.id.ll_captcha);
        JobTestSupport.waitUntil(() -> boxes.getVisibility() == View.VISIBLE && boxes.getChildCount() == 4);
        String code = Server.lastSmsCode(mobile);
        for (int i = 0; i < 4; i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
        register.findViewById(R.id.btn_next).performClick();
        next = shadowOf(register).getNextStartedActivity();
        assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());

        SetPasswordActivity setPassword = Robolectric.buildActivity(SetPasswordActivity.class, next).setup().get();
        ((EditText) setPassword.findViewById(R.id.et_set_password)).setText(PASSWORD);
        ((EditText) setPassword.findViewById(R.id.et_sure_password)).setText(PASSWORD);
        setPassword.findViewById(R.id.btn_next).performClick();
        next = JobTestSupport.waitForStart(setPassword);
        assertNotNull("setting the password opened no screen", next);
        assertEquals(CreateJoinCompanyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(mobile, new JSONObject(next.getExtras().getString("user")).getString("mobile"));
        assertNotNull("server holds no such user", JobTestSupport.record("users", "mobile", mobile));
    }

    @Test
    public void createCompanyFromTheCreateOrJoinScreen() throws Exception {
        String mobile = "13900000012";
        long id = JobTestSupport.register(mobile);
        CreateJoinCompanyActivity choice = loginWithoutCompany(mobile);
        choice.findViewById(R.id.btn_create).performClick();
        Intent next = shadowOf(choice).getNextStartedActivity();
        assertEquals(CreateCompanyActivity.class.getName(), next.getComponent().getClassName());

        CreateCompanyActivity create = Robolectric.buildActivity(CreateCompanyActivity.class, next).setup().get();
        ((EditText) create.findViewById(R.id.et_company_name)).setText("新建公司");
        ((EditText) create.findViewById(R.id.et_realname)).setText("王五");
        create.findViewById(R.id.btn_complete).performClick();
        final View complete = create.findViewById(R.id.fl_create_complete);
        JobTestSupport.waitUntil(() -> complete.getVisibility() == View.VISIBLE && create.findViewById(R.id.btn_look) != null);
        assertEquals("新建公司", ((TextView) create.findViewById(R.id.tv_org_name)).getText().toString());

        JSONObject org = null;
        JSONArray orgs = new JSONArray(Server.records("orgs"));
        for (int i = 0; i < orgs.length(); i++) {
            if ("新建公司".equals(orgs.getJSONObject(i).getString("name"))) org = orgs.getJSONObject(i);
        }
        assertNotNull("server holds no such company", org);
        assertEquals(id, org.getLong("ownerId"));
        assertEquals(org.getLong("id"), JobTestSupport.record("users", "mobile", mobile).getLong("orgId"));

        create.findViewById(R.id.btn_look).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(create).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void joinCompanyByInvitationCode() throws Exception {
        String token = JobTestSupport.token(OWNER);
        JSONObject invitation = JobTestSupport.post("invitation/invitationCode", "{\"ifUpdate\":0}", token).getJSONObject("data");
        String mobile = "13900000013";
        JobTestSupport.register(mobile);

        CreateJoinCompanyActivity choice = loginWithoutCompany(mobile);
        choice.findViewById(R.id.btn_join).performClick();
        Intent next = shadowOf(choice).getNextStartedActivity();
        assertEquals(JoinCompanyActivity.class.getName(), next.getComponent().getClassName());

        JoinCompanyActivity join = Robolectric.buildActivity(JoinCompanyActivity.class, next).setup().get();
        ((EditText) join.findViewById(R.id.et_organization_code)).setText(invitation.getString("invitationcode"));
        ((EditText) join.findViewById(R.id.et_name)).setText("赵六");
        join.findViewById(R.id.btn_join_enterprise).performClick();
        final View complete = join.findViewById(R.id.fl_create_complete);
        JobTestSupport.waitUntil(() -> complete.getVisibility() == View.VISIBLE && join.findViewById(R.id.btn_start) != null);

        JSONObject user = JobTestSupport.record("users", "mobile", mobile);
        assertEquals(invitation.getLong("orgId"), user.getLong("orgId"));
        assertEquals("赵六", user.getString("nickname"));
        join.findViewById(R.id.btn_start).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(join).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetForgottenPasswordBySmsThenLogInWithIt() throws Exception {
        String mobile = "13900000014";
        String newPassword = "newpass2";
        long id = JobTestSupport.register(mobile);
        JobTestSupport.post("registers/registOrganisation", "{\"orgName\":\"重置公司\",\"nickname\":\"钱七\",\"userId\":" + id + "}", null);

        LoginActivity login = JobTestSupport.openLogin();
        ((EditText) login.findViewById(R.id.username)).setText(mobile);
        login.findViewById(R.id.tv_forget_password).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgetPasswordActivity.class.getName(), next.getComponent().getClassName());

        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, next).setup().get();
        assertEquals(mobile, ((EditText) forget.findViewById(R.id.et_phone)).getText().toString());
        forget.findViewById(R.id.btn_captcha).performClick();
        JobTestSupport.waitUntil(() -> Server.lastSmsCode(mobile) != null && !forget.findViewById(R.id.btn_captcha).isEnabled());
        ShadowLooper.idleMainLooper();
        ((EditText) forget.findViewById(R.id.et_captcha)).setText(Server.lastSmsCode(mobile));
        forget.findViewById(R.id.btn_next).performClick();
        next = JobTestSupport.waitForStart(forget);
        assertNotNull("a right code opened no screen", next);
        assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());

        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, next).setup().get();
        ((EditText) reset.findViewById(R.id.et_new_password)).setText(newPassword);
        ((EditText) reset.findViewById(R.id.et_sure_password)).setText(newPassword);
        reset.findViewById(R.id.btn_complete).performClick();
        next = JobTestSupport.waitForStart(reset);
        assertNotNull("reset opened no screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        JSONObject again = JobTestSupport.post("token", "{\"mobile\":\"" + mobile + "\",\"password\":\"" + newPassword + "\"}", null);
        assertEquals(id, again.getJSONObject("data").getLong("id"));
    }

    private static CreateJoinCompanyActivity loginWithoutCompany(String mobile) {
        Intent next = JobTestSupport.submitLogin(mobile, PASSWORD);
        assertEquals(CreateJoinCompanyActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(CreateJoinCompanyActivity.class, next).setup().get();
    }
}
