/*
 * Records a hotel expense end to end. The server is started and a user registered once per class,
 * and each test logs in and opens the expenses screen from the work grid. It then picks the hotel
 * category in the category dialog and fills the cost form through sub-screens, each opened for a
 * result and answered back with giveBack. The stored server record is finally checked field by
 * field.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.controller.CostCateManager;
import net.quanotec.app.yodoosaas.entity.CostCate;
import net.quanotec.app.yodoosaas.view.CostCateDialog;
import net.quanotec.app.yodoosaas.view.CurrencyAmountDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Server;

/**
 * Recording an expense by cost category, from the log-in through the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class ExpenseRecordJobsTest {

    /**
     * The account every test in this class logs in with.
     */
    private static final String MOBILE = "13530000101";

    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        JobTestSupport.startServer();
        JobTestSupport.registerWithCompany(MOBILE, "王五");
    }

    @AfterClass
    public static void stopServer() {
        Server.stop();
    }

    @After
    public void forgetSavedLogin() {
        JobTestSupport.logOut();
        // Clears the static expenses screen so the next log-in's sync does not report to a screen
        // left over from this test.
        ExpensesActivity.instance = null;
    }

    @Before
    public void logIn() {
        main = JobTestSupport.logInNow(MOBILE);
    }

    /** Clicks a row that opens a screen for a result; builds that screen. */
    private static <T extends Activity> T openForResult(Activity from, Class<T> type, int rowId) {
        // Robolectric records the start instead of launching it; the recorded intent builds the
        // next screen.
        JobTestSupport.tap(from, rowId);
        Intent next = shadowOf(from).getNextStartedActivityForResult().intent;
        return JobTestSupport.start(type, next);
    }

    /** Types a text into the editor a row opens and hands it back. */
    private static void editRow(Activity form, int rowId, String text) throws Exception {
        EditActivity edit = openForResult(form, EditActivity.class, rowId);
        JobTestSupport.type(edit, R.id.et_content, text);
        JobTestSupport.tap(edit.getRightButton());
        // giveBack passes the editor's result back to the form, which then shows the text in that
        // row.
        JobTestSupport.giveBack(form, edit);
    }

    @Test
    public void recordHotelExpense() throws Exception {
        // Sets an expense standard for the user's organisation on the server before the form
        // loads; the arguments are passed in the order the server stub takes them.
        Server.setExpenseStandard(JobTestSupport.orgId(MOBILE), 3, "CNY", 1, 500);
        ExpensesActivity expenses = JobTestSupport.openWorkItem(main, 31, ExpensesActivity.class);
        JobTestSupport.tap(expenses, R.id.ib_unamortized_add);
        // The add button opens the category dialog, and waitForDialog returns it once it is shown.
        CostCateDialog cates = JobTestSupport.waitForDialog(CostCateDialog.class);
        GridView grid = (GridView) cates.findViewById(R.id.gv_cate);
        // Layout check: the cancel button must take less than half the grid's width.
        assertTrue(cates.findViewById(R.id.ib_cancel).getWidth() < grid.getWidth() / 2);
        int hotel = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Finds the hotel category by cost type rather than by a fixed position.
            if (((CostCate) grid.getAdapter().getItem(i)).getCostType() == CostCateManager.CostType.HOTEL_EXPENSE) hotel = i;
        }
        assertTrue("no hotel category", hotel >= 0);
        JobTestSupport.tapRow(grid, hotel);
        CreateCostActivity form = JobTestSupport.start(CreateCostActivity.class,
                shadowOf(expenses).getNextStartedActivityForResult().intent);

        // amount and currency through the amount keypad
        JobTestSupport.tap(form, R.id.ll_amount);
        CurrencyAmountDialog amount = JobTestSupport.waitForDialog(CurrencyAmountDialog.class);
        ListView currencies = (ListView) amount.findViewById(R.id.lv_currency);
        int cny = -1;
        // The currency row is found by its code, so the list order does not matter.
        for (int i = 0; i < currencies.getAdapter().getCount(); i++) {
            if ("CNY".equals(((net.quanotec.app.yodoosaas.entity.Currency) currencies.getAdapter().getItem(i)).getCode())) cny = i;
        }
        JobTestSupport.tapRow(currencies, cny);
        // Keys 8, 0, 0 enter 800, which the form shows with two decimals and the currency code.
        JobTestSupport.tap(amount.findViewById(R.id.btn_8));
        JobTestSupport.tap(amount.findViewById(R.id.btn_0));
        JobTestSupport.tap(amount.findViewById(R.id.btn_0));
        JobTestSupport.tap(amount.findViewById(R.id.btn_sure));
        assertEquals("800.00 CNY", JobTestSupport.text(form, R.id.tv_amount));

        // city, hotel, stay
        ChooseCityActivity cities = openForResult(form, ChooseCityActivity.class, R.id.ll_travel_sites);
        ListView cityList = (ListView) cities.findViewById(R.id.lvCountry);
        // Waits until the city list has loaded more than two rows.
        JobTestSupport.waitUntil(() -> cityList.getAdapter() != null && cityList.getAdapter().getCount() > 2);
        int beijing = -1;
        for (int i = 0; i < cityList.getAdapter().getCount(); i++) {
            Object c = cityList.getAdapter().getItem(i);
            // Only CitySortModel items are matched by name; other items are skipped.
            if (c instanceof net.quanotec.app.yodoosaas.entity.CitySortModel
                    && "北京市".equals(((net.quanotec.app.yodoosaas.entity.CitySortModel) c).getName())) beijing = i;
        }
        assertTrue("北京 not listed", beijing >= 0);
        JobTestSupport.tapRow(cityList, beijing);
        JobTestSupport.giveBack(form, cities);
        assertEquals("北京市", JobTestSupport.text(form, R.id.tv_travel_sites));
        editRow(form, R.id.ll_hotel_name, "如家酒店");
        // Check-out is two days after check-in, matching the 2 nights typed below.
        JobTestSupport.pickDate(form, R.id.ll_check_in_time, 2024, 4, 1);
        JobTestSupport.pickDate(form, R.id.ll_check_out_time, 2024, 4, 3);
        editRow(form, R.id.ll_days_of_accommodation, "2");
        JobTestSupport.pickDate(form, R.id.ll_exchange_hour, 2024, 4, 3);

        // supplier: add one, then pick it
        SupplierActivity suppliers = openForResult(form, SupplierActivity.class, R.id.ll_supplier);
        // The supplier list's right button starts an editor for a new supplier's name.
        JobTestSupport.tap(suppliers.getRightButton());
        EditActivity name = JobTestSupport.start(EditActivity.class, shadowOf(suppliers).getNextStartedActivityForResult().intent);
        JobTestSupport.type(name, R.id.et_content, "如家北京店");
        JobTestSupport.tap(name.getRightButton());
        JobTestSupport.giveBack(suppliers, name);
        ListView supplierList = (ListView) suppliers.findViewById(R.id.lv_supplier);
        // The new supplier is the only one listed, so it is row 0.
        JobTestSupport.waitUntil(() -> supplierList.getAdapter().getCount() == 1);
        JobTestSupport.tapRow(supplierList, 0);
        JobTestSupport.giveBack(form, suppliers);
        assertEquals("如家北京店", JobTestSupport.text(form, R.id.tv_supplier));

        // Save opens a menu dialog; item 0 saves and closes the form, as the wait for finishing
        // confirms.
        JobTestSupport.tap(form, R.id.btn_save);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        JobTestSupport.clickMenuItem(menu, 0);
        JobTestSupport.waitUntil(form::isFinishing);
        // The record is looked up by hotel name, and the asserts compare its amount, currency,
        // city code and supplier id with what the form was given.
        JSONObject saved = JobTestSupport.record("basebills", "htHotelName", "如家酒店");
        assertNotNull(Server.records("basebills"), saved);
        assertEquals(800, saved.getDouble("amount"), 0.001);
        assertEquals("CNY", saved.getString("currencyCode"));
        assertEquals("110100", saved.getString("htBusinessAddressCode"));
        // The supplier id must be the server id of the supplier created above.
        assertEquals(JobTestSupport.record("suppliers", "name", "如家北京店").getString("id"), saved.getString("supplierId"));

    }
}
