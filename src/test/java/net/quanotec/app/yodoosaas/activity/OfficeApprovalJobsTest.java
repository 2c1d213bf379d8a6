/*
 * Tests leave and overtime bills end to end. The applicant fills a form in the app, the bill the
 * test Server stores is read back with JobTestSupport.record, and the list and approval-step
 * screens are checked against it. Three accounts are registered once per class: the applicant's
 * invitation code lets the other two join the same company, and their ids are kept to compare with
 * the stored approver fields. Each test logs in on its own with logInNow, sometimes switching
 * users part way, and the After hook logs out whoever is left.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.entity.WilddogResult;
import net.quanotec.app.yodoosaas.entity.WorkItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Server;

/**
 * Leave and overtime applications with their approval steps, approving
 * or passing on a colleague's bill, work messages; from the log-in against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class OfficeApprovalJobsTest {

    /**
     * Applicant, approver and colleague accounts; all three end up in the applicant's company.
     */
    private static final String APPLICANT = "13790000901";
    private static final String APPROVER = "13790000902";
    private static final String COLLEAGUE = "13790000903";

    /**
     * Server ids of the two joined users, set in startServer and compared with fields of stored
     * bills such as executorId.
     */
    private static long approverId;
    private static long colleagueId;

    @BeforeClass
    public static void startServer() throws Exception {
        JobTestSupport.startServer();
        JobTestSupport.registerWithCompany(APPLICANT, "张三");
        // The applicant asks the server for the company's invitation code (ifUpdate 0), which the
        // other two users then join with.
        String code = JobTestSupport.post("invitation/invitationCode", "{\"ifUpdate\":0}", JobTestSupport.token(APPLICANT))
                .getJSONObject("data").getString("invitationcode");
        approverId = JobTestSupport.join(APPROVER, "李四", code);
        colleagueId = JobTestSupport.join(COLLEAGUE, "王五", code);
    }

    @AfterClass
    public static void stopServer() {
        Server.stop();
    }

    @After
    public void forgetSavedLogin() {
        // Tests log in for themselves, so this also logs out a test that switched users part way
        // through.
        JobTestSupport.logOut();
    }

    /** Work tab, office grid item by its name; returns the screen it starts. */
    private static Intent openOffice(MainActivity main, String name) {
        // gv_work3 is the grid of office items on the work tab.
        GridView office = (GridView) main.findViewById(R.id.gv_work3);
        // Every item whose name matches is tapped; with no match nothing is tapped, and the null
        // intent then fails the assert below.
        for (int i = 0; i < office.getAdapter().getCount(); i++) {
            if (name.equals(((WorkItem) office.getAdapter().getItem(i)).getName())) {
                JobTestSupport.tapRow(office, i);
            }
        }
        // getNextStartedActivity takes the recorded start off the queue, so a later call does not
        // see this intent again.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertNotNull(name + " opened no screen", open);
        return open;
    }

    /** The plus cell of an avatar grid opens the colleague picker; the colleague is picked there. */
    private static void addPerson(Activity form, int grid, String nickname) throws Exception {
        GridView avatars = (GridView) form.findViewById(grid);
        // The plus cell is the adapter's last item; subtracting the first visible position turns
        // that adapter index into a child index, because getChildAt counts only laid-out rows. For
        // example, 3 items with first visible 0 give child 2.
        int plus = avatars.getAdapter().getCount() - 1;
        JobTestSupport.tap(avatars.getChildAt(plus - avatars.getFirstVisiblePosition()).findViewById(R.id.button_avatar));
        JobTestSupport.chooseColleague(form, nickname);
        // Requires the first avatar cell to be more than 30 pixels wide after the pick, so that it
        // is actually visible.
        assertTrue("the approver's cell is too narrow to see", JobTestSupport.row(avatars, 0).findViewById(R.id.iv_user_avatar).getWidth() > 30);
    }

    /** A list tab of a leave or overtime screen; waits until its list holds a row. */
    private static ListView showTab(Activity screen, int position) throws Exception {
        // Position 0 is read from lv_submited and position 1 from lv_unsubmited; the tests use
        // them as the approved and the not-yet-approved lists.
        JobTestSupport.tapTab(screen, position);
        JobTestSupport.idle();
        ListView list = null;
        // The list is taken from whichever fragment is not hidden; if several are not hidden, the
        // last one wins.
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) screen)
                .getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                list = (ListView) f.getView().findViewById(position == 0 ? R.id.lv_submited : R.id.lv_unsubmited);
            }
        }
        // Copied into an effectively final local so that the lambda below can capture it.
        ListView shown = list;
        // The list fills after a server round trip, so waiting for a row keeps callers from
        // reading an empty adapter.
        JobTestSupport.waitUntil(() -> shown.getAdapter().getCount() > 0);
        return shown;
    }

    private static JSONObject leave(String desc) throws Exception {
        // Finds the stored leave bill by its leaveDesc, so each test must use a description no
        // other test uses.
        JSONObject bill = JobTestSupport.record("leavebills", "leaveDesc", desc);
        assertNotNull("server holds no leave " + desc, bill);
        return bill;
    }

    @Test
    public void applyForLeaveAndFollowItsApproval() throws Exception {
        MainActivity main = JobTestSupport.logInNow(APPLICANT);
        AskforleaveActivity leaves = JobTestSupport.start(AskforleaveActivity.class, openOffice(main, "请假"));
        JobTestSupport.tap(leaves, R.id.rl_submit_workovertime);
        // The create form is started for a result, so its intent comes from
        // getNextStartedActivityForResult and the activity is built and set up by hand.
        CreateAskforleaveActivity create = Robolectric.buildActivity(CreateAskforleaveActivity.class,
                shadowOf(leaves).getNextStartedActivityForResult().intent).setup().get();
        TextView type = (TextView) create.findViewById(R.id.tv_create_askfor_type);
        // The leave types load asynchronously; the form is filled only once the default 年假 shows.
        JobTestSupport.waitUntil(() -> "年假".equals(type.getText().toString()));
        JobTestSupport.pickTime(create, R.id.rl_create_askforleave_start, 2027, 0, 11, 9, 0);
        JobTestSupport.pickTime(create, R.id.rl_create_askforleave_end, 2027, 0, 11, 18, 0);
        JobTestSupport.type(create, R.id.et_create_askforleave_longtime, "8");
        JobTestSupport.type(create, R.id.et_create_askforleave_cause, "回家");
        addPerson(create, R.id.gridview_create_askforleave, "李四");
        JobTestSupport.tap(create, R.id.btn_save);
        // Saving posts to the server and the form finishes only afterwards, so the record is read
        // once the form is finishing.
        JobTestSupport.waitUntil(create::isFinishing);

        JSONObject bill = leave("回家");
        assertEquals("年假", bill.getString("leaveType"));
        assertEquals("回家", bill.getString("leaveDesc"));
        // executorId holds the approver picked in the avatar grid.
        assertEquals(approverId, bill.getLong("executorId"));
        assertTrue(bill.getString("leaveEnd").endsWith("18:00"));

        // The bill waits in the not-yet-approved tab; its approval status shows me and the approver.
        ListView list = showTab(leaves, 1);
        // The empty-list prompt must be hidden once the list has rows.
        assertFalse("暂无请假记录 shows over the list", leaves.findViewById(R.id.tv_prompt).isShown());
        assertEquals("审批中", status(list));
        JobTestSupport.tapRow(list, 0);
        // Tapping the row opens the same create activity as a detail view; waitForStart supplies
        // the intent it started.
        CreateAskforleaveActivity query = JobTestSupport.start(CreateAskforleaveActivity.class, JobTestSupport.waitForStart(leaves));
        TextView start = (TextView) query.findViewById(R.id.tv_create_askforleave_start);
        // The start time loads from the server and must equal the stored leaveStart string
        // exactly.
        JobTestSupport.waitUntil(() -> bill.getString("leaveStart").equals(start.getText().toString()));
        assertEquals("开始时间", ((TextView) ((ViewGroup) start.getParent()).getChildAt(0)).getText().toString());
        WorkApproveStatusActivity steps = JobTestSupport.open(query, WorkApproveStatusActivity.class,
                query.findViewById(R.id.btn_query_status));
        ListView nodes = (ListView) steps.findViewById(R.id.lv_work_approve_status);
        // Waits until both approval steps load; the second, still pending step has no reason yet,
        // so its reason view must stay hidden.
        JobTestSupport.waitUntil(() -> nodes.getAdapter().getCount() == 2);
        assertFalse("理由 shows on a step without one", JobTestSupport.row(nodes, 1).findViewById(R.id.tv_reason).isShown());
    }

    @Test
    public void applyForOvertimeAndSeeItInBothLists() throws Exception {
        MainActivity main = JobTestSupport.logInNow(APPLICANT);
        WorkOverTimeActivity overtimes = JobTestSupport.start(WorkOverTimeActivity.class, openOffice(main, "加班"));
        assertEquals("加班申请", JobTestSupport.text(overtimes, R.id.tv_add_lable));
        CreateWorkOTActivity create = JobTestSupport.open(overtimes, CreateWorkOTActivity.class,
                overtimes.findViewById(R.id.rl_submit_workovertime));
        // An end picked first, then a later start: the end follows the start, as the leave form's does.
        JobTestSupport.pickTime(create, R.id.rl_create_workot_end, 2027, 0, 11, 17, 0);
        // A start of 18:00 after an end of 17:00 pushes the end to 18:00, which gives a span of
        // 0.0 hours; moving the end to 21:00 then gives 21 − 18 = 3.0.
        JobTestSupport.pickTime(create, R.id.rl_create_workot_start, 2027, 0, 11, 18, 0);
        assertEquals("2027-01-11 18:00", JobTestSupport.text(create, R.id.tv_create_workot_end));
        assertEquals("0.0", ((EditText) create.findViewById(R.id.et_create_workot_longtime)).getText().toString());
        JobTestSupport.pickTime(create, R.id.rl_create_workot_end, 2027, 0, 11, 21, 0);
        assertEquals("3.0", ((EditText) create.findViewById(R.id.et_create_workot_longtime)).getText().toString());
        JobTestSupport.type(create, R.id.et_create_workot_cause, "上线");
        // Picks the first accounting option and keeps its text, which the stored overworkType must
        // match.
        JobTestSupport.pickRow(create, R.id.rl_accounting, 0);
        String accounting = ((TextView) create.findViewById(R.id.tv_accounting)).getText().toString();
        addPerson(create, R.id.gridview_create_workot, "李四");
        JobTestSupport.tap(create, R.id.btn_save);
        JobTestSupport.waitUntil(create::isFinishing);

        JSONObject bill = JobTestSupport.record("overworkbills", "overworkDesc", "上线");
        assertNotNull("server holds no overtime bill", bill);
        // The span is stored as the string 3.0, and the approver as an id string in applyUserIds
        // rather than as a numeric executorId.
        assertEquals("3.0", bill.getString("overworkTimespan"));
        assertEquals(accounting, bill.getString("overworkType"));
        assertEquals(String.valueOf(approverId), bill.getString("applyUserIds"));

        // In approval it is in the not-yet-approved list; once agreed, in the approved one.
        ListView waiting = showTab(overtimes, 1);
        // desc reads the adapter's item rather than the row view.
        assertEquals("上线", desc(waiting));
        assertEquals("审批中", status(waiting));
        // The approver agrees directly on the server (conclusion 1, empty opinion), so the app
        // only has to reflect the new state.
        JobTestSupport.post("oaoverworktime/approval/", "{\"billId\":\"" + bill.getString("uuid")
                + "\",\"conclusion\":1,\"approval\":\"\",\"receiver\":0}", JobTestSupport.token(APPROVER));
        // showTab waits for a row, so getting past it means the approved list has reloaded with
        // the bill.
        ListView ended = showTab(overtimes, 0);
        assertEquals("上线", desc(ended));
        assertEquals("已通过", status(ended));
    }

    /** The status a list's first row shows. */
    private static String status(ListView list) {
        // Reads the status text of the rendered row 0, not of the adapter item.
        return ((TextView) JobTestSupport.row(list, 0).findViewById(R.id.tv_status)).getText().toString();
    }

    private static String desc(ListView list) {
        // Casts the adapter item to WorkOverTimeDetail, so this helper only works on overtime
        // lists.
        return ((net.quanotec.app.yodoosaas.entity.WorkOverTimeDetail) list.getAdapter().getItem(0)).getOverworkDesc();
    }

    @Test
    public void passOnAndApproveColleaguesLeave() throws Exception {
        // Creates the leave bill straight on the server as the applicant, with the approver as its
        // only approver, so the test starts at the approval step.
        JobTestSupport.post("oaleavebill/saveleavebill", "{\"leaveType\":\"事假\",\"leaveStart\":\"2026-12-20 09:00\","
                + "\"leaveEnd\":\"2026-12-20 18:00\",\"leaveTimeSpanM\":\"8\",\"leaveDesc\":\"看病\",\"applyUserIds\":\""
                + approverId + "\"}", JobTestSupport.token(APPLICANT));
        String uuid = leave("看病").getString("uuid");

        // The approver passes the step on to a colleague from the work message.
        WorkApproveStatusActivity steps = approvalSteps(JobTestSupport.logInNow(APPROVER), uuid);
        JobTestSupport.tap(steps, R.id.btn_pass_to);
        JobTestSupport.chooseColleague(steps, "王五");
        // Passing on finishes the screen once the server accepts it; executorId then names the
        // colleague.
        JobTestSupport.waitUntil(steps::isFinishing);
        assertEquals(colleagueId, leave("看病").getLong("executorId"));
        // The approver must log out before the colleague logs in, because the app keeps one saved
        // login.
        JobTestSupport.logOut();

        // The colleague agrees with an opinion; the approval ends. The step passed on shows when.
        steps = approvalSteps(JobTestSupport.logInNow(COLLEAGUE), uuid);
        // Row 1 is the step that was passed on, and it must show when that happened.
        String passedOn = ((TextView) JobTestSupport.row((ListView) steps.findViewById(R.id.lv_work_approve_status), 1)
                .findViewById(R.id.tv_pass_to_time)).getText().toString();
        // Rejects empty text and any year beginning with 19, such as the 1970 that a zero
        // timestamp formats to.
        assertFalse("pass-on time " + passedOn, passedOn.isEmpty() || passedOn.startsWith("19"));
        JobTestSupport.tap(steps, R.id.btn_agree);
        JobTestSupport.idle();
        // Agreeing asks for an opinion in a dialog, and btn_second submits it.
        Dialog opinion = ShadowDialog.getLatestDialog();
        JobTestSupport.type(opinion.findViewById(R.id.et_menu_input), "同意");
        JobTestSupport.tap(opinion.findViewById(R.id.btn_second));
        JobTestSupport.waitUntil(steps::isFinishing);
        JSONObject bill = leave("看病");
        // After the final agreement the stored bill has applyStatus 2, and its step at index 1
        // holds the typed opinion.
        assertEquals(2, bill.getInt("applyStatus"));
        assertEquals("同意", bill.getJSONArray("steps").getJSONObject(1).getString("approval"));
    }

    /** Opens the waiting leave bill from the message tab's 待办 row, then its approval screen. */
    private static WorkApproveStatusActivity approvalSteps(MainActivity main, String uuid) throws Exception {
        JobTestSupport.tap(main, R.id.btn_message);
        JobTestSupport.idle();
        // Waits until the 待办 count shows before opening the waiting list.
        JobTestSupport.waitUntil(() -> main.findViewById(R.id.tv_wait_count).isShown());
        WorkMessageNoticeActivity waiting = JobTestSupport.open(main, WorkMessageNoticeActivity.class, main.findViewById(R.id.ll_wait));
        ListView list = (ListView) waiting.findViewById(R.id.lv_message);
        // Picks the row whose message id equals the bill's uuid, which skips other items and
        // messages left by earlier tests.
        JobTestSupport.tapRow(list, JobTestSupport.waitForRow(list, m -> m instanceof WilddogResult && uuid.equals(((WilddogResult) m).getMsgID())));
        CreateAskforleaveActivity detail = JobTestSupport.start(CreateAskforleaveActivity.class, JobTestSupport.waitForStart(waiting));
        android.view.View approve = detail.findViewById(R.id.btn_askforleave_approve);
        // The approve button is tapped only once it is visible and the applicant's name has
        // loaded.
        JobTestSupport.waitUntil(() -> approve.getVisibility() == android.view.View.VISIBLE
                && ((TextView) detail.findViewById(R.id.tv_create_askforleave_name)).getText().length() > 0);
        JobTestSupport.tap(approve);
        // The approval screen is started for a result, so its intent comes from the for-result
        // queue and is started by hand.
        Intent open = shadowOf(detail).getNextStartedActivityForResult().intent;
        WorkApproveStatusActivity steps = JobTestSupport.start(WorkApproveStatusActivity.class, open);
        ListView nodes = (ListView) steps.findViewById(R.id.lv_work_approve_status);
        // At least two steps are required, because a bill that was passed on can hold more.
        JobTestSupport.waitUntil(() -> nodes.getAdapter().getCount() >= 2);
        return steps;
    }
}
