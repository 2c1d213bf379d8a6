/*
 * Robolectric tests of the My tab's customer-service chat and of the help centre's articles and
 * support tickets. Class setup registers one user, and each test logs in as that user before it
 * runs and logs out after it. Data is seeded with `Server.addRecord` into the help record sets
 * (messages, categories, posts), and results are read back with `JobTestSupport.record` (messages,
 * users, tickets, comments). The screens' lists are polled with `lists` until the expected text
 * shows.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvavia.cyvelix.FeedBackActivity;
import com.valvavia.cyvelix.FeedBackDetailsActivity;
import com.valvavia.cyvelix.HelpCenterActivity;
import com.valvavia.cyvelix.HelpCenterTypeChildActivity;
import com.valvavia.cyvelix.ZaldaRixActivity;
import com.yodoo.fkb.brcc.android.R;
import com.zaldarix.model.IMMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.Server;

/**
 * The customer-service chat from the My tab, and the help centre's articles and
 * support tickets, against the help service's replacement in the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class HelpCentreJobsTest {

    /**
     * Used to register and log in, and to look up this user's `helpUsers` record.
     */
    private static final String MOBILE = "13740000001";

    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        JobTestSupport.startServer();
        JobTestSupport.registerWithCompany(MOBILE, "李四");
    }

    @AfterClass
    public static void stopServer() {
        Server.stop();
    }

    @Before
    public void logIn() {
        main = JobTestSupport.logIn(MOBILE);
    }

    @After
    public void forgetSavedLogin() {
        JobTestSupport.logOut();
    }

    @Test
    public void customerServiceChatKeepsTheMessageSent() throws Exception {
        ZaldaRixActivity chat = JobTestSupport.open(main, ZaldaRixActivity.class,
                JobTestSupport.showMyTab(main).findViewById(R.id.btn_cutomer_service));
        final ListView list = (ListView) chat.findViewById(R.id.kf5_listview);
        // Layout check on the input box before anything is typed.
        assertTrue("the input box is too narrow", chat.findViewById(R.id.kf5_edittext).getWidth() > 100);
        // Once connected ("正在连接..." gone), an agent's greeting is stored while the message is typed.
        JobTestSupport.waitUntil(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // The greeting is tied to this visitor through the id of the `helpUsers` record for the
        // phone, so that record must already exist after connecting; `created` is in seconds.
        Server.addRecord("helpMessages", "{\"visitor_id\":" + JobTestSupport.record("helpUsers", "phone", MOBILE).getLong("id")
                + ",\"message\":\"您好，请问有什么可以帮您？\",\"from\":\"agent\",\"created\":" + System.currentTimeMillis() / 1000 + "}");
        JobTestSupport.type(chat, R.id.kf5_edittext, "发票怎么报销？");
        JobTestSupport.tap(chat, R.id.kf5_send_btn);
        // A non-zero id on item 0 shows that the server has stored the sent message; the list then
        // holds the sent message at 0 and the greeting at 1.
        JobTestSupport.waitUntil(() -> list.getAdapter().getCount() == 2
                && ((IMMessage) list.getAdapter().getItem(0)).getId() != 0);
        assertEquals("您好，请问有什么可以帮您？", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.kf5_message_item_with_text)).getText().toString());

        IMMessage shown = (IMMessage) list.getAdapter().getItem(0);
        assertEquals("发票怎么报销？", shown.getMessage());
        assertEquals(IMMessage.STATUS_SENT, shown.getStatus());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("发票怎么报销？", ((TextView) row.findViewById(R.id.kf5_message_item_with_text)).getText().toString());
        // A hidden progress bar is how the row shows the sent status.
        assertEquals(View.GONE, row.findViewById(R.id.kf5_progressbar).getVisibility());
        JSONObject kept = JobTestSupport.record("helpMessages", "message", "发票怎么报销？");
        // Passing the whole record list as the assertion message prints what was stored if the
        // lookup fails.
        assertNotNull(Server.records("helpMessages"), kept);
        assertEquals("visitor", kept.getString("from"));
        assertTrue(JobTestSupport.record("helpUsers", "phone", MOBILE) != null);
    }

    /**
     * Matches against `String.valueOf` of each item as a substring, so it relies on the item's
     * `toString` and also finds "报销" inside the longer article title.
     */
    private static boolean lists(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void helpCentreArticlesAndSupportTicketWithComments() throws Exception {
        // `addRecord` returns the new record's id, which becomes the post's `forum_id` and places
        // the post in this category.
        String category = Server.addRecord("helpCategories", "{\"title\":\"报销\"}");
        Server.addRecord("helpPosts", "{\"title\":\"如何提交报销单\",\"content\":\"在工作台选择报销\",\"forum_id\":\"" + category + "\"}");
        MyHelpCenterActivity help = JobTestSupport.open(main, MyHelpCenterActivity.class,
                JobTestSupport.showMyTab(main).findViewById(R.id.btn_help_center));
        // 用户手册: every article, under its title.
        HelpCenterTypeChildActivity book = JobTestSupport.open(help, HelpCenterTypeChildActivity.class,
                help.findViewById(R.id.btn_user_book));
        assertEquals(help.getString(R.string.lang_user_manual), ((TextView) book.findViewById(R.id.kf5_title)).getText().toString());
        JobTestSupport.waitUntil(() -> lists((ListView) book.findViewById(R.id.kf5_listview), "如何提交报销单"));
        HelpCenterActivity centre = JobTestSupport.open(help, HelpCenterActivity.class, help.findViewById(R.id.btn_faq));
        final ListView categories = (ListView) centre.findViewById(R.id.kf5_listview);
        JobTestSupport.waitUntil(() -> lists(categories, "报销"));
        // Row 0 is the single category this class seeds.
        JobTestSupport.tapRow(categories, 0);
        HelpCenterTypeChildActivity articles = JobTestSupport.start(HelpCenterTypeChildActivity.class,
                JobTestSupport.waitForStart(centre));
        final ListView posts = (ListView) articles.findViewById(R.id.kf5_listview);
        JobTestSupport.waitUntil(() -> lists(posts, "如何提交报销单"));

        final FeedBackActivity ticket = JobTestSupport.open(centre, FeedBackActivity.class,
                centre.findViewById(R.id.kf5_right_text_view));
        JobTestSupport.type(ticket, R.id.kf5_feed_back_title, "发票无法识别");
        JobTestSupport.type(ticket, R.id.kf5_feed_back_content_et, "扫描增值税发票时提示失败");
        JobTestSupport.tap(ticket, R.id.kf5_right_text_view);
        JobTestSupport.waitUntil(ticket::isFinishing);
        JSONObject stored = JobTestSupport.record("helpTickets", "title", "发票无法识别");
        assertNotNull(Server.records("helpTickets"), stored);

        // Nothing in the app lists the user's tickets; the detail opens on the stored ticket's id.
        Intent open = new Intent(main, FeedBackDetailsActivity.class).putExtra("ticket_id", stored.getString("id"));
        final FeedBackDetailsActivity details = JobTestSupport.start(FeedBackDetailsActivity.class, open);
        final ListView comments = (ListView) details.findViewById(R.id.kf5_listview);
        // The ticket's content shows as its first comment, which proves the detail loaded the
        // ticket from the given id.
        JobTestSupport.waitUntil(() -> lists(comments, "扫描增值税发票时提示失败"));
        assertEquals("发票无法识别", ((TextView) details.findViewById(R.id.kf5_title)).getText().toString());
        JobTestSupport.type(details, R.id.kf5_edittext, "附上截图");
        JobTestSupport.tap(details, R.id.kf5_send_btn);
        JobTestSupport.waitUntil(() -> lists(comments, "附上截图"));
        // The reply is stored against the same ticket id that was passed in the intent.
        assertEquals(stored.getString("id"), JobTestSupport.record("helpComments", "content", "附上截图").getString("ticket_id"));
    }
}
