package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.entity.BusinessBillList;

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
 * Jobs 44-52: bills, applications and approvals, from the log-in through the work tab's bill
 * screens to what the server replacement holds. The submitter is a member of the company; the
 * company's creator approves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class BillJobsTest {

    private static final String APPROVER = "13770000001";
    private static final String SUBMITTER = "13770000002";
    private static final int BILL_APPROVING = 2;
    private static String submitterToken;
    private static long approverId;

    @BeforeClass
    public static void startServer() throws Exception {
        JobTestSupport.startServer();
        approverId = JobTestSupport.registerWithCompany(APPROVER, "李经理");
        String code = JobTestSupport.post("invitation/getInvitation", "{}", JobTestSupport.token(APPROVER))
                .getString("data");
        JobTestSupport.join(SUBMITTER, "王芳", code);
        submitterToken = JobTestSupport.token(SUBMITTER);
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
        form.findViewById(R.id.ll_approval_method).performClick();
        JobTestSupport.pickMenu(0);
        form.findViewById(R.id.ll_accounting_department).performClick();
        JobTestSupport.pickMenu(0);
        form.findViewById(R.id.ll_payment_method).performClick();
        JobTestSupport.pickMenu(0);
        JobTestSupport.typeLongText(form, R.id.ll_remark, remark);
    }

    /** Job 44: daily-expense claim from the reimbursement item, with expenses, submitted. */
    @Test
    public void dailyExpenseClaimIsSubmitted() throws Exception {
        JobTestSupport.post("basebills/createBasebils", "[{\"tempType\":1,\"amount\":128.5,\"remark\":\"打车\"}]", submitterToken);
        MainActivity main = JobTestSupport.logIn(SUBMITTER);
        BillSubmitActivity bills = JobTestSupport.openWorkItem(main, 95, BillSubmitActivity.class);
        bills.findViewById(R.id.rl_submit_bill).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lay_view_work_fee_reimbursement).performClick();
        DailyExpensesClaimBillCreateActivity form = JobTestSupport.start(DailyExpensesClaimBillCreateActivity.class,
                shadowOf(bills).getNextStartedActivity());

        JobTestSupport.addAllExpenses(form);

        fillClaim(form, "三月客户拜访");
        JobTestSupport.save(form, 1);

        JSONObject bill = JobTestSupport.record("business", "remark", "三月客户拜访");
        assertNotNull(bill);
        assertEquals(BILL_APPROVING, bill.getInt("billApprovalStatus"));
        assertEquals("6225880212345678", bill.getString("bankNo"));
        assertEquals(approverId, bill.getLong("approverId"));
        assertTrue(bill.getString("billBooks").contains("\"id\""));
    }

    /** A daily-expense claim saved by the submitter through the server's API; returns its uuid. */
    private static String claimViaApi(String remark, int action) throws Exception {
        JSONObject cost = JobTestSupport.post("basebills/createBasebils",
                "[{\"tempType\":1,\"amount\":66,\"remark\":\"" + remark + "\"}]", submitterToken)
                .getJSONArray("data").getJSONObject(0);
        return JobTestSupport.post("business/saveBusiness", "{\"type\":4,\"remark\":\"" + remark
                + "\",\"billApprovalStatus\":" + action + ",\"approvalType\":1,\"payType\":\"1\""
                + ",\"tallyDepartId\":1,\"tallyDepartName\":\"测试公司\",\"receiver\":\"王芳\""
                + ",\"bankNo\":\"6225880212345678\",\"bankName\":\"招商银行\",\"billBooks\":[{\"id\":"
                + cost.getLong("id") + "}]}", submitterToken).getString("data");
    }

    /** Waits until the list shows the bill with that remark, then taps it. */
    private static void tapBill(ListView list, String remark) throws Exception {
        int at = listedBill(list, remark);
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
    }

    /** Waits until the list shows the bill with that remark; returns its position. */
    private static int listedBill(ListView list, String remark) throws Exception {
        return JobTestSupport.waitForRow(list,
                item -> item instanceof BusinessBillList && remark.equals(((BusinessBillList) item).getRemark()));
    }

    private static void waitForText(Activity a, int id, String value) throws Exception {
        JobTestSupport.waitUntil(() -> value.equals(JobTestSupport.text(a, id)));
    }

    /** Jobs 50 and 52: the submitted tab opens a bill's detail and its approval flow, where the
     * submitter starts a chat with the approver; the drafts tab reopens a draft. */
    @Test
    public void billsAreTrackedAndDraftReopens() throws Exception {
        claimViaApi("草稿报销", 0);
        claimViaApi("已交报销", 1);
        MainActivity main = JobTestSupport.logIn(SUBMITTER);
        BillSubmitActivity bills = JobTestSupport.openWorkItem(main, 95, BillSubmitActivity.class);

        tapBill((ListView) bills.findViewById(R.id.lv_submited), "已交报销");
        DailyExpensesClaimDetailActivity detail = JobTestSupport.start(DailyExpensesClaimDetailActivity.class,
                shadowOf(bills).getNextStartedActivity());
        waitForText(detail, R.id.tv_subject_remark, "已交报销");
        BillStatusActivity flow = JobTestSupport.open(detail, BillStatusActivity.class,
                detail.findViewById(R.id.btn_look_bill_status));
        ListView steps = (ListView) flow.findViewById(R.id.lv_bill_status);
        JobTestSupport.waitUntil(() -> steps.getAdapter().getCount() == 2);

        // Job 52: from the flow, pick the approver and open a group chat about the bill.
        flow.getRightImageButton().performClick();
        steps.getAdapter().getView(1, null, steps).findViewById(R.id.checkbox).performClick();
        flow.findViewById(R.id.btn_save).performClick();
        Intent chat = JobTestSupport.waitForStart(flow);
        assertNotNull("no chat opened", chat);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        JSONObject group = JobTestSupport.record("groups", "groupName", "已交报销");
        assertNotNull(group);
        assertTrue(group.getString("users").contains(String.valueOf(approverId)));

        ((TabLayout) bills.findViewById(R.id.tablayout)).getTabAt(1).select();
        JobTestSupport.idle();
        tapBill((ListView) bills.findViewById(R.id.lv_unsubmited), "草稿报销");
        DailyExpensesClaimBillCreateActivity form = JobTestSupport.start(DailyExpensesClaimBillCreateActivity.class,
                shadowOf(bills).getNextStartedActivity());
        waitForText(form, R.id.tv_remark, "草稿报销");
        assertEquals("测试公司", JobTestSupport.text(form, R.id.tv_accounting_department));
    }

    /** Job 51: the approver agrees to a bill from the approval list; the submitter sees it agreed. */
    @Test
    public void approverAgreesAndSubmitterSeesIt() throws Exception {
        String uuid = claimViaApi("客户午餐报销", 1);
        MainActivity main = JobTestSupport.logIn(APPROVER);
        ApprovalActivity approvals = JobTestSupport.open(main, ApprovalActivity.class,
                main.findViewById(R.id.lay_fragment_work_myapprove));
        tapBill((ListView) approvals.findViewById(R.id.lv_approval), "客户午餐报销");
        DailyExpensesClaimDetailActivity detail = JobTestSupport.start(DailyExpensesClaimDetailActivity.class,
                shadowOf(approvals).getNextStartedActivity());
        waitForText(detail, R.id.tv_subject_remark, "客户午餐报销");
        BillStatusActivity flow = JobTestSupport.open(detail, BillStatusActivity.class,
                detail.findViewById(R.id.btn_look_bill_status));
        flow.findViewById(R.id.btn_agree).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        ((TextView) reason.findViewById(R.id.et_content)).setText("同意报销");
        reason.findViewById(R.id.btn_sure).performClick();
        JobTestSupport.waitUntil(flow::isFinishing);
        assertEquals(3, JobTestSupport.record("business", "uuid", uuid).getInt("billApprovalStatus"));
        JobTestSupport.logOut();

        MainActivity mine = JobTestSupport.logIn(SUBMITTER);
        BillSubmitActivity bills = JobTestSupport.openWorkItem(mine, 95, BillSubmitActivity.class);
        ListView submitted = (ListView) bills.findViewById(R.id.lv_submited);
        BusinessBillList listed = (BusinessBillList) submitted.getAdapter().getItem(listedBill(submitted, "客户午餐报销"));
        assertEquals(3, listed.getBillApprovalStatus());
    }
}
