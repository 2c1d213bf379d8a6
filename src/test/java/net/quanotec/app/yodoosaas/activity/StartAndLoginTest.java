/*
 * Tests the first-run and log-in flow on a local server replacement under Robolectric, building
 * each activity from the intent its predecessor started. One account with a company is registered
 * once for the class, and an account without a company is registered inside its own test. The
 * splash and guide test drives the screens directly. The log-in tests go through helpers that type
 * the credentials and return the next intent, then check where it leads, or check that nothing
 * starts and a toast carries the server's message.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.yodoo.fkb.brcc.android.R;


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
import org.robolectric.shadows.ShadowToast;


import stubs.server.Server;

/**
 * From the launcher through the guide to log in, and log in against the server
 * replacement, with its error branches (wrong password, an account without a company).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class StartAndLoginTest {

    /**
     * Registered with a company in startServer; the tests log in with JobTestSupport.PASSWORD.
     */
    private static final String MOBILE = "13800000001";

    @BeforeClass
    public static void startServer() throws Exception {
        JobTestSupport.startServer();
        JobTestSupport.registerWithCompany(MOBILE, "张三");
    }

    @AfterClass
    public static void stopServer() {
        Server.stop();
    }

    /** The app keeps its session in a static controller; each job starts and ends logged out. */
    @Before
    @After
    public void forgetSavedLogin() {
        // Runs both before and after each test, so every test starts logged out whatever the
        // previous one left behind.
        JobTestSupport.logOut();
    }

    @Test
    public void firstStartShowsGuideWhoseLoginButtonOpensLogin() {
        // setup takes the splash through create, start and resume, after which it has already
        // asked for the next screen; on this first start that screen is the guide.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        // Idling the main looper runs the posted work, so the pager has its pages before they are
        // read.
        ShadowLooper.idleMainLooper();
        // The user swipes through the guide; its last page holds the log-in button.
        ViewPager pages = (ViewPager) guide.findViewById(R.id.vp_guide);
        // Jumps to the last page without animation; count minus one is the last index, for example
        // 3 for four pages.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        ShadowLooper.idleMainLooper();
        View login = null;
        // The pager keeps several pages as children, each with its own btn_login, so only the one
        // currently shown is kept; if none is shown, login stays null.
        for (int i = 0; i < pages.getChildCount(); i++) {
            View button = pages.getChildAt(i).findViewById(R.id.btn_login);
            if (button.isShown()) login = button;
        }
        JobTestSupport.tap(login);
        // Tapping only records an intent, so the check reads it from the guide's shadow.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginWithRegisteredPasswordOpensMainScreenUnderItsGuideMask() {
        // submitLogin returns the intent the log-in screen started, and openMain builds the main
        // screen from it.
        MainActivity main = JobTestSupport.openMain(JobTestSupport.submitLogin(MOBILE, JobTestSupport.PASSWORD));
        // A new user's main screen lies under the guide mask until 我知道了 closes it.
        Dialog mask = JobTestSupport.mask();
        assertNotNull(mask);
        // While the mask is up, tapping btn_message must fail the helper's own assertion, which
        // proves that the mask blocks the screen.
        assertThrows(AssertionError.class, () -> JobTestSupport.tap(main, R.id.btn_message));
        JobTestSupport.tap(mask.findViewById(R.id.btn_mask_cancel));
        JobTestSupport.tap(main, R.id.btn_message);
        JobTestSupport.idle();
        // Once the mask is closed, the same tap goes through and ll_wait is shown.
        assertTrue(main.findViewById(R.id.ll_wait).isShown());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity login = JobTestSupport.openLogin();
        JobTestSupport.type(login, R.id.username, MOBILE);
        JobTestSupport.type(login, R.id.password, "wrong");
        JobTestSupport.tap(login, R.id.btn_login);

        // Polls for up to 40000 ms (40 s), idling the looper between sleeps, because the server's
        // answer arrives asynchronously and the toast only appears once its callback has run.
        long end = System.currentTimeMillis() + 40000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            JobTestSupport.sleep();
        }
        // Only the ending is checked, so any prefix before the server's message is allowed; the
        // full toast text serves as the failure message.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("密码错误"));
        // No next activity means the log-in screen stayed where it was.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void accountWithoutCompanyGoesOnToCreateOrJoinOne() throws Exception {
        // The server lives for the whole class, so this number must differ from every other
        // account registered here; it is registered without a company.
        String mobile = "13800000002";
        JobTestSupport.register(mobile);
        Intent next = JobTestSupport.submitLogin(mobile, JobTestSupport.PASSWORD);
        assertEquals(CreateJoinCompanyActivity.class.getName(), next.getComponent().getClassName());
    }
}
