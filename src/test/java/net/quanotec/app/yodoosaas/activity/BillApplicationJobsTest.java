/*
 * Covers applications, cash advances, repayments and passing a bill on, end to end against the
 * stubbed server. The setup registers the approver's company and joins a submitter and a clerk
 * with its invitation code, keeping the tokens and ids for direct API calls and checks. Tests
 * either fill the app's forms, whose child screens are started for a result and are answered by
 * hand through receiveResult, or they seed bills through the API and let agreedBill have the
 * approver agree in the app. Each test then reads the server's business records to check type,
 * approval status and links, and several reopen the bill's detail and approval flow. The server
 * lives for the whole class, and logins are cleared after each test.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.entity.BusinessBillList;
import net.quanotec.app.yodoosaas.view.CurrencyAmountDialog;
import net.quanotec.app.yodoosaas.view.CurrencyDialog;
import net.quanotec.app.yodoosaas.view.SelectListMenu;
import net.quanotec.app.yodoosaas.view.TravelBudgetDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Server;

/**
 * Applications (trip, daily expenses), cash advances and their repayment, and passing a bill on,
 * from the log-in through the work tab's screens to what the server replacement holds.
 * The submitter is a member of the company, has no bank card and is paid in cash; the company's
 * creator approves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class BillApplicationJobsTest {

    /**
     * The company's creator; bills submitted with the first approval method are expected to route
     * to this account.
     */
    private static final String APPROVER = "13550001501";
    private static final String SUBMITTER = "13550001502";
    /**
     * The colleague who is informed of a bill, receives it passed on and refuses it.
     */
    private static final String CLERK = "13550001503";
    /**
     * The approval status the server record is expected to hold right after a bill is submitted.
     */
    private static final int BILL_APPROVING = 2;
    /**
     * Tokens and ids are captured once in the setup and reused by every test for API calls and
     * comparisons.
     */
    private static String submitterToken;
    private static String approverToken;
    private static long approverId;
    private static long clerkId;

    @BeforeClass
    public static void startServer() throws Exception {
        JobTestSupport.startServer();
        // The registration helper returns the new account's id, which later tests compare with the
        // record's approverId.
        approverId = JobTestSupport.registerWithCompany(APPROVER, "赵经理");
        approverToken = JobTestSupport.token(APPROVER);
        String code = JobTestSupport.post("invitation/getInvitation", "{}", approverToken).getString("data");
        JobTestSupport.join(SUBMITTER, "孙伟", code);
        submitterToken = JobTestSupport.token(SUBMITTER);
        clerkId = JobTestSupport.join(CLERK, "钱会计", code);
    }

    @AfterClass
    public static void stopServer() {
        Server.stop();
    }

    @After
    public void forgetSavedLogin() {
        JobTestSupport.logOut();
    }

    /** A bill the submitter sends for approval through the server's API; the approver logs in and agrees in the app; its uuid. */
    private static String agreedBill(String path, String json) throws Exception {
        // Adds the approval fields by rewriting the closing braces of the JSON text, not by
        // parsing it, then posts with the submitter's token and keeps the uuid the server returns.
        String uuid = JobTestSupport.post(path, json.replace("}", ",\"billApprovalStatus\":1,\"approvalType\":1"
                + ",\"tallyDepartId\":1,\"tallyDepartName\":\"测试公司\"}"), submitterToken).getString("data");
        // The approver finds the bill in the approval list by its remark, so that remark must be
        // unique among pending bills; the null amount skips the row's amount check.
        JobTestSupport.agree(openFlow(JobTestSupport.logIn(APPROVER), new JSONObject(json).getString("remark"), null), "同意");
        // Checks that the server record reached status 3 after agreement, and logs the approver
        // out so the caller can log in as the submitter.
        assertEquals(3, JobTestSupport.record("business", "uuid", uuid).getInt("billApprovalStatus"));
        JobTestSupport.logOut();
        return uuid;
    }

    /** Waits until a picker list shows rows, taps the first and confirms. */
    private static void pickFirstBill(Activity chooser) throws Exception {
        ListView list = (ListView) chooser.findViewById(R.id.lv_travel);
        // Waits for at least one data row beyond the headers and footers, since the list loads
        // asynchronously.
        JobTestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount()
                > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // the swipe list wraps each row; the tap lands on the row's own view
        int at = list.getHeaderViewsCount();
        // The first data row sits right after the headers; selecting it scrolls it into view, and
        // getChildAt is counted from the first visible row, e.g. one header with row 0 at the top
        // gives child 1.
        list.setSelection(at);
        JobTestSupport.idle();
        JobTestSupport.tap(((ViewGroup) list.getChildAt(at - list.getFirstVisiblePosition())).getChildAt(0));
        JobTestSupport.tap(chooser, R.id.btn_confirm);
    }

    /** Opens a picker from a form row, picks its first bill and hands it back. */
    private static void linkBill(Activity form, int row, Class<? extends Activity> picker) throws Exception {
        JobTestSupport.tap(form, row);
        // The picker is started for a result; the test launches it by hand and then returns its
        // result code and intent to the form.
        Intent open = shadowOf(form).getNextStartedActivityForResult().intent;
        Activity chooser = JobTestSupport.start(picker, open);
        pickFirstBill(chooser);
        shadowOf(form).receiveResult(open, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // Idles so the form applies the returned bill before the caller goes on.
        JobTestSupport.idle();
    }

    /** Opens the city picker of a field and picks the city at that row. */
    private static void pickCity(Activity screen, int field, int row) throws Exception {
        JobTestSupport.tap(screen, field);
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        ChooseCityActivity cities = JobTestSupport.start(ChooseCityActivity.class, open);
        ListView list = (ListView) cities.findViewById(R.id.lvCountry);
        // Counts past the headers, and the wait requires more rows than that index, e.g. row 1
        // after one header gives index 2 and needs at least four items.
        int at = list.getHeaderViewsCount() + row;
        JobTestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > at + 1);
        JobTestSupport.tapRow(list, at);
        // Picking a city closes the picker; only then are its result code and intent read.
        JobTestSupport.waitUntil(cities::isFinishing);
        shadowOf(screen).receiveResult(open, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
    }

    /** The budget dialog: the first expense project, then an amount in the first currency. */
    private static void addBudget(Activity form, int button, String amount) throws Exception {
        JobTestSupport.tap(form, button);
        TravelBudgetDialog budget = JobTestSupport.waitForDialog(TravelBudgetDialog.class);
        JobTestSupport.idle();
        // The expense project is picked first and its label must appear in the budget dialog
        // before the amount is entered.
        JobTestSupport.tap(budget.findViewById(R.id.ll_cost_items));
        // the pick-list row reads as the expense project it picks
        View row = JobTestSupport.row(JobTestSupport.findList(
                JobTestSupport.waitForDialog(SelectListMenu.class).getWindow().getDecorView()), 0);
        String project = ((TextView) row.findViewById(R.id.tv_content)).getText().toString();
        JobTestSupport.pickMenu(0);
        assertEquals(project, ((TextView) budget.findViewById(R.id.tv_cost_items)).getText().toString());
        JobTestSupport.tap(budget.findViewById(R.id.ll_amount));
        CurrencyAmountDialog amounts = JobTestSupport.waitForDialog(CurrencyAmountDialog.class);
        JobTestSupport.idle();
        int[] keys = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6,
                R.id.btn_7, R.id.btn_8, R.id.btn_9};
        // Types the amount on the dialog's keypad one digit at a time, each char's offset from '0'
        // picking the key, e.g. "1500" taps 1, 5, 0, 0; the amount is expected to be digits only.
        for (char digit : amount.toCharArray()) {
            JobTestSupport.tap(amounts.findViewById(keys[digit - '0']));
        }
        JobTestSupport.tap(amounts.findViewById(R.id.btn_sure));
        JobTestSupport.tap(budget.findViewById(R.id.tv_save));
        JobTestSupport.idle();
    }

    /** The list on the visible tab of a screen with tab fragments. */
    private static ListView visibleList(BaseActivity screen, int id) {
        // Returns the first fragment that is visible and holds a view with that id, and fails the
        // test when none does.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && f.getView() != null && f.getView().findViewById(id) != null) {
                return (ListView) f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no visible list");
    }

    /** A trip application with one leg and one budget line, submitted, then tracked. */
    @Test
    public void tripApplicationIsSubmittedAndTracked() throws Exception {
        MainActivity main = JobTestSupport.logIn(SUBMITTER);
        BusinessTripListActivity trips = JobTestSupport.openWorkItem(main, 431, BusinessTripListActivity.class);
        TravelApplicationBillCreateActivity form = JobTestSupport.open(trips, TravelApplicationBillCreateActivity.class,
                trips.findViewById(R.id.rl_add_invoice_data));
        JobTestSupport.type(form.findViewById(R.id.et_speech_remark).findViewById(R.id.edittext_speech_edittext), "上海客户拜访");
        // Picks the first row of each choice; the assertions below expect the first approval
        // method to route to the approver.
        JobTestSupport.pickRow(form, R.id.ll_approval_method, 0);
        JobTestSupport.pickRow(form, R.id.ll_accounting_department, 0);

        JobTestSupport.tap(form, R.id.tv_add_travel);
        // The leg screen is started for a result, and its result goes back to the form before the
        // budget is added.
        Intent leg = shadowOf(form).getNextStartedActivityForResult().intent;
        TravelAddActivity add = JobTestSupport.start(TravelAddActivity.class, leg);
        JobTestSupport.pickDate(add, R.id.tv_departure_time, 2027, 2, 1);
        JobTestSupport.pickDate(add, R.id.tv_end_time, 2027, 2, 3);
        // Rows 0 and 1 give the departure and the destination different cities.
        pickCity(add, R.id.tv_departure_city, 0);
        pickCity(add, R.id.tv_to_city, 1);
        JobTestSupport.type(add.findViewById(R.id.et_speech_remark), "拜访客户");
        JobTestSupport.tap(add, R.id.btn_confirm);
        shadowOf(form).receiveResult(leg, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        JobTestSupport.idle();

        addBudget(form, R.id.btn_add_budget, "1500");
        JobTestSupport.tap(form, R.id.btn_submit);
        // Submitting closes the form once the server replied, so the record can be read
        // afterwards.
        JobTestSupport.waitUntil(form::isFinishing);

        JSONObject bill = JobTestSupport.record("business", "remark", "上海客户拜访");
        // The whole business collection is the failure message, so a missing record shows what the
        // server holds instead.
        assertNotNull(Server.records("business"), bill);
        assertEquals(0, bill.getInt("type"));
        assertEquals(BILL_APPROVING, bill.getInt("billApprovalStatus"));
        assertEquals(approverId, bill.getLong("approverId"));
        assertTrue(bill.get("travelBooks").toString().contains("拜访客户"));
        assertTrue(bill.get("costBudgets").toString().contains("1500"));

        // The second tab's list is expected to show the submitted bill as at least one data row.
        JobTestSupport.tapTab(trips, 1);
        JobTestSupport.idle();
        ListView waiting = visibleList(trips, R.id.lv_unamortized);
        JobTestSupport.waitUntil(() -> waiting.getAdapter() != null && waiting.getAdapter().getCount()
                > waiting.getHeaderViewsCount() + waiting.getFooterViewsCount());
    }
    /** A travel-expense claim with an expense, linked to an agreed trip application. */
    @Test
    public void travelClaimLinkedToTripIsSubmitted() throws Exception {
        // The trip is seeded and agreed first, so the claim's picker has an agreed application to
        // offer.
        String trip = agreedBill("business/newSaveBusinessTrip", "{\"type\":0,\"remark\":\"杭州出差\"}");
        // Seeds one expense for the submitter, which the form then adds through addAllExpenses.
        JobTestSupport.post("basebills/createBasebils", "[{\"tempType\":1,\"amount\":320,\"remark\":\"高铁票\"}]", submitterToken);
        MainActivity main = JobTestSupport.logIn(SUBMITTER);
        BillSubmitActivity bills = JobTestSupport.openWorkItem(main, 95, BillSubmitActivity.class);
        TravelExpensesClaimBillCreateActivity form = JobTestSupport.openClaimForm(bills, R.id.lay_view_work_cost_reimbursement, TravelExpensesClaimBillCreateActivity.class);

        // Switches the association on and idles before the link row is tapped.
        JobTestSupport.tap(form, R.id.tb_associated_travel);
        JobTestSupport.idle();
        linkBill(form, R.id.ll_add_associated_travel, ChooseTravelApplicationBillActivity.class);
        JobTestSupport.addAllExpenses(form);
        JobTestSupport.pickRow(form, R.id.ll_approval_method, 0);
        JobTestSupport.pickRow(form, R.id.ll_accounting_department, 0);
        JobTestSupport.pickRow(form, R.id.ll_payment_method, 0);
        JobTestSupport.typeLongText(form, R.id.ll_remark, "杭州出差报销");
        JobTestSupport.save(form, 1);

        JSONObject bill = JobTestSupport.record("business", "remark", "杭州出差报销");
        assertNotNull(Server.records("business"), bill);
        assertEquals(3, bill.getInt("type"));
        assertEquals(BILL_APPROVING, bill.getInt("billApprovalStatus"));
        // The claim must point at the agreed trip's uuid, and billBooks must carry the added
        // expense by id.
        assertEquals(trip, bill.getString("businessTripBillId"));
        assertEquals("1", bill.getString("payType"));
        assertTrue(bill.getString("billBooks").contains("\"id\""));

        // The submitted claim opens in its detail, and from there its approval flow.
        openSubmittedDetail(main, 95, "杭州出差报销", TravelExpensesClaimDetailActivity.class);
    }

    /** A daily-expense application with a plan date, participants and a budget line. */
    @Test
    public void dailyExpenseApplicationWithBudgetIsSubmitted() throws Exception {
        MainActivity main = JobTestSupport.logIn(SUBMITTER);
        BillSubmitActivity bills = JobTestSupport.openWorkItem(main, 79, BillSubmitActivity.class);
        DailyExpensesApplicationBillCreateActivity form = JobTestSupport.open(bills,
                DailyExpensesApplicationBillCreateActivity.class, bills.findViewById(R.id.rl_submit_bill));
        JobTestSupport.pickRow(form, R.id.ll_approval_method, 0);
        JobTestSupport.pickRow(form, R.id.ll_accounting_department, 0);
        JobTestSupport.typeLongText(form, R.id.ll_remark, "季度客户答谢会");
        JobTestSupport.pickDate(form, R.id.ll_planned_date, 2027, 3, 10);
        JobTestSupport.tap(form, R.id.ll_expense_participants);
        // The participants field is edited on its own screen started for a result; its text
        // returns through receiveResult.
        Intent edit = shadowOf(form).getNextStartedActivityForResult().intent;
        EditActivity editor = JobTestSupport.start(EditActivity.class, edit);
        JobTestSupport.type(editor, R.id.et_content, "销售部全体");
        JobTestSupport.tap(editor.getRightButton());
        shadowOf(form).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        addBudget(form, R.id.btn_application_budget, "2000");
        addBudget(form, R.id.btn_application_budget, "500");
        // the form's scroll view shows both budget lines, not only the first
        assertEquals(2, ((ListView) form.findViewById(R.id.lv_advance_info)).getChildCount());
        JobTestSupport.save(form, 1);

        JSONObject bill = JobTestSupport.record("business", "remark", "季度客户答谢会");
        assertNotNull(Server.records("business"), bill);
        assertEquals(5, bill.getInt("type"));
        assertEquals(BILL_APPROVING, bill.getInt("billApprovalStatus"));
        assertEquals("销售部全体", bill.getString("joinPersonnel"));
        assertTrue(bill.get("costBudgets").toString().contains("2000"));

        // The submitted application opens in its detail with its budget, and from there its approval flow.
        DailyExpensesApplicationDetailActivity detail = openSubmittedDetail(main, 79, "季度客户答谢会",
                DailyExpensesApplicationDetailActivity.class);
        // The budget's currency row totals its two lines.
        assertEquals("2,500.00", ((TextView) JobTestSupport.row((ListView) detail.findViewById(R.id.lv_budget), 0)
                .findViewById(R.id.tv_cny_amount)).getText().toString());
    }

    /**
     * The work item's submitted list, the bill with that remark, its detail (showing the remark and
     * the applicant), then the detail's approval flow.
     */
    private static <T extends Activity> T openSubmittedDetail(MainActivity main, int workItem, String remark,
            Class<T> detailType) throws Exception {
        // Reopens the work item from the main screen, so the submitted list is loaded again and
        // includes the new bill.
        BillSubmitActivity again = JobTestSupport.openWorkItem(main, workItem, BillSubmitActivity.class);
        ListView submitted = (ListView) again.findViewById(R.id.lv_submited);
        JobTestSupport.tapRow(submitted, JobTestSupport.waitForRow(submitted, item -> item instanceof BusinessBillList
                && remark.equals(((BusinessBillList) item).getRemark())));
        // The tap only records the detail screen's intent, so the detail is started by hand from
        // it.
        T detail = JobTestSupport.start(detailType, shadowOf(again).getNextStartedActivity());
        // Waits until the detail has loaded the bill, since the remark arrives asynchronously.
        JobTestSupport.waitUntil(() -> remark.equals(JobTestSupport.text(detail, R.id.tv_subject_remark)));
        assertEquals("孙伟", JobTestSupport.text(detail, R.id.tv_applicant));
        JobTestSupport.open(detail, BillStatusActivity.class, detail.findViewById(R.id.btn_look_bill_status));
        return detail;
    }

    /** A cash advance with one amount, drawn against an agreed daily-expense application. */
    @Test
    public void cashAdvanceLinkedToApplicationIsSubmitted() throws Exception {
        // An agreed daily-expense application is seeded first for the advance to be drawn against.
        String application = agreedBill("business/saveBusiness", "{\"type\":5,\"remark\":\"展会筹备\"}");
        MainActivity main = JobTestSupport.logIn(SUBMITTER);
        BillSubmitActivity bills = JobTestSupport.openWorkItem(main, 111, BillSubmitActivity.class);
        CashAdvanceBillCreateActivity form = JobTestSupport.open(bills, CashAdvanceBillCreateActivity.class,
                bills.findViewById(R.id.rl_submit_bill));
        JobTestSupport.tap(form, R.id.tb_associated_travel);
        JobTestSupport.idle();
        linkBill(form, R.id.ll_add_associated_travel, ChooseApplicationBillActivity.class);
        JobTestSupport.tap(form, R.id.btn_add_advance_info);
        Dialog amount = JobTestSupport.waitForDialog(CurrencyDialog.class);
        JobTestSupport.idle();
        // The currency is picked from the dialog's menu before any amount is typed.
        JobTestSupport.tap(amount.findViewById(R.id.ll_currency));
        JobTestSupport.pickMenu(0);
        // a lone decimal point is no amount: saving keeps the dialog open
        JobTestSupport.type(amount.findViewById(R.id.et_amount), ".");
        JobTestSupport.tap(amount.findViewById(R.id.tv_save));
        assertTrue(amount.isShowing());
        JobTestSupport.type(amount.findViewById(R.id.et_amount), "3000");
        JobTestSupport.tap(amount.findViewById(R.id.tv_save));
        JobTestSupport.pickRow(form, R.id.ll_approval_method, 0);
        JobTestSupport.pickRow(form, R.id.ll_accounting_department, 0);
        JobTestSupport.pickRow(form, R.id.ll_payment_method, 0);
        JobTestSupport.typeLongText(form, R.id.ll_remark, "展会备用金");
        JobTestSupport.save(form, 1);

        JSONObject bill = JobTestSupport.record("business", "remark", "展会备用金");
        assertNotNull(Server.records("business"), bill);
        assertEquals(1, bill.getInt("type"));
        assertEquals(BILL_APPROVING, bill.getInt("billApprovalStatus"));
        // The advance must point at the agreed application's uuid, and its cash advances must hold
        // the amount typed.
        assertEquals(application, bill.getString("dailyExpenseBillId"));
        assertTrue(bill.get("cashAdvances").toString().contains("3000"));
    }

    /** From an agreed cash advance's detail, its repayment is submitted. */
    @Test
    public void cashAdvanceIsRepaid() throws Exception {
        String advance = agreedBill("business/saveBusiness", "{\"type\":1,\"remark\":\"差旅借款\""
                + ",\"cashAdvances\":[{\"amount\":500,\"currency\":\"CNY\"}]}");
        MainActivity main = JobTestSupport.logIn(SUBMITTER);
        BillSubmitActivity bills = JobTestSupport.openWorkItem(main, 111, BillSubmitActivity.class);
        ListView submitted = (ListView) bills.findViewById(R.id.lv_submited);
        // Matches the submitted row by the advance's uuid rather than by remark.
        int at = JobTestSupport.waitForRow(submitted, item -> item instanceof BusinessBillList && advance.equals(((BusinessBillList) item).getUuid()));
        JobTestSupport.tapRow(submitted, at);
        CashAdvanceBillDetailActivity detail = JobTestSupport.start(CashAdvanceBillDetailActivity.class,
                shadowOf(bills).getNextStartedActivity());
        View next = detail.findViewById(R.id.btn_goto_next);
        // The button that leads to the repayment shows only after the detail has loaded, so the
        // test waits for it.
        JobTestSupport.waitUntil(() -> next.getVisibility() == View.VISIBLE);
        AdvanceRepaymentBillCreateActivity form = JobTestSupport.open(detail, AdvanceRepaymentBillCreateActivity.class, next);
        // The repayment form opens with its settlement currency set to the base currency.
        assertEquals("本位币", ((TextView) form.findViewById(R.id.tv_settlement_currency)).getText().toString());
        JobTestSupport.pickRow(form, R.id.ll_payment_method, 0);
        JobTestSupport.typeLongText(form, R.id.ll_remark, "差旅借款还款");
        JobTestSupport.save(form, 1);

        JSONObject bill = JobTestSupport.record("business", "remark", "差旅借款还款");
        assertNotNull(Server.records("business"), bill);
        assertEquals(2, bill.getInt("type"));
        assertEquals(BILL_APPROVING, bill.getInt("billApprovalStatus"));
        assertEquals(advance, bill.getString("cashAdvanceBillId"));

        // The repayment opens in its detail with the advance's amount, and from there its approval flow.
        AdvanceRepaymentDetailActivity repayment = openSubmittedDetail(main, 111, "差旅借款还款",
                AdvanceRepaymentDetailActivity.class);
        // The repayment's amount row repeats the advance's 500 with two decimals.
        assertEquals("500.00", ((TextView) JobTestSupport.row((ListView) repayment.findViewById(R.id.lv_repayment_amount), 0)
                .findViewById(R.id.tv_cny)).getText().toString());
    }

    /** Approval list, the bill with that remark (its row showing that amount, where given), its detail, then its approval flow. */
    private static BillStatusActivity openFlow(MainActivity main, String remark, String amount) throws Exception {
        ApprovalActivity approvals = JobTestSupport.open(main, ApprovalActivity.class,
                main.findViewById(R.id.lay_fragment_work_myapprove));
        ListView list = (ListView) approvals.findViewById(R.id.lv_approval);
        // Waits for the bill by remark; when an amount is given, the row's value column must read
        // exactly that text.
        int at = JobTestSupport.waitForRow(list, item -> item instanceof BusinessBillList && remark.equals(((BusinessBillList) item).getRemark()));
        if (amount != null) {
            assertEquals(amount, ((TextView) JobTestSupport.row(list, at)
                    .findViewById(R.id.tv_adapter_approval_item_value1)).getText().toString());
        }
        JobTestSupport.tapRow(list, at);
        Intent open = shadowOf(approvals).getNextStartedActivity();
        // Starts whatever detail class the tap's intent names, so one helper serves every bill
        // type.
        Activity detail = JobTestSupport.start(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open);
        // a trip application's detail names its flow button apart
        View status = detail.findViewById(open.getComponent().getClassName().endsWith("TravelApplicationDetailActivity")
                ? R.id.btn_look_detail_status : R.id.btn_look_bill_status);
        // The flow button shows only once the detail has loaded, so the test waits before opening
        // the flow.
        JobTestSupport.waitUntil(() -> status.getVisibility() == View.VISIBLE);
        return JobTestSupport.open(detail, BillStatusActivity.class, status);
    }

    /** The flow's pass-on menu, one of its entries, then the colleague with that name in the picker it opens. */
    private static void passMenu(BillStatusActivity flow, int entry, Class<? extends Activity> picker, String nickname)
            throws Exception {
        JobTestSupport.tap(flow, R.id.btn_pass_to);
        JobTestSupport.idle();
        // The pass-on menu is a popup window; its entry is looked up by id in the popup's content
        // view.
        JobTestSupport.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry));
        Intent open = shadowOf(flow).getNextStartedActivityForResult().intent;
        // Also takes the same start off the plain started-activity list, so a later read there on
        // this flow does not see this picker.
        shadowOf(flow).getNextStartedActivity();
        Activity chooser = JobTestSupport.start(picker, open);
        ListView list = (ListView) chooser.findViewById(R.id.lv_contact);
        JobTestSupport.tapColleague(list, nickname);
        JobTestSupport.tap(chooser, R.id.btn_save);
        // Hands the picked colleague back to the flow, which then informs or passes the bill on.
        shadowOf(flow).receiveResult(open, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /** The approver informs a colleague and passes the bill on to them; the colleague refuses it. */
    @Test
    public void approverInformsAndPassesOnColleagueRefuses() throws Exception {
        // Seeds one expense through the API and keeps the id from the first item of the returned
        // data array.
        String cost = JobTestSupport.post("basebills/createBasebils", "[{\"tempType\":5,\"amount\":86.5,\"currencyCode\":\"CNY\""
                + ",\"remark\":\"文具\"}]", submitterToken).getJSONArray("data").getJSONObject(0).getString("id");
        // Posted directly with approval fields rather than through agreedBill, so the bill stays
        // pending for the approver to act on.
        String uuid = JobTestSupport.post("business/saveBusiness", "{\"type\":4,\"remark\":\"办公用品报销\""
                + ",\"billBooks\":[{\"id\":" + cost + "}],\"billApprovalStatus\":1,\"approvalType\":1,\"tallyDepartId\":1,\"tallyDepartName\":\"测试公司\"}",
                submitterToken).getString("data");
        // The row's amount shows the seeded 86.5 as CNY 86.50.
        BillStatusActivity flow = openFlow(JobTestSupport.logIn(APPROVER), "办公用品报销", "CNY 86.50");
        passMenu(flow, R.id.btn_inform_other, ChooseColleaguesActivity.class, "钱会计");
        // Informing is asynchronous; the wait ends once the record's informed field contains the
        // clerk's id.
        JobTestSupport.waitUntil(() -> JobTestSupport.record("business", "uuid", uuid).optString("informed")
                .contains(String.valueOf(clerkId)));
        // Passing the bill on closes the flow and makes the clerk the record's approver.
        passMenu(flow, R.id.btn_pass_to, PassToUserActivity.class, "钱会计");
        JobTestSupport.waitUntil(flow::isFinishing);
        assertEquals(clerkId, JobTestSupport.record("business", "uuid", uuid).getLong("approverId"));
        // The approver logs out so the clerk can log in and find the same bill in the clerk's own
        // approval list.
        JobTestSupport.logOut();

        BillStatusActivity clerkFlow = openFlow(JobTestSupport.logIn(CLERK), "办公用品报销", "CNY 86.50");
        // Refusing opens a reason dialog; the reason is typed before confirming, and the test then
        // expects status 4 on the record.
        JobTestSupport.tap(clerkFlow, R.id.btn_refuse);
        Dialog reason = ShadowDialog.getLatestDialog();
        JobTestSupport.idle();
        JobTestSupport.type(reason.findViewById(R.id.et_content), "缺少发票");
        JobTestSupport.tap(reason.findViewById(R.id.btn_sure));
        JobTestSupport.waitUntil(clerkFlow::isFinishing);
        assertEquals(4, JobTestSupport.record("business", "uuid", uuid).getInt("billApprovalStatus"));
    }
}
