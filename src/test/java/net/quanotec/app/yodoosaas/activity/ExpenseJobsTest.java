/*
 * Drives the expense, bank-card and common-address screens end to end under Robolectric, with
 * Chinese resources. The class starts the in-process server once and registers one account that
 * owns a company. Before each test it logs that account in, and after each test it logs out. Each
 * test seeds records through the server's HTTP API, then drives the app by taps, swipes and
 * typing. It checks both what the lists show and what the server then holds. Every wait polls the
 * main looper until a condition holds or a timeout fails the test.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.widget.EditText;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import net.quanotec.app.yodoosaas.entity.ServerAddress;
import net.quanotec.app.yodoosaas.view.CommonAddressDialog;
import net.quanotec.app.yodoosaas.entity.BankCardInfo;
import android.widget.ListView;
import net.quanotec.app.yodoosaas.entity.ExpensesList;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.entity.WorkItem;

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
 * Expense records, invoices, bank cards and common addresses, from the
 * log-in through the app's own screens, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class ExpenseJobsTest {

    /**
     * The one account all tests share. It is registered once in startServer, and each log-in and
     * token request uses it.
     */
    private static final String MOBILE = "13760000601";

    /**
     * The main screen opened by the current test's log-in. It is replaced before every test, and
     * the grid lookup and started intents read from it.
     */
    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server must be running first: registerWithCompany posts its account to the server's
        // address.
        JobTestSupport.startServer();
        JobTestSupport.registerWithCompany(MOBILE, "李四");
    }

    @AfterClass
    public static void stopServer() {
        Server.stop();
    }

    @After
    public void forgetSavedLogin() {
        // Closes this test's main screens and clears the session, so the next @Before log-in
        // starts from the splash screen again.
        JobTestSupport.logOut();
        // A test leaves its expenses screen resumed; the next log-in's sync would show its
        // progress on that screen.
        ExpensesActivity.instance = null;
    }

    @Before
    public void logIn() {
        // logInNow sets the device clock to real time before logging in, so the app's notion of
        // "this month" matches the Calendar dates seedCost sends.
        main = JobTestSupport.logInNow(MOBILE);
    }

    /** Work tab, expense grid: the item of that type code opens its screen. */
    private <T extends Activity> T openFromExpenseGrid(int type, Class<T> screen) {
        GridView grid = (GridView) main.findViewById(R.id.gv_work1);
        assertNotNull("work tab shows no expense grid", grid);
        // Holds -1 until a match is found. With no break, a repeated type code leaves the last
        // matching position.
        int position = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((WorkItem) grid.getAdapter().getItem(i)).getType() == type) {
                position = i;
            }
        }
        assertTrue("no item " + type + " in the expense grid", position >= 0);
        JobTestSupport.tapRow(grid, position);
        // tapRow has already idled the looper, so the started intent can be read at once without
        // waitForStart.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertNotNull("grid item opened no screen", open);
        // start asserts that the intent's component is exactly the given screen class before
        // building it.
        return JobTestSupport.start(screen, open);
    }

    /** A cost record of this user, dealt on a day that many months back, as the server holds it. */
    private static String seedCost(String remark, double amount, int monthsBack) throws Exception {
        return seedCost(remark, amount, monthsBack, 1, "市内交通");
    }

    /**
     * Both dealDate and createdOn get the shifted time. For example, monthsBack 2 gives the same
     * day two months ago; Calendar clamps it when that month is shorter.
     */
    private static String seedCost(String remark, double amount, int monthsBack, int type, String name) throws Exception {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.MONTH, -monthsBack);
        JSONObject sent = new JSONObject().put("tempType", type).put("tempName", name).put("amount", amount)
                .put("currencyCode", "CNY").put("remark", remark).put("status", 0)
                .put("dealDate", when.getTimeInMillis()).put("createdOn", when.getTimeInMillis());
        // A fresh token is requested per call. post asserts statusCode 200, so a rejected record
        // fails the test here.
        JSONObject answer = JobTestSupport.post("basebills/createBasebils?token=" + JobTestSupport.token(MOBILE),
                new JSONArray().put(sent).toString(), null);
        // The server answers with the created records in a data array; this returns the id of the
        // single one sent, as a string.
        return answer.getJSONArray("data").getJSONObject(0).getString("id");
    }

    /** The remarks the unamortized tab of an expenses screen lists, once it shows that many rows. */
    private static List<String> listedRemarks(ExpensesActivity screen, int count) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.lv_unamortized);
        assertNotNull("no expense list", list);
        List<String> remarks = new ArrayList<>();
        JobTestSupport.waitUntil(() -> {
            // Cleared on every poll so repeated passes do not pile up entries. Rows that are not
            // ExpensesList are skipped and not counted.
            remarks.clear();
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof ExpensesList) remarks.add(((ExpensesList) item).getRemark());
            }
            // Needs an exact count, so extra rows keep it polling until waitUntil's 20-second
            // limit fails the test.
            return remarks.size() == count;
        });
        return remarks;
    }

    @Test
    public void browseFilterDeleteExpenses() throws Exception {
        // Seeds this month 36.5 and 30 city traffic plus 90 hospitality, and 20 traffic two months
        // back. The claimed 15 below is excluded from the unclaimed list.
        String lunchId = seedCost("午餐打车", 36.5, 0);
        seedCost("上上月打车", 20, 2);
        seedCost("晚上打车", 30, 0);
        seedCost("客户晚餐", 90, 0, 5, "业务招待费");
        // a record the user claimed from the web: a submitted claim holds it
        String token = JobTestSupport.token(MOBILE);
        String claimed = seedCost("已报销打车", 15, 0);
        // The id is sent back as a number, hence parseInt. This claim is a submitted one
        // (billApprovalStatus 1) that holds the record.
        JobTestSupport.post("business/saveBusiness?token=" + token, new JSONObject().put("type", 4)
                .put("billApprovalStatus", 1).put("billBooks", new JSONArray().put(new JSONObject()
                        .put("id", Integer.parseInt(claimed)))).toString(), null);
        ExpensesActivity expenses = openFromExpenseGrid(31, ExpensesActivity.class);
        // the claimed record is no longer unclaimed
        List<String> all = listedRemarks(expenses, 4);
        assertTrue(all.toString(), all.contains("午餐打车") && all.contains("上上月打车") && !all.contains("已报销打车"));

        // filter: this month's records only
        FilterCostRecordActivity filter = JobTestSupport.open(expenses, FilterCostRecordActivity.class,
                expenses.findViewById(R.id.ib_unamortized_search));
        // This month's three records: lunch, evening and dinner.
        List<String> month = listedRemarks(filter, 3);
        assertTrue(month.toString(), month.contains("午餐打车") && !month.contains("上上月打车"));

        // delete from the list: swipe the row open, its delete menu, then the confirm dialog
        ListView list = (ListView) expenses.findViewById(R.id.lv_unamortized);
        JobTestSupport.swipeRow(list, JobTestSupport.waitForRow(list, item -> item instanceof ExpensesList
                && "午餐打车".equals(((ExpensesList) item).getRemark())), "删除");
        // Taken right after the swipe's delete tap. idle then lets the dialog lay out, because tap
        // refuses a view with no size.
        Dialog confirm = ShadowDialog.getLatestDialog();
        JobTestSupport.idle();
        JobTestSupport.tap(confirm.findViewById(R.id.btn_ios_dialog_positive));
        // Polls the server until no basebills record has the lunch id.
        JobTestSupport.waitUntil(() -> JobTestSupport.record("basebills", "id", lunchId) == null);
        // Each listedRemarks call polls again until exactly three rows show.
        assertTrue(listedRemarks(expenses, 3).toString(), !listedRemarks(expenses, 3).contains("午餐打车"));

        // the monthly table: this month's unclaimed records by cost category
        ExpensesExcelActivity excel = JobTestSupport.open(expenses, ExpensesExcelActivity.class,
                expenses.findViewById(R.id.ib_expenses_excel));
        ListView rows = (ListView) excel.findViewById(R.id.lv_unamortized);
        // Two rows, one per cost category left this month: city traffic (type 1) and hospitality
        // (type 5).
        JobTestSupport.waitUntil(() -> rows.getAdapter().getCount() == 2);
        // Evening 30 plus dinner 90 gives 120, now that lunch is deleted.
        assertEquals("合计：120.00", JobTestSupport.text(excel, R.id.tv_amount));
        int traffic = -1;
        // Row order is not assumed; the traffic row is found by its type.
        for (int i = 0; i < 2; i++) {
            if (((ExpensesList) rows.getAdapter().getItem(i)).getTempType() == 1) traffic = i;
        }
        assertTrue("no city traffic row", traffic >= 0);
        JobTestSupport.tapRow(rows, traffic);
        // tapRow may scroll, so the child index is offset by the first visible position.
        View row = rows.getChildAt(traffic - rows.getFirstVisiblePosition());
        assertEquals("市内交通", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("30.00", ((TextView) row.findViewById(R.id.tv_amount)).getText().toString());
        // 30 of 120 is 25.00%.
        assertEquals("25.00%", ((TextView) row.findViewById(R.id.tv_rate)).getText().toString());
        // the row opens the blotter of that category's records
        BlotterActivity blotter = JobTestSupport.start(BlotterActivity.class, shadowOf(excel).getNextStartedActivity());
        ListView records = (ListView) blotter.findViewById(R.id.lv_unamortized);
        // Only the evening record is left in city traffic this month.
        JobTestSupport.waitUntil(() -> records.getAdapter().getCount() == 1);
        JobTestSupport.tapRow(records, 0);
        assertEquals("晚上打车", ((TextView) records.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        // two months back
        JobTestSupport.tap(excel, R.id.ib_left);
        JobTestSupport.tap(excel, R.id.ib_left);
        JobTestSupport.waitUntil(() -> "合计：20.00".equals(JobTestSupport.text(excel, R.id.tv_amount)));
        assertEquals(1, rows.getAdapter().getCount());
    }

    /** Waits until the screen has finished itself. */
    private static void waitFinished(Activity screen) throws Exception {
        JobTestSupport.waitUntil(screen::isFinishing);
    }

    /** The bank card list, as a claim or application form opens it (request code 29). */
    private BankCardListActivity openBankCards(int count) throws Exception {
        // Built from a plain intent rather than through a form. Only BankCardInfo rows count
        // toward the expected number.
        BankCardListActivity cards = JobTestSupport.start(BankCardListActivity.class,
                new Intent(main, BankCardListActivity.class));
        ListView list = (ListView) cards.findViewById(R.id.lv_unamortized);
        JobTestSupport.waitUntil(() -> {
            int n = 0;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof BankCardInfo) n++;
            }
            return n == count;
        });
        return cards;
    }

    private static int positionOf(ListView list, String bankNo) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof BankCardInfo && bankNo.equals(((BankCardInfo) item).getBankNo())) return i;
        }
        // Fails the test when the card is missing; positionOfOrMinus turns this failure into -1
        // for polling.
        throw new AssertionError(bankNo + " not listed");
    }

    @Test
    public void bankCardsAddSetDefaultDelete() throws Exception {
        BankCardListActivity cards = openBankCards(0);
        JobTestSupport.tap(cards, R.id.btn_add_bank_card);
        // The add screen is started for a result. Its intent is kept so the result can be handed
        // back to the list below.
        Intent addIntent = shadowOf(cards).getNextStartedActivityForResult().intent;
        BankCardAddActivity add = JobTestSupport.start(BankCardAddActivity.class, addIntent);
        JobTestSupport.type(add, R.id.et_bank_cardno, "6222020200112233445");
        JobTestSupport.type(add, R.id.et_bank_open, "工商银行北京分行");
        JobTestSupport.tap(add, R.id.btn_add_bank_card);
        waitFinished(add);
        JSONObject first = JobTestSupport.record("bankCards", "bankNo", "6222020200112233445");
        assertNotNull(Server.records("bankCards"), first);
        // The account had no cards, and the first card added is stored as the default.
        assertEquals(1, first.getInt("ifDefaultAccountNo"));
        // the new card goes back through the list to the form that opened it
        shadowOf(cards).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        assertTrue(cards.isFinishing());
        assertTrue(shadowOf(cards).getResultIntent().getStringExtra(EditActivity.EditExtraKey.CONTENT.name())
                .contains("6222020200112233445"));

        // Seeds a second card straight on the server as non-default, so the list shows two cards.
        JobTestSupport.post("userBank/addUserBank?token=" + JobTestSupport.token(MOBILE),
                "{\"bankName\":\"招商银行\",\"bankNo\":\"6225880011223344\",\"ifDefaultAccountNo\":0}", null);
        // picking a card makes it the default and hands it to the form
        cards = openBankCards(2);
        ListView list = (ListView) cards.findViewById(R.id.lv_unamortized);
        int pick = positionOf(list, "6225880011223344");
        JobTestSupport.tapRow(list, pick);
        assertTrue(cards.isFinishing());
        // Picking the second card makes the server switch the default to it, and the first card
        // drops to 0.
        JobTestSupport.waitUntil(() -> JobTestSupport.record("bankCards", "bankNo", "6225880011223344")
                .getInt("ifDefaultAccountNo") == 1);
        assertEquals(0, JobTestSupport.record("bankCards", "bankNo", "6222020200112233445").getInt("ifDefaultAccountNo"));

        // delete the first card: its row swiped open, its delete item, then the confirm dialog
        BankCardListActivity again = openBankCards(2);
        ListView rows = (ListView) again.findViewById(R.id.lv_unamortized);
        JobTestSupport.swipeRow(rows, positionOf(rows, "6222020200112233445"), "删除");
        JobTestSupport.idle();
        JobTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ios_dialog_positive));
        JobTestSupport.waitUntil(() -> JobTestSupport.record("bankCards", "bankNo", "6222020200112233445") == null);
        // The count check keeps an empty list, such as one caught mid-reload, from passing as
        // "card gone".
        JobTestSupport.waitUntil(() -> rows.getAdapter().getCount() > 0
                && positionOfOrMinus(rows, "6222020200112233445") < 0);
    }

    private static int positionOfOrMinus(ListView list, String bankNo) {
        try {
            return positionOf(list, bankNo);
        } catch (AssertionError e) {
            return -1;
        }
    }

    /** The list's row at that position, scrolled into view. */
    private static View shownRow(ListView list, int position) {
        // setSelection scrolls the row into view and idle lays it out. The child index is offset
        // by the first visible position.
        list.setSelection(position);
        JobTestSupport.idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Addresses the common-address list shows, once it shows that many. */
    private static List<String> listedCompanies(CommonAddressActivity screen, int count) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.lv_common_address);
        List<String> out = new ArrayList<>();
        JobTestSupport.waitUntil(() -> {
            out.clear();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Unlike listedRemarks, every row is cast to ServerAddress and the adapter must be
                // non-null.
                out.add(((ServerAddress) list.getAdapter().getItem(i)).getCompany());
            }
            return out.size() == count;
        });
        return out;
    }

    @Test
    public void commonAddressesAddEditPickDelete() throws Exception {
        // registered in the manifest only: nothing in the code opens the list
        CommonAddressActivity addresses = JobTestSupport.start(CommonAddressActivity.class,
                new Intent(main, CommonAddressActivity.class));
        // A new account starts with no common addresses.
        listedCompanies(addresses, 0);
        JobTestSupport.tap(addresses, R.id.ll_add);
        Intent addIntent = shadowOf(addresses).getNextStartedActivityForResult().intent;
        AddCommonAddressActivity add = JobTestSupport.start(AddCommonAddressActivity.class, addIntent);
        JobTestSupport.tap(add, R.id.ll_provincial_city);
        JobTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CommonAddressDialog
                && ShadowDialog.getLatestDialog().isShowing());
        CommonAddressDialog cities = (CommonAddressDialog) ShadowDialog.getLatestDialog();
        // Polls until the dialog's county selection is no longer the same object as its province
        // selection before confirming.
        JobTestSupport.waitUntil(() -> cities.getSelectedCounty() != cities.getSelectedProvince());
        JobTestSupport.tap(cities.findViewById(R.id.btn_sure));
        TextView city = (TextView) add.findViewById(R.id.tv_provincial_city);
        // province and city, each once: no county level is loaded
        assertEquals(cities.getSelectedProvince().getCityName() + " " + cities.getSelectedCity().getCityName(),
                city.getText().toString());
        JobTestSupport.type(add, R.id.et_detail_address, "中关村大街1号");
        JobTestSupport.type(add, R.id.et_company_name, "北京分公司");
        JobTestSupport.tap(add.getRightButton());
        waitFinished(add);
        JSONObject saved = JobTestSupport.record("addresses", "company", "北京分公司");
        assertNotNull(Server.records("addresses"), saved);
        assertEquals("中关村大街1号", saved.getString("detailAddress"));
        // The saved city code is the code of the city selected in the dialog.
        assertEquals(cities.getSelectedCity().getCode(), saved.getString("cityCode"));
        // Handing back the add screen's result makes the list reload and show the new entry.
        shadowOf(addresses).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        assertEquals("[北京分公司]", listedCompanies(addresses, 1).toString());

        // edit through the row's edit button
        ListView list = (ListView) addresses.findViewById(R.id.lv_common_address);
        JobTestSupport.tap(shownRow(list, 0).findViewById(R.id.ib_edit));
        Intent editIntent = shadowOf(addresses).getNextStartedActivityForResult().intent;
        AddCommonAddressActivity edit = JobTestSupport.start(AddCommonAddressActivity.class, editIntent);
        JobTestSupport.type(edit, R.id.et_company_name, "北京总部");
        JobTestSupport.tap(edit.getRightButton());
        waitFinished(edit);
        // The same id under the new name: editing updates the existing record instead of adding
        // another.
        assertEquals(saved.getString("id"), JobTestSupport.record("addresses", "company", "北京总部").getString("id"));

        // picking a row hands the address to the expense form that opened the list
        shadowOf(addresses).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        // listedCompanies already waits for one row, and the outer wait goes on until that row
        // shows the edited name.
        JobTestSupport.waitUntil(() -> listedCompanies(addresses, 1).contains("北京总部"));
        // Tapping a row finishes the list with the address as a serializable commonAddress extra.
        JobTestSupport.tapRow(list, 0);
        assertTrue(addresses.isFinishing());
        assertEquals("北京总部", ((ServerAddress) shadowOf(addresses).getResultIntent()
                .getSerializableExtra("commonAddress")).getCompany());

        // delete from the edit screen
        CommonAddressActivity again = JobTestSupport.start(CommonAddressActivity.class,
                new Intent(main, CommonAddressActivity.class));
        ListView rows = (ListView) again.findViewById(R.id.lv_common_address);
        listedCompanies(again, 1);
        JobTestSupport.tap(shownRow(rows, 0).findViewById(R.id.ib_edit));
        AddCommonAddressActivity del = JobTestSupport.start(AddCommonAddressActivity.class,
                shadowOf(again).getNextStartedActivityForResult().intent);
        JobTestSupport.tap(del, R.id.btn_delete);
        waitFinished(del);
        // The server's address records serialize as an empty JSON array once the delete completes.
        assertEquals("[]", Server.records("addresses"));
    }
}
