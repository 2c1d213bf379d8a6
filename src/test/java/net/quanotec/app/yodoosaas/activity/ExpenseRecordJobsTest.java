package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.controller.CostCateManager;
import net.quanotec.app.yodoosaas.entity.CostCate;
import net.quanotec.app.yodoosaas.entity.WorkItem;
import net.quanotec.app.yodoosaas.view.CostCateDialog;
import net.quanotec.app.yodoosaas.view.CurrencyAmountDialog;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;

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
 * Job 42: recording an expense by cost category, from the log-in through the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class ExpenseRecordJobsTest {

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
        ExpensesActivity.instance = null;
    }

    @Before
    public void logIn() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        main = JobTestSupport.logIn(MOBILE);
    }

    /** Work tab, expense grid: the item of that type code opens its screen. */
    private <T extends Activity> T openFromExpenseGrid(int type, Class<T> screen) {
        GridView grid = (GridView) main.findViewById(R.id.gv_work1);
        int position = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((WorkItem) grid.getAdapter().getItem(i)).getType() == type) position = i;
        }
        assertTrue("no item " + type + " in the expense grid", position >= 0);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return JobTestSupport.start(screen, shadowOf(main).getNextStartedActivity());
    }

    /** The dialog of that type once it shows. */
    private static <T extends Dialog> T dialog(Class<T> type) throws Exception {
        JobTestSupport.waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Clicks a row that opens a screen for a result; builds that screen. */
    private static <T extends Activity> T openForResult(Activity from, Class<T> type, int rowId) {
        from.findViewById(rowId).performClick();
        Intent next = shadowOf(from).getNextStartedActivityForResult().intent;
        return JobTestSupport.start(type, next);
    }

    /** Hands the finished screen's result back to the screen that opened it. */
    private static void giveBack(Activity from, Activity to) throws Exception {
        JobTestSupport.waitUntil(to::isFinishing);
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    /** Types a text into the editor a row opens and hands it back. */
    private static void editRow(Activity form, int rowId, String text) throws Exception {
        EditActivity edit = openForResult(form, EditActivity.class, rowId);
        ((EditText) edit.findViewById(R.id.et_content)).setText(text);
        edit.getRightButton().performClick();
        giveBack(form, edit);
    }

    /** Picks a date (and time) in the date dialog a row opens. */
    private static void pickDate(Activity form, int rowId, int year, int month, int day) throws Exception {
        form.findViewById(rowId).performClick();
        DateTimeDialog dates = dialog(DateTimeDialog.class);
        ((DatePicker) dates.findViewById(R.id.dp_date_time_date)).updateDate(year, month, day);
        dates.findViewById(R.id.btn_date_time_sure).performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void job42RecordHotelExpense() throws Exception {
        Server.setExpenseStandard(orgId(), 3, "CNY", 1, 500);
        ExpensesActivity expenses = openFromExpenseGrid(31, ExpensesActivity.class);
        expenses.findViewById(R.id.ib_unamortized_add).performClick();
        CostCateDialog cates = dialog(CostCateDialog.class);
        GridView grid = (GridView) cates.findViewById(R.id.gv_cate);
        int hotel = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((CostCate) grid.getAdapter().getItem(i)).getCostType() == CostCateManager.CostType.HOTEL_EXPENSE) hotel = i;
        }
        assertTrue("no hotel category", hotel >= 0);
        grid.performItemClick(grid.getAdapter().getView(hotel, null, grid), hotel, hotel);
        CreateCostActivity form = JobTestSupport.start(CreateCostActivity.class,
                shadowOf(expenses).getNextStartedActivityForResult().intent);

        // amount and currency through the amount keypad
        form.findViewById(R.id.ll_amount).performClick();
        CurrencyAmountDialog amount = dialog(CurrencyAmountDialog.class);
        ListView currencies = (ListView) amount.findViewById(R.id.lv_currency);
        int cny = -1;
        for (int i = 0; i < currencies.getAdapter().getCount(); i++) {
            if ("CNY".equals(((net.quanotec.app.yodoosaas.entity.Currency) currencies.getAdapter().getItem(i)).getCode())) cny = i;
        }
        currencies.performItemClick(currencies.getAdapter().getView(cny, null, currencies), cny, cny);
        amount.findViewById(R.id.btn_8).performClick();
        amount.findViewById(R.id.btn_0).performClick();
        amount.findViewById(R.id.btn_0).performClick();
        amount.findViewById(R.id.btn_sure).performClick();
        assertEquals("800.00 CNY", text(form, R.id.tv_amount));

        // city, hotel, stay
        ChooseCityActivity cities = openForResult(form, ChooseCityActivity.class, R.id.ll_travel_sites);
        ListView cityList = (ListView) cities.findViewById(R.id.lvCountry);
        JobTestSupport.waitUntil(() -> cityList.getAdapter() != null && cityList.getAdapter().getCount() > 2);
        int beijing = -1;
        for (int i = 0; i < cityList.getAdapter().getCount(); i++) {
            Object c = cityList.getAdapter().getItem(i);
            if (c instanceof net.quanotec.app.yodoosaas.entity.CitySortModel
                    && "北京市".equals(((net.quanotec.app.yodoosaas.entity.CitySortModel) c).getName())) beijing = i;
        }
        assertTrue("北京 not listed", beijing >= 0);
        cityList.performItemClick(cityList.getAdapter().getView(beijing, null, cityList), beijing, beijing);
        giveBack(form, cities);
        assertEquals("北京市", text(form, R.id.tv_travel_sites));
        editRow(form, R.id.ll_hotel_name, "如家酒店");
        pickDate(form, R.id.ll_check_in_time, 2024, 4, 1);
        pickDate(form, R.id.ll_check_out_time, 2024, 4, 3);
        editRow(form, R.id.ll_days_of_accommodation, "2");
        pickDate(form, R.id.ll_exchange_hour, 2024, 4, 3);

        // supplier: add one, then pick it
        SupplierActivity suppliers = openForResult(form, SupplierActivity.class, R.id.ll_supplier);
        suppliers.getRightButton().performClick();
        EditActivity name = JobTestSupport.start(EditActivity.class, shadowOf(suppliers).getNextStartedActivityForResult().intent);
        ((EditText) name.findViewById(R.id.et_content)).setText("如家北京店");
        name.getRightButton().performClick();
        giveBack(suppliers, name);
        ListView supplierList = (ListView) suppliers.findViewById(R.id.lv_supplier);
        JobTestSupport.waitUntil(() -> supplierList.getAdapter().getCount() == 1);
        supplierList.performItemClick(supplierList.getAdapter().getView(0, null, supplierList), 0, 0);
        giveBack(form, suppliers);
        assertEquals("如家北京店", text(form, R.id.tv_supplier));

        form.findViewById(R.id.btn_save).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        clickMenuItem(menu, 0);
        JobTestSupport.waitUntil(form::isFinishing);
        JSONObject saved = JobTestSupport.record("basebills", "htHotelName", "如家酒店");
        assertNotNull(Server.records("basebills"), saved);
        assertEquals(800, saved.getDouble("amount"), 0.001);
        assertEquals("CNY", saved.getString("currencyCode"));
        assertEquals("110100", saved.getString("htBusinessAddressCode"));
        assertEquals(JobTestSupport.record("suppliers", "name", "如家北京店").getString("id"), saved.getString("supplierId"));

    }

    private static long orgId() throws Exception {
        return JobTestSupport.record("users", "mobile", MOBILE).getLong("orgId");
    }

    private static void clickMenuItem(Dialog menu, int position) {
        ListView items = null;
        java.util.ArrayDeque<android.view.View> todo = new java.util.ArrayDeque<>();
        todo.add(menu.getWindow().getDecorView());
        while (!todo.isEmpty()) {
            android.view.View v = todo.poll();
            if (v instanceof ListView) items = (ListView) v;
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) todo.add(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
        assertNotNull("menu has no list", items);
        // the rows take their own clicks
        items.getAdapter().getView(position, null, items).performClick();
    }
}
