/*
 * Drives the app's travel screens end to end under Robolectric in the Chinese locale, against the
 * in-process server. The class setup starts the server and registers one user with a company, and
 * both tests share that account and every record either of them adds. Each test logs in, waits for
 * the company's static data, then logs out. The flight test seeds a travel standard and a booking
 * through the API, edits the booking form and checks the saved record. The ride test seeds a paid
 * ride and opens the daily claim form.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.db.StaticDataRepository;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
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
 * Travel booking: booking requests filled through their
 * form against the travel standard, the bookings and tickets under a trip application, and the
 * ride claim screen, from the log-in against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class TravelBookingJobsTest {

    /**
     * One account serves registration, the API token and every log-in.
     */
    private static final String MOBILE = "13570000001";

    /**
     * Registration's result, used to attach the seeded ride order to this user.
     */
    private static long userId;
    /**
     * Read from the user's server record so that the travel standard and the ride switch belong to
     * this user's company.
     */
    private static long orgId;

    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once per class, so the server and the registered user outlive each test, and
        // records added in one test remain for the other.
        JobTestSupport.startServer();
        userId = JobTestSupport.registerWithCompany(MOBILE, "王五");
        orgId = JobTestSupport.record("users", "mobile", MOBILE).getLong("orgId");
    }

    @AfterClass
    public static void stopServer() {
        Server.stop();
    }

    @Before
    public void logIn() throws Exception {
        main = JobTestSupport.logIn(MOBILE);
        // The main screen loads the company's static data (currencies) once the chat connects.
        JobTestSupport.waitUntil(() -> StaticDataRepository.getInstance(main).getStaticData() != null);
    }

    @After
    public void forgetSavedLogin() {
        // Clears the saved log-in so the next test's log-in starts from the log-in screen again.
        JobTestSupport.logOut();
    }

    /** Picks an entry of the menu dialog that shows now. */
    private static void pick(int position) {
        Dialog menu = ShadowDialog.getLatestDialog();
        // The latest dialog may be an older, dismissed one, so this fails when the preceding tap
        // opened no menu.
        assertTrue(menu.isShowing());
        ListView choices = (ListView) menu.findViewById(R.id.lv_content);
        JobTestSupport.tapRow(choices, position);
    }

    /** Opens the editor from a form row, types the text and hands it back. */
    private static void type(Activity form, int row, String value) {
        JobTestSupport.tap(form, row);
        // The shadow only records the started intent, which this call consumes; the test must
        // start the editor itself and pass its result back.
        Intent open = shadowOf(form).getNextStartedActivityForResult().intent;
        EditActivity editor = JobTestSupport.start(EditActivity.class, open);
        JobTestSupport.type(editor, R.id.et_content, value);
        JobTestSupport.tap(editor.getRightButton());
        // Feeds the editor's result code and intent into the form as if the editor had returned
        // normally.
        shadowOf(form).receiveResult(open, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    @Test
    public void flightBookingRequestFilledAgainstTheTravelStandardAndSaved() throws Exception {
        // The discount limit here is 8, which the checks below compare against.
        Server.addRecord("travelStandards", "{\"orgId\":" + orgId + ",\"type\":2,\"seatLevel\":2,\"discount\":8}");
        // Six days ahead, in milliseconds, so the booking starts in the future.
        long start = System.currentTimeMillis() + 6 * 86400000L;
        JobTestSupport.post("travelBook/saveTravelBook", "{\"tbType\":2,\"startCity\":\"上海\",\"toCity\":\"成都\","
                + "\"startTime\":" + start + "}", JobTestSupport.token(MOBILE));
        // Found by its destination; the same record is read again by id after saving.
        final String id = JobTestSupport.record("travelBooks", "toCity", "成都").getString("id");

        AllTripBookingOrder trips = JobTestSupport.start(AllTripBookingOrder.class, JobTestSupport.tapTravel(main, "我的出行"));
        final ListView list = (ListView) trips.findViewById(R.id.fl_container).findViewById(R.id.lv_unamortized);
        JobTestSupport.waitUntil(() -> JobTestSupport.rows(list).getCount() == 1);
        // Offsetting by the header count taps the first data row, not a header.
        JobTestSupport.tapRow(list, list.getHeaderViewsCount());
        final FlightBookingActivity form = JobTestSupport.start(FlightBookingActivity.class, JobTestSupport.waitForStart(trips));
        // Both the loaded destination and the shown standard must appear before editing, or the
        // taps would act on an empty form.
        JobTestSupport.waitUntil(() -> "成都".equals(JobTestSupport.text(form, R.id.tv_ACity))
                && JobTestSupport.text(form, R.id.tv_flight_booking_standard_right).startsWith("超级经济舱"));

        JobTestSupport.tap(form, R.id.rl_type);
        pick(0);
        JobTestSupport.tap(form, R.id.rl_class);
        pick(1);
        // full price (10) is above the 8 limit although the class is within the standard
        type(form, R.id.rl_discount, "10");
        assertEquals("全价", JobTestSupport.text(form, R.id.tv_discount));
        assertEquals(View.VISIBLE, form.findViewById(R.id.tv_flight_booking_out_standard).getVisibility());
        // 7.5 is under the 8 limit and the class is still within the standard, so the warning goes
        // away.
        type(form, R.id.rl_discount, "7.5");
        assertEquals(View.GONE, form.findViewById(R.id.tv_flight_booking_out_standard).getVisibility());
        JobTestSupport.tap(form, R.id.rl_class);
        // Entry 3 is first class, which exceeds the standard even with the allowed discount.
        pick(3);
        assertEquals("头等舱", JobTestSupport.text(form, R.id.tv_class));
        assertEquals(View.VISIBLE, form.findViewById(R.id.tv_flight_booking_out_standard).getVisibility());
        assertEquals("超标", JobTestSupport.text(form, R.id.tv_flight_booking_out_standard));
        // the preferred airline, found by a part of its name, comes back with its own code
        JobTestSupport.tap(form, R.id.rl_preferred_airline);
        Intent open = shadowOf(form).getNextStartedActivityForResult().intent;
        ChooseAirlineActivity airlines = JobTestSupport.start(ChooseAirlineActivity.class, open);
        JobTestSupport.type(airlines, R.id.et_search, "东方");
        JobTestSupport.tapRow((ListView) airlines.findViewById(R.id.lvCountry), 0);
        shadowOf(form).receiveResult(open, shadowOf(airlines).getResultCode(), shadowOf(airlines).getResultIntent());
        assertEquals("东方航空", JobTestSupport.text(form, R.id.tv_preferred_airline));

        JobTestSupport.tap(form, R.id.tv_save2);
        JobTestSupport.waitUntil(form::isFinishing);
        JSONObject book = JobTestSupport.record("travelBooks", "id", id);
        assertEquals("头等舱", book.getString("positionLevelName"));
        // The typed 7.5 is stored as a fraction, 0.75.
        assertEquals(0.75, book.getDouble("discount"), 0.001);
        // The booking is still beyond the standard because of the first-class seat.
        assertTrue(book.getBoolean("ifBeyondStandard"));
        assertEquals("上海", book.getString("startCity"));
        assertEquals("MU", book.getString("airlineCode"));
    }

    @Test
    public void ridesClaimedAsDailyExpenseOpenTheClaimForm() throws Exception {
        // Turns on rides for this company; without it the ride screen would have no orders to
        // list.
        Server.setDiDi(orgId, true);
        // Today's date, in the pay-time format the seeded ride order uses, so the ride counts as
        // today's.
        String today = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        Server.addDiDiOrder(userId, "{\"useCarType\":\"快车\",\"startName\":\"公司\",\"endName\":\"车站\","
                + "\"payTime\":\"" + today + "\",\"payType\":\"1\",\"totalPrice\":42.5,\"actualPrice\":42.5}");
        final DiDiTravelActivity rides = JobTestSupport.start(DiDiTravelActivity.class, JobTestSupport.tapTravel(main, "用车"));
        final ListView list = (ListView) rides.findViewById(R.id.lv_approval);
        JobTestSupport.waitUntil(() -> JobTestSupport.rows(list).getCount() == 1);
        // Checks the ride's own box; tapping the row itself would not select it for the claim.
        JobTestSupport.tap(JobTestSupport.row(list, list.getHeaderViewsCount()).findViewById(R.id.iv_check));
        JobTestSupport.tap(rides, R.id.tvAmortize);
        // Entry 0 claims the ride as a daily expense, which opens the daily claim form.
        pick(0);
        DiDiDailyReimburseActivity claim = JobTestSupport.start(DiDiDailyReimburseActivity.class, JobTestSupport.waitForStart(rides));
        assertTrue(!claim.isFinishing());
        assertNotNull(claim.findViewById(R.id.tv_bill_cate_name));
    }
}
