/*
 * Robolectric tests that check how work messages reach the user. Server events such as a
 * colleague's leave or overtime bill and submitted or copied reports must show up as counts on the
 * main screen's message tab, as rows that open their detail, and as swipe deletions and clears.
 * Search from the message tab is covered as well. The class setup registers one user with a
 * company and joins three colleagues using its invitation code, keeping their ids in static
 * fields. The server lives for the whole class, so each test logs in as its own user to keep its
 * counts apart. Saved log-ins are cleared after every test.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.entity.SearchData;
import net.quanotec.app.yodoosaas.entity.WilddogResult;
import net.quanotec.app.yodoosaas.entity.WorkMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Server;

/**
 * Work notifications reach the message tab after something happens on the server
 * (a colleague's leave asks my approval, a colleague's report is submitted or copied to me); they
 * open their detail and can be deleted or cleared. The work-message list (WorkMessageActivity)
 * shows and deletes the approvals asked of me.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class WorkMessageJobsTest {

    private static final String ME = "13850000001";
    private static final String COLLEAGUE = "13850000002";

    /**
     * Owns the bill and booking in the search test and receives its report.
     */
    private static final String SEARCHER = "13850000003";
    /** Asked to approve in the work-message list's job, so that job leaves nothing waiting for me. */
    private static final String APPROVER = "13850000004";

    /**
     * Set in startServer and shared by all tests.
     */
    private static long myId;
    private static long searcherId;
    private static long approverId;

    @BeforeClass
    public static void startServer() throws Exception {
        JobTestSupport.startServer();
        myId = JobTestSupport.registerWithCompany(ME, "赵六");
        // The invitation code is read from data.invitationcode of the response.
        String code = JobTestSupport.post("invitation/invitationCode", "{\"ifUpdate\":0}", JobTestSupport.token(ME))
                .getJSONObject("data").getString("invitationcode");
        JobTestSupport.join(COLLEAGUE, "孙七", code);
        searcherId = JobTestSupport.join(SEARCHER, "周八", code);
        approverId = JobTestSupport.join(APPROVER, "吴九", code);
    }

    @AfterClass
    public static void stopServer() {
        Server.stop();
    }

    @After
    public void forgetSavedLogin() {
        JobTestSupport.logOut();
    }

    /** The colleague asks me to approve a leave (or overtime) bill; gives its uuid. */
    private static String askApproval(String path, String json, String table, String field, String desc) throws Exception {
        // Posts as the colleague, then finds the stored bill by its description; no match fails
        // with the description named.
        JobTestSupport.post(path, json, JobTestSupport.token(COLLEAGUE));
        JSONObject bill = JobTestSupport.record(table, field, desc);
        assertNotNull("server holds no bill " + desc, bill);
        return bill.getString("uuid");
    }

    @Test
    public void workNoticesCountOnTheMessageTabOpenAndAreCleared() throws Exception {
        MainActivity main = JobTestSupport.logInNow(ME);
        JobTestSupport.tap(main, R.id.btn_message);
        JobTestSupport.idle();

        // A colleague's leave asks my approval: the message tab counts it and the list opens the bill.
        String uuid = askApproval("oaleavebill/saveleavebill", "{\"leaveType\":\"事假\",\"leaveStart\":\"2026-12-21 09:00\","
                + "\"leaveEnd\":\"2026-12-21 18:00\",\"leaveTimeSpanM\":\"8\",\"leaveDesc\":\"体检\",\"applyUserIds\":\""
                + myId + "\"}", "leavebills", "leaveDesc", "体检");
        // The waiting count reaching 1 shows the notification arrived; the unread total is 1 as
        // well, since nothing else is pending.
        JobTestSupport.waitUntil(() -> "1".equals(JobTestSupport.text(main, R.id.tv_wait_count)));
        assertEquals("孙七的请假单待您审批", JobTestSupport.text(main, R.id.tv_wait_content));
        assertEquals("1", JobTestSupport.text(main, R.id.tv_unread_count));

        WorkMessageNoticeActivity waiting = JobTestSupport.open(main, WorkMessageNoticeActivity.class, main.findViewById(R.id.ll_wait));
        ListView list = (ListView) waiting.findViewById(R.id.lv_message);
        // Data rows are the count minus the header and footer views; the first one sits at
        // getHeaderViewsCount().
        JobTestSupport.waitUntil(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        int row = list.getHeaderViewsCount();
        // The message id is the bill's uuid.
        assertEquals(uuid, ((WilddogResult) list.getItemAtPosition(row)).getMsgID());
        JobTestSupport.tapRow(list, row);
        Intent open = JobTestSupport.waitForStart(waiting);
        assertNotNull("the work message opened no detail", open);
        CreateAskforleaveActivity detail = JobTestSupport.start(CreateAskforleaveActivity.class, open);
        // Waits for the loaded bill's start time, proving the detail opened the colleague's bill.
        JobTestSupport.waitUntil(() -> "2026-12-21 09:00".equals(((TextView) detail.findViewById(R.id.tv_create_askforleave_start)).getText().toString()));

        // The colleague submits a weekly report to me and copies a daily one to me: two notifications.
        JobTestSupport.post("workreports/createWorkreport", "{\"report\":{\"type\":2,\"status\":1,\"startDate\":"
                + System.currentTimeMillis() + ",\"todaySummary\":\"孙七的周报\",\"recientId\":" + myId + "}}",
                JobTestSupport.token(COLLEAGUE));
        JobTestSupport.post("workreports/createWorkreport", "{\"report\":{\"type\":1,\"status\":1,\"startDate\":"
                + System.currentTimeMillis() + ",\"todaySummary\":\"孙七的日报\",\"recientId\":"
                + JobTestSupport.record("users", "mobile", COLLEAGUE).getLong("id") + ",\"copyTo\":\"" + myId + "\"}}",
                JobTestSupport.token(COLLEAGUE));
        JobTestSupport.waitUntil(() -> "2".equals(JobTestSupport.text(main, R.id.tv_notify_count)));
        assertEquals("3", JobTestSupport.text(main, R.id.tv_unread_count));

        WorkMessageNoticeActivity notices = JobTestSupport.open(main, WorkMessageNoticeActivity.class, main.findViewById(R.id.ll_notify));
        ListView noticeList = (ListView) notices.findViewById(R.id.lv_message);
        JobTestSupport.waitUntil(() -> noticeList.getCount() - noticeList.getHeaderViewsCount() - noticeList.getFooterViewsCount() == 2);

        // Delete one from its swipe menu, then clear the rest; the approval waiting stays.
        JobTestSupport.swipeRow(noticeList, noticeList.getHeaderViewsCount(), "删除");
        JobTestSupport.waitUntil(() -> "1".equals(JobTestSupport.text(main, R.id.tv_notify_count)));
        assertEquals("清空", notices.getRightButton().getText().toString());
        // The right button clears all remaining notifications, but only after the dialog's
        // positive button is tapped.
        JobTestSupport.tap(notices.getRightButton());
        JobTestSupport.idle();
        Dialog clear = ShadowDialog.getLatestDialog();
        JobTestSupport.tap(clear.findViewById(R.id.btn_ios_dialog_positive));
        JobTestSupport.waitUntil(() -> "0".equals(JobTestSupport.text(main, R.id.tv_notify_count)));
        // The empty view shows, while the waiting approval keeps its count, so the unread total
        // falls back to 1.
        assertEquals(View.VISIBLE, notices.findViewById(R.id.view_none_cost).getVisibility());
        assertEquals("1", JobTestSupport.text(main, R.id.tv_wait_count));
        assertEquals("1", JobTestSupport.text(main, R.id.tv_unread_count));
    }

    @Test
    public void workMessageListShowsAndDeletesApprovalsAskedOfMe() throws Exception {
        MainActivity main = JobTestSupport.logInNow(APPROVER);
        // Here the colleague's overtime bill asks the approver, not me, and the server then holds
        // a work message with that content.
        askApproval("oaoverworktime/saveoverworkbill", "{\"overworkStart\":\"2026-12-22 18:00\",\"overworkEnd\":"
                + "\"2026-12-22 21:00\",\"overworkTimespan\":\"3.0\",\"overworkDesc\":\"发版\",\"applyUserIds\":\""
                + approverId + "\"}", "overworkbills", "overworkDesc", "发版");
        assertNotNull(JobTestSupport.record("workMessages", "content", "孙七的加班单待您审批"));

        // The work-message summary shows the latest approval message; its row opens the approval list.
        WorkMessageActivity summary = JobTestSupport.start(WorkMessageActivity.class, new Intent(main, WorkMessageActivity.class));
        ListView rows = (ListView) summary.findViewById(R.id.lv_message);
        // Its search row, above the messages, opens the work search.
        JobTestSupport.tapRow(rows, 0);
        Intent search = JobTestSupport.waitForStart(summary);
        assertNotNull("the search row opened nothing", search);
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        JobTestSupport.waitUntil(() -> position(rows, "孙七的加班单待您审批") >= 0);
        int at = position(rows, "孙七的加班单待您审批");
        JobTestSupport.tapRow(rows, at);
        // A message row opens another WorkMessageActivity, which lists the approvals asked of this
        // user.
        WorkMessageActivity approvals = JobTestSupport.start(WorkMessageActivity.class, JobTestSupport.waitForStart(summary));
        ListView list = (ListView) approvals.findViewById(R.id.lv_message);
        JobTestSupport.waitUntil(() -> position(list, "孙七的加班单待您审批") >= 0);

        // Deleting it from the swipe menu deletes it on the server.
        JobTestSupport.swipeRow(list, position(list, "孙七的加班单待您审批"), "删除");
        JobTestSupport.waitUntil(() -> position(list, "孙七的加班单待您审批") < 0);
        assertNull(JobTestSupport.record("workMessages", "content", "孙七的加班单待您审批"));
    }

    @Test
    public void searchFromTheMessageTabFindsReportsNoticesBillsAndTravel() throws Exception {
        // A colleague submits a report to me and the company publishes a notice; I hold a bill and
        // a booking. Each names the budget review.
        JobTestSupport.post("workreports/createWorkreport", "{\"report\":{\"type\":2,\"status\":1,\"startDate\":"
                + System.currentTimeMillis() + ",\"todaySummary\":\"预算复核完成\",\"recientId\":" + searcherId + "}}",
                JobTestSupport.token(COLLEAGUE));
        Server.addRecord("notices", "{\"orgId\":" + JobTestSupport.orgId(ME) + ",\"userId\":" + myId
                + ",\"title\":\"预算复核会议\",\"content\":\"周三开会\",\"allUser\":true,\"createDate\":"
                + System.currentTimeMillis() + "}");
        JobTestSupport.post("business/saveBusiness", "{\"type\":4,\"remark\":\"预算复核餐费\"}", JobTestSupport.token(SEARCHER));
        JobTestSupport.post("travelBook/saveTravelBook", "{\"tbType\":1,\"startCity\":\"北京\",\"toCity\":\"上海\","
                + "\"startTime\":" + (System.currentTimeMillis() + 86400000L) + ",\"remark\":\"预算复核出差\"}",
                JobTestSupport.token(SEARCHER));

        // The message tab's search row opens the search of everything.
        MainActivity main = JobTestSupport.logInNow(SEARCHER);
        JobTestSupport.tap(main, R.id.btn_message);
        JobTestSupport.idle();
        // Row 0 of the message tab's list is the search row.
        JobTestSupport.tapRow((ListView) main.findViewById(R.id.lv_message), 0);
        SearchActivity search = JobTestSupport.start(SearchActivity.class, JobTestSupport.waitForStart(main));
        // Without a content_type extra the search covers every kind of data.
        assertNull(search.getIntent().getExtras().get("content_type"));

        // The key finds the report, the notice, the bill and the booking.
        JobTestSupport.type(search, R.id.et_search, "预算复核");
        ListView found = (ListView) search.findViewById(R.id.lv_search_data);
        // Waits for a row of each kind in turn; the key may take a while to give results.
        for (SearchData.DataType kind : new SearchData.DataType[]{SearchData.DataType.Report,
                SearchData.DataType.Notice, SearchData.DataType.Bill, SearchData.DataType.Travel}) {
            JobTestSupport.waitForRow(found, item -> item instanceof SearchData && ((SearchData) item).getDataType() == kind);
        }

        // The report's row opens it; the notice's row opens the notice.
        tapResult(found, JobTestSupport.waitForRow(found, item -> item instanceof SearchData
                && ((SearchData) item).getDataType() == SearchData.DataType.Report));
        ReportDetailActivity report = JobTestSupport.start(ReportDetailActivity.class, JobTestSupport.waitForStart(search));
        assertEquals("预算复核完成", JobTestSupport.text(report, R.id.et_summary));
        tapResult(found, JobTestSupport.waitForRow(found, item -> item instanceof SearchData
                && ((SearchData) item).getDataType() == SearchData.DataType.Notice));
        NoticeDetailActivity notice = JobTestSupport.start(NoticeDetailActivity.class, JobTestSupport.waitForStart(search));
        assertEquals("预算复核会议", JobTestSupport.text(notice, R.id.tv_title));

        // A key that finds nothing says so.
        JobTestSupport.type(search, R.id.et_search, "查无此项");
        JobTestSupport.waitUntil(() -> search.findViewById(R.id.view_none).isShown());
        assertEquals(search.getString(R.string.lable_search_none), JobTestSupport.text(search, R.id.view_none));
    }

    /** Scrolls the search list to a result and taps the result's row (inside its swipe row). */
    private static void tapResult(ListView list, int position) {
        // Selecting the position scrolls the row into view, and idle lays it out. The child index
        // is relative to the first visible position, and child 0 of the swipe row is its tappable
        // content.
        list.setSelection(position);
        JobTestSupport.idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("result " + position + " not shown", row);
        JobTestSupport.tap(((ViewGroup) row).getChildAt(0));
    }

    /** The list position of the work message with this content, or -1. */
    private static int position(ListView list, String content) {
        // Walks positions including headers, so the index returned works with tapRow and swipeRow;
        // items that are not WorkMessage are skipped.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof WorkMessage && content.equals(((WorkMessage) item).getContent())) {
                return i;
            }
        }
        return -1;
    }
}
