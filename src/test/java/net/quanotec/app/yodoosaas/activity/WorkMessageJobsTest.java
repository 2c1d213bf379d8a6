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
 * Office job 63: work notifications reach the message tab after something happens on the server
 * (a colleague's leave asks my approval, a colleague's report is submitted or copied to me); they
 * open their detail and can be deleted or cleared. The work-message list (WorkMessageActivity)
 * shows and deletes the approvals asked of me.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class WorkMessageJobsTest {

    private static final String ME = "13850000001";
    private static final String COLLEAGUE = "13850000002";

    private static long myId;

    @BeforeClass
    public static void startServer() throws Exception {
        JobTestSupport.startServer();
        myId = JobTestSupport.registerWithCompany(ME, "赵六");
        String code = JobTestSupport.post("invitation/invitationCode", "{\"ifUpdate\":0}", JobTestSupport.token(ME))
                .getJSONObject("data").getString("invitationcode");
        JobTestSupport.join(COLLEAGUE, "孙七", code);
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
        JobTestSupport.post(path, json, JobTestSupport.token(COLLEAGUE));
        JSONObject bill = JobTestSupport.record(table, field, desc);
        assertNotNull("server holds no bill " + desc, bill);
        return bill.getString("uuid");
    }

    /** Clicks the delete item of a list row's swipe menu. */
    private static void deleteRow(ListView list, int position) {
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
        View delete = find(row, list.getContext().getString(R.string.btn_delete));
        assertNotNull("row has no delete item", delete);
        delete.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void job63_workNoticesCountOnTheMessageTabOpenAndAreCleared() throws Exception {
        MainActivity main = JobTestSupport.logInNow(ME);
        main.findViewById(R.id.btn_message).performClick();
        JobTestSupport.idle();

        // A colleague's leave asks my approval: the message tab counts it and the list opens the bill.
        String uuid = askApproval("oaleavebill/saveleavebill", "{\"leaveType\":\"事假\",\"leaveStart\":\"2026-12-21 09:00\","
                + "\"leaveEnd\":\"2026-12-21 18:00\",\"leaveTimeSpanM\":\"8\",\"leaveDesc\":\"体检\",\"applyUserIds\":\""
                + myId + "\"}", "leavebills", "leaveDesc", "体检");
        JobTestSupport.waitUntil(() -> "1".equals(JobTestSupport.text(main, R.id.tv_wait_count)));
        assertEquals("孙七的请假单待您审批", JobTestSupport.text(main, R.id.tv_wait_content));
        assertEquals("1", JobTestSupport.text(main, R.id.tv_unread_count));

        WorkMessageNoticeActivity waiting = JobTestSupport.open(main, WorkMessageNoticeActivity.class, main.findViewById(R.id.ll_wait));
        ListView list = (ListView) waiting.findViewById(R.id.lv_message);
        JobTestSupport.waitUntil(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        int row = list.getHeaderViewsCount();
        assertEquals(uuid, ((WilddogResult) list.getItemAtPosition(row)).getMsgID());
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent open = JobTestSupport.waitForStart(waiting);
        assertNotNull("the work message opened no detail", open);
        CreateAskforleaveActivity detail = JobTestSupport.start(CreateAskforleaveActivity.class, open);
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
        deleteRow(noticeList, 0);
        JobTestSupport.waitUntil(() -> "1".equals(JobTestSupport.text(main, R.id.tv_notify_count)));
        notices.getRightButton().performClick();
        Dialog clear = ShadowDialog.getLatestDialog();
        clear.findViewById(R.id.btn_ios_dialog_positive).performClick();
        JobTestSupport.waitUntil(() -> "0".equals(JobTestSupport.text(main, R.id.tv_notify_count)));
        assertEquals(View.VISIBLE, notices.findViewById(R.id.view_none_cost).getVisibility());
        assertEquals("1", JobTestSupport.text(main, R.id.tv_wait_count));
        assertEquals("1", JobTestSupport.text(main, R.id.tv_unread_count));
    }

    @Test
    public void job63_workMessageListShowsAndDeletesApprovalsAskedOfMe() throws Exception {
        MainActivity main = JobTestSupport.logInNow(ME);
        askApproval("oaoverworktime/saveoverworkbill", "{\"overworkStart\":\"2026-12-22 18:00\",\"overworkEnd\":"
                + "\"2026-12-22 21:00\",\"overworkTimespan\":\"3.0\",\"overworkDesc\":\"发版\",\"applyUserIds\":\""
                + myId + "\"}", "overworkbills", "overworkDesc", "发版");
        assertNotNull(JobTestSupport.record("workMessages", "content", "孙七的加班单待您审批"));

        // The work-message summary shows the latest approval message; its row opens the approval list.
        WorkMessageActivity summary = JobTestSupport.start(WorkMessageActivity.class, new Intent(main, WorkMessageActivity.class));
        ListView rows = (ListView) summary.findViewById(R.id.lv_message);
        JobTestSupport.waitUntil(() -> position(rows, "孙七的加班单待您审批") >= 0);
        int at = position(rows, "孙七的加班单待您审批");
        rows.performItemClick(rows.getAdapter().getView(at, null, rows), at, at);
        WorkMessageActivity approvals = JobTestSupport.start(WorkMessageActivity.class, JobTestSupport.waitForStart(summary));
        ListView list = (ListView) approvals.findViewById(R.id.lv_message);
        JobTestSupport.waitUntil(() -> position(list, "孙七的加班单待您审批") >= 0);

        // Deleting it from the swipe menu deletes it on the server.
        deleteRow(list, position(list, "孙七的加班单待您审批") - list.getHeaderViewsCount());
        JobTestSupport.waitUntil(() -> position(list, "孙七的加班单待您审批") < 0);
        assertNull(JobTestSupport.record("workMessages", "content", "孙七的加班单待您审批"));
    }

    /** The list position of the work message with this content, or -1. */
    private static int position(ListView list, String content) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof WorkMessage && content.equals(((WorkMessage) item).getContent())) {
                return i;
            }
        }
        return -1;
    }
}
