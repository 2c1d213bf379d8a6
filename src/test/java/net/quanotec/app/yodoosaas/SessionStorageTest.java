/*
 * Checks two kinds of storage that outlive the objects that wrote them. The session test writes a
 * user and session id through the shared session controller and reads them back through a freshly
 * made model on the same context. It then logs out against the test server and waits until a fresh
 * model finds nothing. The schedule test writes through one DAO instance and reads through
 * another, showing that a replace drops every earlier row.
 */
package net.quanotec.app.yodoosaas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.TextUtils;

import net.quanotec.app.yodoosaas.db.ScheduleDao;
import net.quanotec.app.yodoosaas.entity.Schedule;
import net.quanotec.app.yodoosaas.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.server.Server;

/** What the app keeps across a restart: the logged-in session and the stored schedules. */
@RunWith(RobolectricTestRunner.class)
public class SessionStorageTest {

    @Test
    public void sessionSavedAtLoginIsReadBackAfterRestartAndClearedAtLogout() throws Exception {
        // The session controller is made once per process and keeps the context it was made with.
        Context app = AppSession.getInstance().getContext();
        User user = new User();
        user.setId(7);
        user.setMobile("13800000099");
        AppSession.getInstance().setCurrentUser(user);
        AppSession.getInstance().setSessionId("session-7");

        // A new model built on the same context sees only what was persisted, which is how a
        // restart is simulated here.
        YodooHXSDKModel restarted = new YodooHXSDKModel(app);
        assertEquals("13800000099", restarted.getCurrentUser().getMobile());
        assertEquals("session-7", restarted.getToken());

        // The log-out tells the server replacement, then the chat SDK logs out on its worker thread.
        System.setProperty("yodoo.server.url", Server.start(0));
        try {
            AppSession.getInstance().setEaseMobCallback(null);
            // Polls for up to 20000 ms, running queued main-thread work and sleeping 50 ms per
            // round. A timeout does not fail the test here; the asserts after the finally block
            // catch it.
            long end = System.currentTimeMillis() + 20000;
            while (new YodooHXSDKModel(app).getCurrentUser() != null && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
        } finally {
            // Stopping in finally keeps the server from outliving a wait that throws.
            Server.stop();
        }
        restarted = new YodooHXSDKModel(app);
        assertNull(restarted.getCurrentUser());
        assertTrue(TextUtils.isEmpty(restarted.getToken()));
    }

    @Test
    public void scheduleDaoReplacesWhatItHolds() {
        Context app = RuntimeEnvironment.getApplication();
        Schedule first = new Schedule();
        first.setId(1);
        first.setName("晨会");
        Schedule second = new Schedule();
        second.setId(2);
        second.setName("评审");
        new ScheduleDao(app).replaceSchedules(Arrays.asList(first, second));

        List<Schedule> stored = new ScheduleDao(app).loadSchedules();
        assertEquals(2, stored.size());
        // The test does not rely on load order, so the first schedule's name is accepted in either
        // slot.
        assertTrue(stored.get(0).getName().equals("晨会") || stored.get(1).getName().equals("晨会"));

        new ScheduleDao(app).replaceSchedules(Collections.singletonList(second));
        stored = new ScheduleDao(app).loadSchedules();
        assertEquals(1, stored.size());
        assertEquals("评审", stored.get(0).getName());
    }
}
