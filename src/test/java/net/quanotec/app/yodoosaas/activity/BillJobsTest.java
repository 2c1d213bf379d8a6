/*
 * Covers daily-expense claims end to end: the submitter creates them through the work tab's
 * screens, and the tests check both the server's records and the screens that show them. Setup
 * registers the company creator, who approves, and one member, who submits, and gives the member a
 * bank card through the API. The claim helper seeds two new expenses, logs in, opens the claim
 * form, fills its rows, saves or submits, and logs out, so each test then starts from a fresh
 * log-in. Bills are found by their remark because the server keeps every record for the whole
 * class.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.entity.BusinessBillList;
import net.quanotec.app.yodoosaas.view.SelectListMenu;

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
 * Bills, applications and approvals, from the log-in through the work tab's bill
 * screens to what the server replacement holds. The submitter is a member of the company; the
 * company's creator approves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class BillJobsTest {

    /**
     * These are accounts of their own, separate from the other test classes, and each is
     * registered once per class.
     */
    private static final String APPROVER = "13770000001";
    private static final String SUBMITTER = "13770000002";
    /**
     * The billApprovalStatus a bill is expected to carry once it has been submitted.
     */
    private static final int BILL_APPROVING = 2;
    private static String submitterToken;
    /**
     * The company creator's id, returned by registerWithCompany, which every submitted bill is
     * expected to name as its approver.
     */
    private static long approverId;

    @BeforeClass
    public static void startServer() throws Exception {
        JobTestSupport.startServer();
        approverId = JobTestSupport.registerWithCompany(APPROVER, "李经理");
        String code = JobTestSupport.post("invitation/getInvitation", "{}", JobTestSupport.token(APPROVER))
                .getString("data");
        JobTestSupport.join(SUBMITTER, "王芳", code);
        submitterToken = JobTestSupport.token(SUBMITTER);
        // The card is added before any claim, and the submitted bill is later expected to carry
        // its number.
        JobTestSupport.post("userBank/addUserBank",
                "{\"bankName\":\"招商银行\",\"bankNo\":\"6225880212345678\"}", submitterToken);
    }

    @AfterClass
    public static void stopServer() {
        Server.stop();
    }

    @After
    public void forgetSavedLogin() {
        JobTestSupport.logOut();
    }

    /** Lookups and payee fields that every claim form needs, picked through the form's rows. */
    private static void fillClaim(Activity form, String remark) throws Exception {
        // Each row's first entry must read as expected, so a change in pick-list order fails here
        // instead of silently picking something else.
        pickNamed(form, R.id.ll_approval_method, "按部门审批");
        pickNamed(form, R.id.ll_accounting_department, "测试公司");
        pickNamed(form, R.id.ll_payment_method, "现金");
        JobTestSupport.typeLongText(form, R.id.ll_remark, remark);
    }

    /** Taps a form row whose pick-list must show its first entry by name, then picks that entry. */
    private static void pickNamed(Activity form, int row, String name) throws Exception {
        // The name is only checked, never searched for: the entry taken is always row 0.
        JobTestSupport.tap(form, row);
        JobTestSupport.waitForDialog(SelectListMenu.class);
        // The list is searched inside the latest dialog's decor view, which is the pick-list that
        // the tap opened.
        ListView list = JobTestSupport.findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Idles before reading row 0 so that the list's children exist.
        JobTestSupport.idle();
        // The row's own text is the assertion message, so a failure shows what was listed first.
        assertTrue(texts(list.getChildAt(0)), texts(list.getChildAt(0)).startsWith(name));
        JobTestSupport.tapRow(list, 0);
        JobTestSupport.idle();
    }

    /** The texts a view and its children show, joined. */
    private static String texts(View v) {
        // Depth-first, so texts join in child order; for example, a row holding TextViews "A" and
        // "B" gives "AB", and a view with no text gives "".
        StringBuilder out = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    /** Daily-expense claim from the reimbursement item, with expenses, submitted. */
    @Test
    public void dailyExpenseClaimIsSubmitted() throws Exception {
        // Action 1 submits; the bill is then looked up by its remark.
        claim("三月客户拜访", 1);

        JSONObject bill = JobTestSupport.record("business", "remark", "三月客户拜访");
        assertNotNull(bill);
        assertEquals(BILL_APPROVING, bill.getInt("billApprovalStatus"));
        assertEquals("6225880212345678", bill.getString("bankNo"));
        assertEquals(approverId, bill.getLong("approverId"));
        // The bill's billBooks text must contain an "id" key, showing that the picked expenses
        // were attached to it.
        assertTrue(bill.getString("billBooks").contains("\"id\""));
    }

    /**
     * The submitter logs in and, from the reimbursement item, saves as a draft (0) or submits (1) a
     * daily-expense claim of a new expense through the claim form; then logs out.
     */
    private static void claim(String remark, int action) throws Exception {
        // Every call creates two new expenses, of 66 and 36, so each claim has expenses of its own
        // to add.
        JobTestSupport.post("basebills/createBasebils", "[{\"tempType\":1,\"amount\":66,\"remark\":\"打车\"}"
                + ",{\"tempType\":1,\"amount\":36,\"remark\":\"地铁\"}]", submitterToken);
        MainActivity main = JobTestSupport.logIn(SUBMITTER);
        // Work item type 95 is the entry that leads to the bill list, whose reimbursement row
        // opens the claim form.
        BillSubmitActivity bills = JobTestSupport.openWorkItem(main, 95, BillSubmitActivity.class);
        DailyExpensesClaimBillCreateActivity form = JobTestSupport.openClaimForm(bills, R.id.lay_view_work_fee_reimbursement, DailyExpensesClaimBillCreateActivity.class);
        JobTestSupport.addAllExpenses(form);
        // the form's scroll view shows every expense picked, not only the first
        JobTestSupport.idle();
        ListView expenses = (ListView) form.findViewById(R.id.lv_expense);
        assertTrue(JobTestSupport.rows(expenses).getCount() >= 2);
        // The child count can only equal the item count when every row is laid out, so no expense
        // is cut off the screen.
        assertEquals(expenses.getCount(), expenses.getChildCount());
        fillClaim(form, remark);
        // The logout follows, so every caller of claim starts its own screens with a fresh log-in.
        JobTestSupport.save(form, action);
        JobTestSupport.logOut();
    }

    /** Waits until the list shows the bill with that remark, then taps it. */
    private static void tapBill(ListView list, String remark) throws Exception {
        JobTestSupport.tapRow(list, listedBill(list, remark));
    }

    /** Waits until the list shows the bill with that remark; returns its position. */
    private static int listedBill(ListView list, String remark) throws Exception {
        // Matches only BusinessBillList items whose remark is equal, so other bills and non-bill
        // rows are passed over.
        return JobTestSupport.waitForRow(list,
                item -> item instanceof BusinessBillList && remark.equals(((BusinessBillList) item).getRemark()));
    }

    private static void waitForText(Activity a, int id, String value) throws Exception {
        // The comparison is exact, so surrounding text or a partial load keeps it waiting.
        JobTestSupport.waitUntil(() -> value.equals(JobTestSupport.text(a, id)));
    }

    /** The submitted tab opens a bill's detail and its approval flow, where the
     * submitter starts a chat with the approver; the drafts tab reopens a draft. */
    @Test
    public void billsAreTrackedAndDraftReopens() throws Exception {
        // One submitted claim and one draft, both made before this test's own log-in.
        claim("已交报销", 1);
        claim("草稿报销", 0);
        MainActivity main = JobTestSupport.logIn(SUBMITTER);
        BillSubmitActivity bills = JobTestSupport.openWorkItem(main, 95, BillSubmitActivity.class);

        tapBill((ListView) bills.findViewById(R.id.lv_submited), "已交报销");
        DailyExpensesClaimDetailActivity detail = JobTestSupport.start(DailyExpensesClaimDetailActivity.class,
                shadowOf(bills).getNextStartedActivity());
        // The detail screen is built from the intent the submitted tab started.
        waitForText(detail, R.id.tv_subject_remark, "已交报销");
        // The detail lists the bill's expense by cost category.
        ListView lines = (ListView) detail.findViewById(R.id.lv_travel_expense);
        // The first line's category text is checked only once at least one line has been laid out.
        JobTestSupport.waitUntil(() -> lines.getChildCount() > 0 && texts(lines.getChildAt(0)).contains("市内交通"));
        BillStatusActivity flow = JobTestSupport.open(detail, BillStatusActivity.class,
                detail.findViewById(R.id.btn_look_bill_status));
        ListView steps = (ListView) flow.findViewById(R.id.lv_bill_status);
        // The flow shows two steps; row 1 is the one ticked below to add its person to the chat.
        JobTestSupport.waitUntil(() -> steps.getAdapter().getCount() == 2);

        // From the flow, pick the approver and open a group chat about the bill.
        JobTestSupport.tap(flow.getRightImageButton());
        // setSelection brings row 1 into view; ListView children cover only the visible rows, so
        // the child index is the position minus the first visible position.
        steps.setSelection(1);
        JobTestSupport.idle();
        JobTestSupport.tap(steps.getChildAt(1 - steps.getFirstVisiblePosition()).findViewById(R.id.checkbox));
        JobTestSupport.tap(flow, R.id.btn_save);
        Intent chat = JobTestSupport.waitForStart(flow);
        assertNotNull("no chat opened", chat);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The group is named after the bill's remark and must include the approver among its
        // users.
        JSONObject group = JobTestSupport.record("groups", "groupName", "已交报销");
        assertNotNull(group);
        assertTrue(group.getString("users").contains(String.valueOf(approverId)));

        // Tab 1 shows drafts, listed in lv_unsubmited.
        JobTestSupport.tapTab(bills, 1);
        JobTestSupport.idle();
        tapBill((ListView) bills.findViewById(R.id.lv_unsubmited), "草稿报销");
        DailyExpensesClaimBillCreateActivity form = JobTestSupport.start(DailyExpensesClaimBillCreateActivity.class,
                shadowOf(bills).getNextStartedActivity());
        waitForText(form, R.id.tv_remark, "草稿报销");
        // Reopening the draft restores the department chosen in fillClaim as well as its remark.
        assertEquals("测试公司", JobTestSupport.text(form, R.id.tv_accounting_department));
        // The draft keeps its two expenses and can be submitted as it is.
        ListView expenses = (ListView) form.findViewById(R.id.lv_expense);
        JobTestSupport.waitUntil(() -> JobTestSupport.rows(expenses).getCount() == 2);
        JobTestSupport.save(form, 1);
        JSONObject draft = JobTestSupport.record("business", "remark", "草稿报销");
        // Submitting the reopened draft moves it to the approving status, just like a direct
        // submission.
        assertEquals(BILL_APPROVING, draft.getInt("billApprovalStatus"));
    }

    /** The approver agrees to a bill from the approval list; the submitter sees it agreed. */
    @Test
    public void approverAgreesAndSubmitterSeesIt() throws Exception {
        claim("客户午餐报销", 1);
        // The uuid is kept so the bill can be looked up again after the approver acts on it.
        String uuid = JobTestSupport.record("business", "remark", "客户午餐报销").getString("uuid");
        MainActivity main = JobTestSupport.logIn(APPROVER);
        ApprovalActivity approvals = JobTestSupport.open(main, ApprovalActivity.class,
                main.findViewById(R.id.lay_fragment_work_myapprove));
        tapBill((ListView) approvals.findViewById(R.id.lv_approval), "客户午餐报销");
        DailyExpensesClaimDetailActivity detail = JobTestSupport.start(DailyExpensesClaimDetailActivity.class,
                shadowOf(approvals).getNextStartedActivity());
        waitForText(detail, R.id.tv_subject_remark, "客户午餐报销");
        BillStatusActivity flow = JobTestSupport.open(detail, BillStatusActivity.class,
                detail.findViewById(R.id.btn_look_bill_status));
        JobTestSupport.agree(flow, "同意报销");
        // After agreeing, the server's status is expected to be 3.
        assertEquals(3, JobTestSupport.record("business", "uuid", uuid).getInt("billApprovalStatus"));
        JobTestSupport.logOut();

        MainActivity mine = JobTestSupport.logIn(SUBMITTER);
        BillSubmitActivity bills = JobTestSupport.openWorkItem(mine, 95, BillSubmitActivity.class);
        ListView submitted = (ListView) bills.findViewById(R.id.lv_submited);
        // The submitter's list item must show the same status 3 that the server holds.
        BusinessBillList listed = (BusinessBillList) submitted.getAdapter().getItem(listedBill(submitted, "客户午餐报销"));
        assertEquals(3, listed.getBillApprovalStatus());
    }
}
