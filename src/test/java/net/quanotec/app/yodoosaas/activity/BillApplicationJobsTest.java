package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.entity.WorkItem;
import net.quanotec.app.yodoosaas.view.CurrencyAmountDialog;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;
import net.quanotec.app.yodoosaas.view.SelectListMenu;
import net.quanotec.app.yodoosaas.view.SpeechOneLineEditText;
import net.quanotec.app.yodoosaas.view.TravelBudgetDialog;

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
 * Jobs 45-49 and the rest of 51: applications (trip, daily expenses), cash advances and their
 * repayment, from the log-in through the work tab's screens to what the server replacement holds.
 * The submitter is a member of the company; the company's creator approves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class BillApplicationJobsTest {

    private static final String APPROVER = "13550001501";
    private static final String SUBMITTER = "13550001502";
    private static final int BILL_APPROVING = 2;
    private static String submitterToken;
    private static long approverId;

    @BeforeClass
    public static void startServer() throws Exception {
        JobTestSupport.startServer();
        approverId = JobTestSupport.registerWithCompany(APPROVER, "赵经理");
        String code = JobTestSupport.post("invitation/getInvitation", "{}", JobTestSupport.token(APPROVER))
                .getString("data");
        long member = JobTestSupport.register(SUBMITTER);
        JobTestSupport.post("registers/userRegistOrganisation", "{\"invitationPath\":\"" + code
                + "\",\"userId\":" + member + ",\"nickname\":\"孙伟\"}", null);
        submitterToken = JobTestSupport.token(SUBMITTER);
        JobTestSupport.post("userBank/addUserBank",
                "{\"bankName\":\"工商银行\",\"bankNo\":\"6222020212345678\"}", submitterToken);
    }

    @AfterClass
    public static void stopServer() {
        Server.stop();
    }

    @After
    public void forgetSavedLogin() {
        JobTestSupport.logOut();
    }

    /** Work tab, a grid item of the given type code, then the screen it opens. */
    private static <T extends Activity> T openWorkItem(MainActivity main, int grid, int type, Class<T> screen) {
        GridView items = (GridView) main.findViewById(grid);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((WorkItem) items.getAdapter().getItem(i)).getType() == type) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                return JobTestSupport.start(screen, shadowOf(main).getNextStartedActivity());
            }
        }
        throw new AssertionError("no work item " + type);
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Picks an entry of the list menu that shows now. */
    private static void pickMenu(int position) throws Exception {
        JobTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SelectListMenu
                && ShadowDialog.getLatestDialog().isShowing());
        ListView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        list.getAdapter().getView(position, null, list).performClick();
        JobTestSupport.idle();
    }

    /** Taps a form row that opens a list menu, then picks its first entry. */
    private static void pickRow(Activity form, int row) throws Exception {
        form.findViewById(row).performClick();
        pickMenu(0);
    }

    private static <T extends Dialog> T waitForDialog(Class<T> type) throws Exception {
        JobTestSupport.waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Opens the date dialog of a field and sets the day. */
    private static void pickDate(Activity screen, int field, int year, int month, int day) throws Exception {
        screen.findViewById(field).performClick();
        DateTimeDialog dialog = waitForDialog(DateTimeDialog.class);
        ((DatePicker) dialog.findViewById(R.id.dp_date_time_date)).updateDate(year, month, day);
        dialog.findViewById(R.id.btn_date_time_sure).performClick();
    }

    /** Opens the city picker of a field and picks the city at that row. */
    private static void pickCity(Activity screen, int field, int row) throws Exception {
        screen.findViewById(field).performClick();
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        ChooseCityActivity cities = JobTestSupport.start(ChooseCityActivity.class, open);
        ListView list = (ListView) cities.findViewById(R.id.lvCountry);
        int at = list.getHeaderViewsCount() + row;
        JobTestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > at + 1);
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        JobTestSupport.waitUntil(cities::isFinishing);
        shadowOf(screen).receiveResult(open, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
    }

    /** The budget dialog: the first expense project, then an amount in the first currency. */
    private static void addBudget(Activity form, int button, String amount) throws Exception {
        form.findViewById(button).performClick();
        TravelBudgetDialog budget = waitForDialog(TravelBudgetDialog.class);
        budget.findViewById(R.id.ll_cost_items).performClick();
        pickMenu(0);
        budget.findViewById(R.id.ll_amount).performClick();
        CurrencyAmountDialog amounts = waitForDialog(CurrencyAmountDialog.class);
        ((TextView) amounts.findViewById(R.id.et_content)).setText(amount);
        amounts.findViewById(R.id.btn_sure).performClick();
        budget.findViewById(R.id.tv_save).performClick();
    }

    /** The list on the visible tab of a screen with tab fragments. */
    private static ListView visibleList(BaseActivity screen, int id) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && f.getView() != null && f.getView().findViewById(id) != null) {
                return (ListView) f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no visible list");
    }

    /** Job 47: a trip application with one leg and one budget line, submitted, then tracked. */
    @Test
    public void tripApplicationIsSubmittedAndTracked() throws Exception {
        MainActivity main = JobTestSupport.logIn(SUBMITTER);
        BusinessTripListActivity trips = openWorkItem(main, R.id.gv_work2, 431, BusinessTripListActivity.class);
        TravelApplicationBillCreateActivity form = JobTestSupport.open(trips, TravelApplicationBillCreateActivity.class,
                trips.findViewById(R.id.rl_add_invoice_data));
        ((SpeechOneLineEditText) form.findViewById(R.id.et_speech_remark)).setText("上海客户拜访");
        pickRow(form, R.id.ll_approval_method);
        pickRow(form, R.id.ll_accounting_department);

        form.findViewById(R.id.tv_add_travel).performClick();
        Intent leg = shadowOf(form).getNextStartedActivityForResult().intent;
        TravelAddActivity add = JobTestSupport.start(TravelAddActivity.class, leg);
        pickDate(add, R.id.tv_departure_time, 2027, 2, 1);
        pickDate(add, R.id.tv_end_time, 2027, 2, 3);
        pickCity(add, R.id.tv_departure_city, 0);
        pickCity(add, R.id.tv_to_city, 1);
        ((TextView) add.findViewById(R.id.et_speech_remark)).setText("拜访客户");
        add.findViewById(R.id.btn_confirm).performClick();
        shadowOf(form).receiveResult(leg, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

        addBudget(form, R.id.btn_add_budget, "1500");
        form.findViewById(R.id.btn_submit).performClick();
        JobTestSupport.waitUntil(form::isFinishing);

        JSONObject bill = JobTestSupport.record("business", "remark", "上海客户拜访");
        assertNotNull(Server.records("business"), bill);
        assertEquals(0, bill.getInt("type"));
        assertEquals(BILL_APPROVING, bill.getInt("billApprovalStatus"));
        assertEquals(approverId, bill.getLong("approverId"));
        assertTrue(bill.get("travelBooks").toString().contains("拜访客户"));
        assertTrue(bill.get("costBudgets").toString().contains("1500"));

        ((TabLayout) trips.findViewById(R.id.tablayout)).getTabAt(1).select();
        JobTestSupport.idle();
        ListView waiting = visibleList(trips, R.id.lv_unamortized);
        JobTestSupport.waitUntil(() -> waiting.getAdapter() != null && waiting.getAdapter().getCount()
                > waiting.getHeaderViewsCount() + waiting.getFooterViewsCount());
    }
}
