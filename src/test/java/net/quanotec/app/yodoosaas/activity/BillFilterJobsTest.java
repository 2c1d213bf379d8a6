/*
 * Drives the app under Robolectric against a local server with one company, whose creator approves
 * while two joined members submit. Class setup registers every account once and keeps their API
 * tokens and ids in static fields that both tests share. Each test then logs in through the UI and
 * is logged out afterwards. The first test seeds three bills through the API and narrows the
 * approval list with the filter screen and a colleague picker, handing each child screen's result
 * back by hand. The second adds a flow setting and drives the claim form, checking that submit is
 * refused until an approver is picked and that the stored bill names that colleague.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;
import net.quanotec.app.yodoosaas.entity.WorkItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.server.Server;

/**
 * The list filter (bill types, submitter, keyword) on the approval list, and a claim under a
 * company flow where the submitter picks the approver (the flow setting the work tab asks for).
 * The company's creator approves; two members submit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class BillFilterJobsTest {

    /**
     * Mobiles used both to register and to log in; each account is created once, in startServer,
     * and reused by both tests.
     */
    private static final String APPROVER = "13840000001";
    private static final String SUBMITTER = "13840000002";
    private static final String OTHER = "13840000003";
    /**
     * Tokens let a test call the server API as that user without going through the screens, for
     * example to seed bills and expenses.
     */
    private static String approverToken;
    private static String submitterToken;
    private static String otherToken;
    /**
     * Ids returned by join; otherId is what the claim test expects to find as the stored bill's
     * approverId.
     */
    private static long submitterId;
    private static long otherId;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server has to run before anything else here, because registering, joining and
        // fetching tokens all post to it.
        JobTestSupport.startServer();
        JobTestSupport.registerWithCompany(APPROVER, "周总监");
        approverToken = JobTestSupport.token(APPROVER);
        // The invitation code comes from the approver's company, so both members who join with it
        // become the approver's colleagues and show up in the colleague pickers.
        String code = JobTestSupport.post("invitation/getInvitation", "{}", approverToken).getString("data");
        submitterId = JobTestSupport.join(SUBMITTER, "吴敏", code);
        otherId = JobTestSupport.join(OTHER, "郑强", code);
        submitterToken = JobTestSupport.token(SUBMITTER);
        otherToken = JobTestSupport.token(OTHER);
    }

    @AfterClass
    public static void stopServer() {
        // The server is started once per class, so records made by one test are still there in the
        // next; each test therefore finds its bills by a remark of its own.
        Server.stop();
    }

    @After
    public void forgetSavedLogin() {
        // Clears the saved login after every test so that the next logIn starts from the log-in
        // screen.
        JobTestSupport.logOut();
    }

    /** A bill of that type submitted through the server's API; its uuid. */
    private static String submitted(String token, int type, String remark) throws Exception {
        // The JSON body is built by concatenation and the remark is not escaped, so a remark must
        // not contain a quote or a backslash.
        return JobTestSupport.post("business/saveBusiness", "{\"type\":" + type + ",\"remark\":\"" + remark
                + "\",\"billApprovalStatus\":1,\"approvalType\":1,\"tallyDepartId\":1,\"tallyDepartName\":\"测试公司\"}",
                token).getString("data");
    }

    /** The remarks of the bills a list shows now. */
    private static List<String> remarks(ListView list) {
        List<String> out = new ArrayList<String>();
        // The adapter null check sits in the loop condition, so a list that has no adapter yet
        // yields an empty result instead of throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Adapter items that are not BusinessBillList are skipped, so the size counts bills
            // only.
            if (item instanceof BusinessBillList) {
                out.add(((BusinessBillList) item).getRemark());
            }
        }
        return out;
    }

    /** The approver narrows the waiting list to one submitter's daily-expense claims. */
    @Test
    public void approvalListIsFiltered() throws Exception {
        // Two bills from the submitter (types 4 and 0) and one of type 4 from the other member;
        // only the submitter's type-4 bill passes both the type and the person filter, so the list
        // should drop from 3 rows to 1.
        submitted(submitterToken, 4, "吴敏客户餐费");
        submitted(submitterToken, 0, "吴敏出差北京");
        submitted(otherToken, 4, "郑强办公用品");
        MainActivity main = JobTestSupport.logIn(APPROVER);
        ApprovalActivity approvals = JobTestSupport.open(main, ApprovalActivity.class,
                main.findViewById(R.id.lay_fragment_work_myapprove));
        ListView list = (ListView) approvals.findViewById(R.id.lv_approval);
        // Waiting for all three rows first ensures that the later drop to one row comes from the
        // filter and not from a partial first load.
        JobTestSupport.waitUntil(() -> remarks(list).size() == 3);

        JobTestSupport.tap(approvals.getRightImageButton());
        // Robolectric records a started activity instead of running it, so the filter screen is
        // built from the recorded intent.
        Intent open = shadowOf(approvals).getNextStartedActivityForResult().intent;
        BillFilterActivity filter = JobTestSupport.start(BillFilterActivity.class, open);
        JobTestSupport.tap(filter, R.id.ctv_bill_filter_daily_apply);
        JobTestSupport.tap(filter, R.id.lay_bill_flter_person);
        Intent pick = shadowOf(filter).getNextStartedActivityForResult().intent;
        ChooseUserActivity users = JobTestSupport.start(ChooseUserActivity.class, pick);
        ListView contacts = (ListView) users.findViewById(R.id.lv_contact);
        JobTestSupport.tapColleague(contacts, "吴敏");
        JobTestSupport.tap(users, R.id.btn_save);
        // Results are not passed between activities here, so the picker's result code and intent
        // are handed to the filter by hand; the filter's person row must then show the picked
        // nickname.
        shadowOf(filter).receiveResult(pick, shadowOf(users).getResultCode(), shadowOf(users).getResultIntent());
        assertEquals("吴敏", ((TextView) filter.findViewById(R.id.tv_bill_filter_sub_person)).getText().toString());
        JobTestSupport.tap(filter, R.id.btn_bill_filter_confirm);
        assertTrue(filter.isFinishing());
        // The filter's result goes back to the approval list the same way, and the list then
        // reloads with the filter applied.
        shadowOf(approvals).receiveResult(open, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());

        JobTestSupport.waitUntil(() -> remarks(list).size() == 1);
        assertEquals("吴敏客户餐费", remarks(list).get(0));
    }

    /**
     * A claim under a flow where the submitter picks the approver: the work tab learns the setting,
     * the claim form shows the approver row and refuses to submit without one; the colleague
     * picked there gets the bill. The submitter has no bank card and is paid in cash (现金支付).
     */
    @Test
    public void claimGoesToTheApproverPicked() throws Exception {
        // The flow setting must carry the approver's orgId so that it applies to the company the
        // submitter belongs to.
        long orgId = JobTestSupport.record("users", "mobile", APPROVER).getLong("orgId");
        // Added straight to the server records rather than through the app; per the test's
        // description this makes the flow one where the submitter picks the approver.
        Server.addRecord("flowSettings", "{\"orgId\":" + orgId + ",\"type\":-1,\"status\":1}");
        // One new 88 expense for the submitter, which addAllExpenses later puts on the form.
        JobTestSupport.post("basebills/createBasebils", "[{\"tempType\":1,\"amount\":88,\"remark\":\"资料打印\"}]", submitterToken);
        MainActivity main = JobTestSupport.logIn(SUBMITTER);
        GridView items = (GridView) main.findViewById(R.id.gv_work1);
        // Looks for the work item of type 95; at stays -1 when there is none, and if several
        // match, the last one wins.
        int at = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((WorkItem) items.getAdapter().getItem(i)).getType() == 95) at = i;
        }
        JobTestSupport.tapRow(items, at);
        BillSubmitActivity bills = JobTestSupport.start(BillSubmitActivity.class, shadowOf(main).getNextStartedActivity());
        // The form is opened only after the user type becomes 1, so it is built with the flow
        // setting already loaded, which the visible approver row at the next assertion relies on.
        JobTestSupport.waitUntil(() -> YodooApplication.getInstance().getUserType() == 1);
        DailyExpensesClaimBillCreateActivity form = JobTestSupport.openClaimForm(bills, R.id.lay_view_work_fee_reimbursement, DailyExpensesClaimBillCreateActivity.class);
        assertEquals(View.VISIBLE, form.findViewById(R.id.lay_include_open_approval).getVisibility());

        JobTestSupport.addAllExpenses(form);
        // Each row takes the first entry of its pick-list; the first payment method gives payType
        // "1" and no bank number, as checked at the end.
        JobTestSupport.pickRow(form, R.id.ll_approval_method, 0);
        JobTestSupport.pickRow(form, R.id.ll_accounting_department, 0);
        JobTestSupport.pickRow(form, R.id.ll_payment_method, 0);
        JobTestSupport.typeLongText(form, R.id.ll_remark, "资料打印报销");

        // Entry 1 of the save button's menu; with no approver picked, the form must stay open and
        // show the approver toast.
        JobTestSupport.pickRow(form, R.id.btn_save, 1);
        assertFalse(form.isFinishing());
        assertEquals(form.getString(R.string.toast_check_approval_person), ShadowToast.getTextOfLatestToast());

        GridView approvers = (GridView) form.findViewById(R.id.gridview_open_approval_person);
        // The first cell of the approver grid is tapped to open the colleague chooser for a
        // result.
        JobTestSupport.tap(approvers.getChildAt(0).findViewById(R.id.button_avatar));
        Intent choose = shadowOf(form).getNextStartedActivityForResult().intent;
        ChooseColleaguesActivity colleagues = JobTestSupport.start(ChooseColleaguesActivity.class, choose);
        JobTestSupport.tapColleague((ListView) colleagues.findViewById(R.id.lv_contact), "郑强");
        JobTestSupport.tap(colleagues, R.id.btn_save);
        // Same manual hand-back of the chooser's result as in the filter test.
        shadowOf(form).receiveResult(choose, shadowOf(colleagues).getResultCode(), shadowOf(colleagues).getResultIntent());
        JobTestSupport.pickRow(form, R.id.btn_save, 1);
        // The form finishing signals that the submission went through; the bill is then looked up
        // by the remark typed into the form.
        JobTestSupport.waitUntil(form::isFinishing);

        JSONObject bill = JobTestSupport.record("business", "remark", "资料打印报销");
        // Passing every business record as the assertion message makes a failure print what the
        // server holds.
        assertNotNull(Server.records("business"), bill);
        // The approver must be the colleague picked on the form, not the company creator.
        assertEquals(otherId, bill.getLong("approverId"));
        assertEquals("1", bill.getString("payType"));
        // Either a missing or an empty bank number is accepted.
        assertTrue(bill.isNull("bankNo") || bill.getString("bankNo").isEmpty());
    }
}
