/*
 * Exercises work reports, company notices and their discussion chats through the work tab, logging
 * in as the owner before each test and out after it. Three accounts are registered once per class
 * and share one company; the joined users' ids are kept to compare with stored reader, copy and
 * group-membership fields. Each flow taps through real screens and waits for asynchronous loads
 * with JobTestSupport.waitUntil, then reads the test Server's records to check what was stored.
 * Records persist between tests, so each test finds its own by a distinct summary or title.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.entity.WorkItem;
import net.quanotec.app.yodoosaas.entity.WorkReport;
import net.quanotec.app.yodoosaas.view.SelectListMenu;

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
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Server;

/**
 * Work reports, leave, overtime, approving as a colleague, notices and work
 * messages, from the log-in through the work tab against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
// The server replacement's TLS endpoint (a notice's file is uploaded there) runs on the JDK's own
// TLS, which fails under Conscrypt.
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "zh")
public class OfficeJobsTest {

    /**
     * The owner creates the company and is logged in for every test; the reader and the copied
     * user join it in startServer.
     */
    private static final String MOBILE = "13780000001";
    private static final String READER = "13780000002";
    private static final String COPIED = "13780000003";

    /**
     * Server ids of the joined users, compared with stored recientId and copyTo values and with
     * chat group members.
     */
    private static long readerId;
    private static long copiedId;

    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        JobTestSupport.startServer();
        JobTestSupport.registerWithCompany(MOBILE, "张三");
        // The owner fetches the company invitation code (ifUpdate 0) so the other two users can
        // join it.
        String code = JobTestSupport.post("invitation/invitationCode", "{\"ifUpdate\":0}", JobTestSupport.token(MOBILE))
                .getJSONObject("data").getString("invitationcode");
        readerId = JobTestSupport.join(READER, "李四", code);
        copiedId = JobTestSupport.join(COPIED, "王五", code);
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
        // Every test starts on the main screen as the owner.
        main = JobTestSupport.logInNow(MOBILE);
    }

    /** Work tab, office grid item by its name; returns the screen it starts. */
    private Intent openOffice(String name) {
        GridView office = (GridView) main.findViewById(R.id.gv_work3);
        // Only the last matching position is tapped, and a missing item fails with its name before
        // any tap is made.
        int position = -1;
        for (int i = 0; i < office.getAdapter().getCount(); i++) {
            if (name.equals(((WorkItem) office.getAdapter().getItem(i)).getName())) {
                position = i;
            }
        }
        assertTrue("no " + name + " item in the office grid", position >= 0);
        JobTestSupport.tapRow(office, position);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertNotNull(name + " opened no screen", open);
        return open;
    }

    private WorkReportActivity openReports() throws Exception {
        WorkReportActivity reports = JobTestSupport.start(WorkReportActivity.class, openOffice("工作汇报"));
        return reports;
    }

    /** The plus button, then the daily report in the kind popup. */
    private CreateWorkReportActivity newDaily(WorkReportActivity reports) {
        // The title bar's plus button shows a popup of report kinds, taken as the application's
        // latest popup window.
        JobTestSupport.tap(reports.getRightImageButton());
        JobTestSupport.idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no report kind popup", popup);
        JobTestSupport.tap(popup.getContentView().findViewById(R.id.btn_daily));
        // The form is started for a result; it is built from the recorded intent once its target
        // class is checked.
        Intent open = shadowOf(reports).getNextStartedActivityForResult().intent;
        assertEquals(CreateWorkReportActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(CreateWorkReportActivity.class, open).setup().get();
    }

    /** Clicks a people row and picks the colleague on the chooser it starts. */
    private static void pickColleague(Activity form, int row, String nickname) throws Exception {
        JobTestSupport.tap(form, row);
        JobTestSupport.chooseColleague(form, nickname);
        JobTestSupport.idle();
    }

    private static void waitFinished(Activity form) throws Exception {
        JobTestSupport.waitUntil(form::isFinishing);
        // Forms must both finish and set RESULT_OK, so a form that finishes with any other result
        // code fails here.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    @Test
    public void writeAndSubmitDailyReportWithReaderAndCc_keepDraft() throws Exception {
        WorkReportActivity reports = openReports();
        CreateWorkReportActivity create = newDaily(reports);
        JobTestSupport.tap(create, R.id.ll_start_date);
        JobTestSupport.idle();
        Dialog dateDialog = ShadowDialog.getLatestDialog();
        // Confirms the date dialog with its preselected value; the stored startDate is only
        // checked to be positive.
        JobTestSupport.tap(dateDialog.findViewById(R.id.btn_date_time_sure));
        JobTestSupport.type(create, R.id.et_summary, "完成登录页");
        JobTestSupport.type(create, R.id.et_plan, "写测试");
        pickColleague(create, R.id.ll_people_read, "李四");
        pickColleague(create, R.id.ll_cc, "王五");
        JobTestSupport.tap(create, R.id.btn_submit);
        waitFinished(create);

        JSONObject stored = JobTestSupport.record("workreports", "todaySummary", "完成登录页");
        assertNotNull("server holds no report", stored);
        // Status 1 marks a submitted report and 0 a draft, as the draft check below shows; type 1
        // is the daily kind picked in the popup.
        assertEquals(1, stored.getInt("status"));
        assertEquals(1, stored.getInt("type"));
        // recientId is compared as the reader's numeric id, while copyTo is compared as a string
        // holding the copied user's id.
        assertEquals(readerId, stored.getLong("recientId"));
        assertEquals(String.valueOf(copiedId), stored.getString("copyTo"));
        assertTrue(stored.getLong("startDate") > 0);

        // A draft: only a summary, saved and not submitted; it shows in the draft box.
        create = newDaily(reports);
        JobTestSupport.type(create, R.id.et_summary, "未写完的日报");
        JobTestSupport.tap(create, R.id.btn_save_draft);
        waitFinished(create);
        assertEquals(0, JobTestSupport.record("workreports", "todaySummary", "未写完的日报").getInt("status"));

        // The draft box lists only drafts, so the new draft must appear while the submitted report
        // stays out.
        showDrafts(reports);
        ListView list = (ListView) reports.findViewById(R.id.lv_report);
        JobTestSupport.waitUntil(() -> summaries(list).contains("未写完的日报"));
        assertTrue(!summaries(list).contains("完成登录页"));
    }

    @Test
    public void readFilterAndDeleteReports() throws Exception {
        // Seeds a weekly report (type 2) that the reader submits to the owner, whose id is looked
        // up by mobile, and a draft of the owner's; both go straight to the server.
        JobTestSupport.post("workreports/createWorkreport", "{\"report\":{\"type\":2,\"status\":1,\"startDate\":"
                + System.currentTimeMillis() + ",\"todaySummary\":\"李四的周报\",\"recientId\":"
                + JobTestSupport.record("users", "mobile", MOBILE).getLong("id") + "}}", JobTestSupport.token(READER));
        JobTestSupport.post("workreports/createWorkreport",
                "{\"report\":{\"type\":1,\"status\":0,\"todaySummary\":\"要删的草稿\"}}", JobTestSupport.token(MOBILE));

        // Submitted to me (the first filter): open the colleague's report, which marks it read.
        WorkReportActivity reports = openReports();
        ListView list = (ListView) reports.findViewById(R.id.lv_report);
        // The list first shows reports submitted to the owner, so the seeded weekly report must
        // appear.
        JobTestSupport.waitUntil(() -> summaries(list).contains("李四的周报"));

        // The author and kind buttons filter it: 王五 wrote none, 李四 no daily report, one weekly.
        JobTestSupport.tap(reports, R.id.btn_all_author);
        pickMenuText("王五");
        // When the author filter leaves nothing, none_report must show.
        JobTestSupport.waitUntil(() -> !summaries(list).contains("李四的周报") && reports.findViewById(R.id.none_report).isShown());
        JobTestSupport.tap(reports, R.id.btn_all_author);
        pickMenuText("李四");
        JobTestSupport.waitUntil(() -> summaries(list).contains("李四的周报"));
        JobTestSupport.tap(reports, R.id.btn_all_report);
        pickMenuText("日报");
        JobTestSupport.waitUntil(() -> !summaries(list).contains("李四的周报"));
        JobTestSupport.tap(reports, R.id.btn_all_report);
        pickMenuText("周报");
        JobTestSupport.waitUntil(() -> summaries(list).contains("李四的周报"));

        ReportDetailActivity detail = openReport(reports, list, "李四的周报");
        assertEquals("李四的周报", ((android.widget.TextView) detail.findViewById(R.id.et_summary)).getText().toString());
        String me = JobTestSupport.record("users", "mobile", MOBILE).getString("id");
        // Opening the detail marks the report read: the stored reads object gains the owner's id
        // as a key.
        assertTrue(JobTestSupport.record("workreports", "todaySummary", "李四的周报").getJSONObject("reads").has(me));

        // Its chat button opens the report's discussion group of its author and its reader.
        JobTestSupport.tap(detail.getRightImageButton());
        // Expects the chat group of type 4 to hold the owner and the reader who wrote the report.
        assertChatOf(detail, "4", me, String.valueOf(readerId));

        // The draft box holds my draft; its menu deletes it after the confirmation.
        showDrafts(reports);
        JobTestSupport.waitUntil(() -> summaries(list).contains("要删的草稿"));
        assertTrue(!summaries(list).contains("李四的周报"));
        detail = openReport(reports, list, "要删的草稿");
        // The draft's right button opens a popup menu whose child at index 2 is tapped to delete.
        JobTestSupport.tap(detail.getRightButton());
        JobTestSupport.idle();
        android.view.ViewGroup menu = (android.view.ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        JobTestSupport.tap(menu.getChildAt(2));
        JobTestSupport.idle();
        // After the positive tap, the detail must finish with RESULT_OK and the server must no
        // longer hold the draft.
        JobTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ios_dialog_positive));
        waitFinished(detail);
        assertEquals(null, JobTestSupport.record("workreports", "todaySummary", "要删的草稿"));
    }

    @Test
    public void readCompanyNoticeAndSeeWhoReadIt() throws Exception {
        JSONObject owner = JobTestSupport.record("users", "mobile", MOBILE);
        // The file is uploaded first so that the notice can refer to its stored URL.
        String file = upload(MOBILE, "放假安排.txt", "周五起放假三天".getBytes("UTF-8"));
        // The notice is inserted directly as a record for all users of the owner's company, with
        // the uploaded file attached.
        String id = Server.addRecord("notices", "{\"orgId\":" + owner.getLong("orgId")
                + ",\"userId\":" + owner.getLong("id") + ",\"title\":\"放假通知\",\"content\":\"周五放假\",\"allUser\":true,\"createDate\":"
                + System.currentTimeMillis() + ",\"fileList\":[{\"filename\":\"放假安排.txt\",\"url\":\"" + file + "\"}]}");
        // The reader fetches the notice through the API, which counts as a read; with the owner
        // opening it below, two users have read it and the copied user has not.
        JobTestSupport.post("users/notices/queryNoticeById", "{\"noticeId\":" + id + "}", JobTestSupport.token(READER));

        NoticeActivity notices = JobTestSupport.start(NoticeActivity.class, openOffice("公告"));
        ListView list = (ListView) notices.findViewById(R.id.lv_notice);
        // The list counts as loaded only when its first item is a SystemNotice.
        JobTestSupport.waitUntil(() -> list.getAdapter().getCount() > 0
                && list.getAdapter().getItem(0) instanceof net.quanotec.app.yodoosaas.entity.SystemNotice);
        // A zero width would mean the unread mark takes no space and cannot be seen.
        assertTrue("the unread mark has no size", JobTestSupport.row(list, 0).findViewById(R.id.iv_status).getWidth() > 0);
        JobTestSupport.tapRow(list, 0);
        NoticeDetailActivity detail = JobTestSupport.start(NoticeDetailActivity.class, JobTestSupport.waitForStart(notices));
        assertEquals("放假通知", ((android.widget.TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        // Opening the detail adds the owner's id to the notice's reads.
        assertTrue(JobTestSupport.record("notices", "title", "放假通知").getJSONObject("reads").has(owner.getString("id")));

        // Its attachment's preview shows the file's size (21 bytes).
        android.view.ViewGroup files = (android.view.ViewGroup) detail.findViewById(R.id.ll_enclosure);
        // The attachment row appears after loading; exactly one child is expected.
        JobTestSupport.waitUntil(() -> files.getChildCount() == 1);
        EnclosurePreviewActivity preview = JobTestSupport.open(detail, EnclosurePreviewActivity.class, files.getChildAt(0));
        // The name is followed by the size in full-width brackets: the 7 Chinese characters of the
        // content take 3 bytes each in UTF-8, so 7 × 3 = 21.
        JobTestSupport.waitUntil(() -> "放假安排.txt（21B）".equals(JobTestSupport.text(preview, R.id.tv_file_name)));

        NoticeReadActivity read = JobTestSupport.open(detail, NoticeReadActivity.class, detail.findViewById(R.id.tv_status));
        android.widget.Button unread = (android.widget.Button) read.findViewById(R.id.btn_unread);
        JobTestSupport.waitUntil(() -> "未读(1)".equals(unread.getText().toString()));
        assertEquals("已读(2)", ((android.widget.Button) read.findViewById(R.id.btn_readed)).getText().toString());

        // The detail's chat button opens the notice's discussion group of the company it is for.
        android.view.View chat = detail.getRightImageButton();
        // The chat button becomes visible only after the notice has loaded, so the test waits
        // before tapping it.
        JobTestSupport.waitUntil(() -> chat.getVisibility() == android.view.View.VISIBLE);
        JobTestSupport.tap(chat);
        // Group type 3 is expected for the notice chat; since the notice is for all users, all
        // three company members must be in it.
        assertChatOf(detail, "3", owner.getString("id"), String.valueOf(readerId), String.valueOf(copiedId));
    }

    /** The notice's sender puts a file on the storage service, as an upload does; gives its address. */
    private static String upload(String mobile, String name, byte[] bytes) throws Exception {
        // Asks the server for an upload policy for this file name and size, which supplies the
        // endpoint, the object key and the access key id used below.
        JSONObject policy = JobTestSupport.post("oss/policy", "{\"fileName\":\"" + name + "\",\"size\":" + bytes.length + "}",
                JobTestSupport.token(mobile)).getJSONObject("data");
        // Builds an in-memory trust store holding only the server's certificate, so this one HTTPS
        // connection accepts the server's TLS endpoint.
        java.security.KeyStore trust = java.security.KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("oss", Server.ossCertificate());
        javax.net.ssl.TrustManagerFactory trusted = javax.net.ssl.TrustManagerFactory
                .getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
        trusted.init(trust);
        javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
        tls.init(null, trusted.getTrustManagers(), null);
        javax.net.ssl.HttpsURLConnection put = (javax.net.ssl.HttpsURLConnection) new java.net.URL("https://"
                + policy.getString("endpoint") + "/" + policy.getString("key")).openConnection();
        put.setSSLSocketFactory(tls.getSocketFactory());
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        // The Authorization header carries the policy's access key id with a fixed signature text;
        // the upload must answer 200.
        put.setRequestProperty("Authorization", "OSS " + policy.getString("accessKeyId") + ":signed");
        try (java.io.OutputStream out = put.getOutputStream()) {
            out.write(bytes);
        }
        assertEquals(200, put.getResponseCode());
        // The upload record found by its object key gives the URL that the notice points at.
        return JobTestSupport.record("uploads", "key", policy.getString("key")).getString("url");
    }

    private static ReportDetailActivity openReport(WorkReportActivity reports, ListView list, String summary) {
        // Taps every row whose summary matches and skips rows that are not WorkReport items.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof WorkReport && summary.equals(((WorkReport) item).getReport().getTodaySummary())) {
                JobTestSupport.tapRow(list, i);
            }
        }
        // waitForStart supplies the started detail intent; a null intent fails with the summary in
        // the message.
        Intent open = JobTestSupport.waitForStart(reports);
        assertNotNull(summary + " opened no screen", open);
        return JobTestSupport.start(ReportDetailActivity.class, open);
    }

    /** The screen opens the group chat of the work item of that type, which holds these users. */
    private static void assertChatOf(Activity from, String type, String... users) throws Exception {
        Intent chat = JobTestSupport.waitForStart(from);
        assertNotNull("no chat opened", chat);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The group is found by its groupType and must match the groupId extra of the chat intent.
        JSONObject group = JobTestSupport.record("groups", "groupType", type);
        assertNotNull("server holds no group of type " + type, group);
        assertEquals(group.getString("easemobId"), chat.getStringExtra("groupId"));
        for (String user : users) {
            // Commas are added around the users list so an id matches only a whole entry: user 12
            // is not found in "112,3".
            assertTrue(user + " not in " + group, ("," + group.getString("users") + ",").contains("," + user + ","));
        }
    }

    /** Picks the entry with that text in the list menu that shows now. */
    private static void pickMenuText(String text) throws Exception {
        // Waits until a SelectListMenu dialog shows before reading its list.
        JobTestSupport.waitForDialog(SelectListMenu.class);
        ListView items = JobTestSupport.findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are compared with equals, so the adapter must hold the menu texts themselves.
            if (text.equals(items.getAdapter().getItem(i))) {
                JobTestSupport.pickMenu(i);
                return;
            }
        }
        throw new AssertionError("no " + text + " in the menu");
    }

    /** The title's category popup, then its draft box. */
    private static void showDrafts(WorkReportActivity reports) {
        // The title view opens a category popup, and its draft box button switches the list to
        // drafts.
        JobTestSupport.tap(reports.getTitleView());
        JobTestSupport.idle();
        JobTestSupport.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_draft_box));
    }

    private static String summaries(ListView list) {
        // Joins the summaries of WorkReport items, one per line, so callers can test containment;
        // any other items are skipped.
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof WorkReport) {
                all.append(((WorkReport) item).getReport().getTodaySummary()).append('\n');
            }
        }
        return all.toString();
    }
}
