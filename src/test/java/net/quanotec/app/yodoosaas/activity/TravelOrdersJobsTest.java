/*
 * Robolectric tests that drive the travel screens as a user would, against an in-process stub
 * server reached through JobTestSupport and Server. The class setup registers the approver with a
 * new company, reads its orgId, asks for an invitation code and joins the traveller with it. The
 * ids and tokens are kept in static fields that every test shares, because the server and its
 * accounts live for the whole class. Each test seeds server records first, then logs in and walks
 * the screens; the private helpers tap rows, hand picker results back to forms and find rows by
 * their data. Saved log-ins are cleared after each test.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.db.StaticDataRepository;
import net.quanotec.app.yodoosaas.entity.BaseTravelOrder;
import net.quanotec.app.yodoosaas.entity.CitySortModel;
import net.quanotec.app.yodoosaas.entity.TripBookingList;
import net.quanotec.app.yodoosaas.entity.WorkItem;

import org.json.JSONObject;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Server;

/**
 * Train and hotel requests and travel booking: the bookings and tickets under
 * a trip application, booking requests filled, loaded, changed and deleted, and agency orders
 * imported and claimed, from the log-in against the server replacement. The traveller is a member
 * of the company; the company's creator approves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class TravelOrdersJobsTest {

    /**
     * Mobile numbers that serve as log-in identities: the approver creates the company and the
     * traveller joins it by invitation.
     */
    private static final String APPROVER = "13860000001";
    private static final String TRAVELLER = "13860000002";

    /**
     * Set once in startServer and read by every test, so records one test leaves on the server are
     * still there in the next.
     */
    private static long approverId;
    private static long travellerId;
    private static long orgId;
    private static String travellerToken;
    private static String approverToken;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server must run before any account is registered; the orgId is then read from the
        // approver's user record.
        JobTestSupport.startServer();
        approverId = JobTestSupport.registerWithCompany(APPROVER, "周经理");
        approverToken = JobTestSupport.token(APPROVER);
        orgId = JobTestSupport.record("users", "mobile", APPROVER).getLong("orgId");
        // The invitation code is the response's "data" string and is what lets the traveller join
        // the approver's company.
        String code = JobTestSupport.post("invitation/getInvitation", "{}", approverToken).getString("data");
        travellerId = JobTestSupport.join(TRAVELLER, "吴昊", code);
        travellerToken = JobTestSupport.token(TRAVELLER);
    }

    @AfterClass
    public static void stopServer() {
        // Stopped only after all tests, so the accounts and records made in startServer outlive
        // each single test.
        Server.stop();
    }

    @After
    public void forgetSavedLogin() {
        // Clears the saved log-in after every test, so the next one logs in afresh and may use a
        // different user.
        JobTestSupport.logOut();
    }

    /** Taps the list's first own row; returns the screen it starts. */
    private static Intent tapFirst(Activity screen, ListView list) {
        // List positions count header views, so the first data row sits at index
        // getHeaderViewsCount().
        JobTestSupport.tapRow(list, list.getHeaderViewsCount());
        // waitForStart gives the intent of the screen the tap started, or null when nothing
        // started, which the assertion turns into a failure.
        Intent next = JobTestSupport.waitForStart(screen);
        assertNotNull("the row opened no screen", next);
        return next;
    }

    /** Opens the screen a form row starts for a result, lets the step act on it and hands its result back. */
    private static <T extends Activity> void pickFrom(Activity form, int row, Class<T> type, Step<T> step) throws Exception {
        // Robolectric records the start but does not run the picker. The intent is taken from the
        // for-result queue, the picker is started by hand and the step acts on it. Only after the
        // picker is finishing are its result code and data delivered to the form through
        // receiveResult. If the result were read before the finish, the form would receive an
        // empty or partial result.
        JobTestSupport.tap(form, row);
        Intent open = shadowOf(form).getNextStartedActivityForResult().intent;
        T picker = JobTestSupport.start(type, open);
        step.on(picker);
        JobTestSupport.waitUntil(picker::isFinishing);
        shadowOf(form).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Unlike Consumer, it may throw checked exceptions, so picker steps can call the throwing
     * JobTestSupport helpers.
     */
    private interface Step<T> {
        void on(T screen) throws Exception;
    }

    /** Picks the city of that name in the city list. */
    private static void pickCity(Activity form, int row, String name) throws Exception {
        pickFrom(form, row, ChooseCityActivity.class, cities -> {
            assertEquals("搜索城市", ((EditText) cities.findViewById(R.id.et_search)).getHint().toString());
            ListView list = (ListView) cities.findViewById(R.id.lvCountry);
            // Waits until the adapter holds more than one item before it searches. Items that are
            // not CitySortModel are skipped, and the adapter position found is passed straight to
            // tapRow.
            JobTestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
            for (int p = 0; p < list.getAdapter().getCount(); p++) {
                Object city = list.getAdapter().getItem(p);
                if (city instanceof CitySortModel && name.equals(((CitySortModel) city).getName())) {
                    JobTestSupport.tapRow(list, p);
                    return;
                }
            }
            // Reached only when no city model carries that exact name.
            throw new AssertionError("no city " + name);
        });
    }

    /** The row of the list whose booking is of that type. */
    private static Intent tapBooking(Activity screen, ListView list, int tbType) {
        // Indexes into rows(), which holds the data rows only, so the header count is added before
        // the tap. The first booking of the type wins.
        for (int i = 0; i < JobTestSupport.rows(list).getCount(); i++) {
            if (((TripBookingList) JobTestSupport.rows(list).getItem(i)).getTbType() == tbType) {
                JobTestSupport.tapRow(list, list.getHeaderViewsCount() + i);
                Intent next = JobTestSupport.waitForStart(screen);
                assertNotNull("the booking opened no screen", next);
                return next;
            }
        }
        // Fails the test when no booking has that tbType.
        throw new AssertionError("no booking of type " + tbType);
    }

    /** Logs in; the main screen loads the company's static data (currencies) once the chat connects. */
    private static MainActivity logIn(String mobile) throws Exception {
        final MainActivity main = JobTestSupport.logIn(mobile);
        // Waits until the repository's static data is non-null, so the forms that show standards
        // or currencies have them when they open. The tests that need no static data call
        // JobTestSupport.logIn directly.
        JobTestSupport.waitUntil(() -> StaticDataRepository.getInstance(main).getStaticData() != null);
        return main;
    }

    /** An intent for a screen nothing in the app starts, with the extras a work-grid item passes. */
    private static Intent unstarted(Activity from, Class<? extends Activity> type, String title) {
        // An explicit intent carrying only the "title" extra.
        Intent intent = new Intent(from, type);
        intent.putExtra("title", title);
        return intent;
    }

    /** Work tab, the grid item of the given type code; returns the screen it opens. */
    private static Intent tapWorkItem(MainActivity main, int type) {
        // Searches the three work grids in order and taps the first item whose type matches. Grid
        // positions need no header offset.
        for (int grid : new int[]{R.id.gv_work1, R.id.gv_work2, R.id.gv_work3}) {
            GridView items = (GridView) main.findViewById(grid);
            for (int i = 0; i < items.getAdapter().getCount(); i++) {
                if (((WorkItem) items.getAdapter().getItem(i)).getType() == type) {
                    JobTestSupport.tapRow(items, i);
                    Intent next = JobTestSupport.waitForStart(main);
                    assertNotNull("work item " + type + " opened no screen", next);
                    return next;
                }
            }
        }
        throw new AssertionError("no work item " + type);
    }

    @Test
    public void bookingsAndTicketsUnderAnAgreedTripApplication() throws Exception {
        // The trip starts two days ago. The booking runs one day from that start (86400000 ms),
        // and the ticket below ends three hours after it (10800000 ms).
        long start = System.currentTimeMillis() - 2 * 86400000L;
        // The traveller saves a trip that lists both users as passengers. Its "data" is the bill
        // uuid, used below to find the record and to approve it.
        String trip = JobTestSupport.post("business/newSaveBusinessTrip", "{\"type\":0,\"remark\":\"成都项目验收\","
                + "\"billApprovalStatus\":1,\"approvalType\":1,\"tallyDepartId\":1,\"tallyDepartName\":\"测试公司\","
                + "\"passengerUserIds\":\"" + travellerId + "," + approverId + "\","
                + "\"travelBooks\":[{\"tbType\":2,\"startCity\":\"上海\",\"toCity\":\"成都\",\"startTime\":" + start
                + ",\"endTime\":" + (start + 86400000L) + ",\"hotelBooking\":true,\"remark\":\"验收\"}]}",
                travellerToken).getString("data");
        // The approver's conclusion 1 on the bill; afterwards the test expects exactly one row on
        // the trip list's tab at index 2.
        JobTestSupport.post("flow/approval", "{\"billId\":\"" + trip + "\",\"conclusion\":1,\"approval\":\"同意\"}",
                approverToken);
        // The id the server gave the trip's first booking; the ticket below refers to it through
        // travelBookId.
        long book = JobTestSupport.record("business", "uuid", trip).getJSONArray("travelBooks").getJSONObject(0).getLong("id");
        // What the agency's platform reports: the flight it issued for that booking.
        Server.addTicket(travellerId, "{\"ticketType\":2,\"payType\":0,\"orderId\":\"F66A\",\"city\":\"上海\","
                + "\"toCity\":\"成都\",\"travelBookId\":" + book + ",\"startDate\":" + start
                + ",\"endDate\":" + (start + 10800000L) + ",\"amount\":1460}");

        MainActivity main = JobTestSupport.logIn(TRAVELLER);
        // The trip list is reached from the work grid item of type 431, not started directly.
        BusinessTripListActivity trips = JobTestSupport.start(BusinessTripListActivity.class, tapWorkItem(main, 431));
        JobTestSupport.tapTab(trips, 2);
        JobTestSupport.idle();
        ListView bills = null;
        // Several fragments can be attached, so only the visible one whose view holds the list is
        // used; when several match, the last one wins.
        for (android.support.v4.app.Fragment f : trips.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && f.getView() != null && f.getView().findViewById(R.id.lv_unamortized) != null) {
                bills = (ListView) f.getView().findViewById(R.id.lv_unamortized);
            }
        }
        assertNotNull("no visible bill list", bills);
        // A final copy is needed so the waiting lambda can read it.
        final ListView approved = bills;
        JobTestSupport.waitUntil(() -> JobTestSupport.rows(approved).getCount() == 1);
        final TravelApplicationDetailActivity detail = JobTestSupport.start(TravelApplicationDetailActivity.class,
                tapFirst(trips, approved));
        final ListView booked = (ListView) detail.findViewById(R.id.lv_travel_query_list);
        JobTestSupport.waitUntil(() -> JobTestSupport.rows(booked).getCount() == 1);
        assertEquals("成都项目验收", JobTestSupport.text(detail, R.id.tv_travel_qurey_remark));

        UserPeerswhoActivity peers = JobTestSupport.open(detail, UserPeerswhoActivity.class,
                detail.findViewById(R.id.lay_peers_who));
        // Two passengers were given, so the peers list shows two rows.
        assertEquals(2, JobTestSupport.rows((ListView) peers.findViewById(R.id.lv_peerswho)).getCount());

        // The one booking row opens the ticket query, which lists the single ticket added for that
        // booking id.
        final TravelCtripQueryActivity query = JobTestSupport.start(TravelCtripQueryActivity.class, tapFirst(detail, booked));
        final ListView tickets = (ListView) query.findViewById(R.id.lv_ctrip_query);
        JobTestSupport.waitUntil(() -> JobTestSupport.rows(tickets).getCount() == 1);
        assertEquals("上海", JobTestSupport.text(query, R.id.tv_departure_city));
        assertEquals("成都", JobTestSupport.text(query, R.id.tv_to_city));
        FlightDetailActivity flight = JobTestSupport.start(FlightDetailActivity.class, tapFirst(query, tickets));
        // The flight detail opened and did not finish at once.
        assertTrue(!flight.isFinishing());
    }

    @Test
    public void trainRequestAgainstTheSeatStandardThenChangedAndAHotelRequestDeleted() throws Exception {
        // Sets an org travel standard of type 1 with seatLevel 1, and an expense standard of type
        // 3 in CNY from 0 to 500. The hotel form later shows a standard starting with "500", and
        // the 650 price saved here is flagged beyond standard.
        Server.addRecord("travelStandards", "{\"orgId\":" + orgId + ",\"type\":1,\"seatLevel\":1}");
        Server.setExpenseStandard(orgId, 3, "CNY", 0, 500);
        // Nine days ahead, so the hotel request lies in the future.
        long later = System.currentTimeMillis() + 9 * 86400000L;
        JobTestSupport.post("travelBook/saveTravelBook", "{\"tbType\":3,\"toCity\":\"西安\",\"startTime\":" + later
                + ",\"outTime\":" + (later + 86400000L) + ",\"price\":650,\"ifBeyondStandard\":true}", travellerToken);
        // Its id is kept so the deletion at the end can be checked on the server.
        final String hotelId = JobTestSupport.record("travelBooks", "toCity", "西安").getString("id");

        MainActivity main = logIn(TRAVELLER);
        // Nothing in the app starts the booking list (see the report): opened as it is registered.
        ActivityController<TripBookingActivity> shown = Robolectric.buildActivity(TripBookingActivity.class,
                unstarted(main, TripBookingActivity.class, "我的预订")).setup();
        final TripBookingActivity bookings = shown.get();
        final ListView list = (ListView) bookings.findViewById(R.id.lv_approval);
        JobTestSupport.waitUntil(() -> JobTestSupport.rows(list).getCount() == 1);

        final TrainBookingActivity train = JobTestSupport.open(bookings, TrainBookingActivity.class,
                bookings.findViewById(R.id.tv_book_train));
        // The standard seat text appears only after the standards have loaded, so the form is not
        // filled before then.
        JobTestSupport.waitUntil(() -> "二等座".equals(JobTestSupport.text(train, R.id.tv_train_booking_standard_right)));
        JobTestSupport.pickDate(train, R.id.rl_ETD, 2027, 4, 8);
        pickCity(train, R.id.rl_DCity, "北京市");
        pickCity(train, R.id.rl_ACity, "上海市");
        // Each row of the form says what it holds, even before it holds anything.
        assertEquals("出发地", ((TextView) ((ViewGroup) train.findViewById(R.id.rl_DCity)).getChildAt(0)).getText().toString());
        assertEquals("席别", ((TextView) ((ViewGroup) train.findViewById(R.id.rl_seat_level)).getChildAt(0)).getText().toString());
        // Tapping tvNice fills llNice with options, and idle lets them be laid out. The first
        // option is then chosen, which makes the seat level 一等座 and shows the out-of-standard
        // label.
        pickFrom(train, R.id.rl_seat_level, TrainSeatLevelActivity.class, seats -> {
            JobTestSupport.tap(seats, R.id.tvNice);
            JobTestSupport.idle();
            JobTestSupport.tap(((ViewGroup) seats.findViewById(R.id.llNice)).getChildAt(0));
        });
        assertEquals("一等座", JobTestSupport.text(train, R.id.tv_seat_level));
        assertEquals(View.VISIBLE, train.findViewById(R.id.tv_train_booking_out_standard).getVisibility());
        JobTestSupport.tap(train, R.id.tv_save);
        JobTestSupport.waitUntil(train::isFinishing);
        // The server record is matched by tbType as a string; a new train request is stored with
        // tbType 1. When no record is found, the failure message lists all the records.
        JSONObject saved = JobTestSupport.record("travelBooks", "tbType", "1");
        assertNotNull(Server.records("travelBooks"), saved);
        assertEquals("M", saved.getString("positionLevelCode"));
        assertTrue(saved.getBoolean("ifBeyondStandard"));

        // back from the form, the booking list shows again (its pull-down spinner never ends on this host)
        shown.pause().stop().restart().resume();
        JobTestSupport.waitUntil(() -> JobTestSupport.rows(list).getCount() == 2);
        final TrainBookingActivity again = JobTestSupport.start(TrainBookingActivity.class, tapBooking(bookings, list, 1));
        JobTestSupport.waitUntil(() -> "一等座".equals(JobTestSupport.text(again, R.id.tv_seat_level)));
        // The train number is typed into the edit screen, and its right button confirms it and
        // returns the text to the form.
        pickFrom(again, R.id.rl_train_number, EditActivity.class, editor -> {
            JobTestSupport.type(editor, R.id.et_content, "G87");
            JobTestSupport.tap(editor.getRightButton());
        });
        // A request loaded for change is saved through tv_save2, not tv_save; the server record
        // keeps the same id.
        JobTestSupport.tap(again, R.id.tv_save2);
        JobTestSupport.waitUntil(again::isFinishing);
        assertEquals("G87", JobTestSupport.record("travelBooks", "id", saved.getString("id")).getString("trainsNo"));

        final HotelBookingActivity hotel = JobTestSupport.start(HotelBookingActivity.class, tapBooking(bookings, list, 3));
        // Waits for both the city and the hotel standard, since they load separately; the standard
        // starts with 500, below the saved price of 650.
        JobTestSupport.waitUntil(() -> "西安".equals(JobTestSupport.text(hotel, R.id.tv_ACity))
                && JobTestSupport.text(hotel, R.id.tv_hotel_booking_standard_right).startsWith("500"));
        assertEquals(View.VISIBLE, hotel.findViewById(R.id.tv_hotel_booking_out_standard).getVisibility());
        JobTestSupport.tap(hotel, R.id.tv_delete);
        JobTestSupport.idle();
        // Deleting asks for confirmation in a dialog; only its positive button removes the
        // request.
        JobTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ios_dialog_positive));
        JobTestSupport.waitUntil(hotel::isFinishing);
        // record gives null once no record has that id.
        assertEquals(null, JobTestSupport.record("travelBooks", "id", hotelId));
    }

    /** A hotel stay as the agency's order search gives it. */
    private static String hotelItinerary(String orderId, String status, String day, double amount) {
        // The order id also forms the journey number, prefixed with "J". The day serves as order
        // date, stay start and stay end, and the amount serves as both the total and the room
        // price.
        return "{\"JourneyNO\":\"J" + orderId + "\",\"HotelOrderInfoList\":[{\"OrderID\":\"" + orderId + "\","
                + "\"OrderStatus\":\"" + status + "\",\"OrderDate\":\"" + day + " 09:30:00\",\"Amount\":" + amount
                + ",\"Currency\":\"CNY\",\"JourneyNo\":\"J" + orderId + "\",\"ClientName\":\"吴昊\","
                + "\"StartTime\":\"" + day + "\",\"EndTime\":\"" + day + "\",\"CityName\":\"广州\","
                + "\"HotelName\":\"珠江宾馆\",\"Address\":\"天河路1号\",\"Star\":4,\"RoomName\":\"大床房\","
                + "\"RoomDays\":1,\"RoomQuantity\":1,\"RoomInfo\":[{\"Price\":" + amount + "}]}]}";
    }

    @Test
    public void agencyOrdersImportedAndTheTravelledOneClaimed() throws Exception {
        // The org's agency service and the traveller's agency log-in token are set up before the
        // orders are added.
        Server.setTravelService(orgId, "APP" + orgId);
        JobTestSupport.post("ctripService/newLoginToken", "{\"isCheckRegist\":false}", travellerToken);
        // Today's date in yyyy-MM-dd is used so both orders fall on the current day.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        // Two orders that differ only in status and amount: 69001 is expected under the travel
        // filter and 69002 under the not-travel one.
        Server.addCtripOrder(travellerId, hotelItinerary("69001", "已成交", today, 688));
        Server.addCtripOrder(travellerId, hotelItinerary("69002", "预订成功", today, 420));

        MainActivity main = logIn(TRAVELLER);
        // Nothing in the app starts the order import (see the report): opened as it is registered.
        final TravelReservationActivity orders = JobTestSupport.start(TravelReservationActivity.class,
                unstarted(main, TravelReservationActivity.class, "差旅预订"));
        final ListView list = (ListView) orders.findViewById(R.id.lv_travel);
        // By default only order 69001 is listed, and it is the first item.
        JobTestSupport.waitUntil(() -> list.getAdapter().getCount() == 1
                && "69001".equals(((BaseTravelOrder) list.getAdapter().getItem(0)).orderID));
        // The two filters switch the list between the orders; the travel filter is restored before
        // the claim.
        JobTestSupport.tap(orders, R.id.ctvNotTravelOrder);
        assertEquals("69002", ((BaseTravelOrder) list.getAdapter().getItem(0)).orderID);
        JobTestSupport.tap(orders, R.id.ctvTravelOrder);

        JobTestSupport.tapRow(list, 0);
        HotelOrderDetail detail = JobTestSupport.start(HotelOrderDetail.class, JobTestSupport.waitForStart(orders));
        assertTrue(!detail.isFinishing());
        assertEquals("订单号", ((TextView) ((ViewGroup) detail.findViewById(R.id.tv_orderID).getParent()).getChildAt(0)).getText().toString());

        // Only the checked order is claimed: the row's check box is ticked before amortizing.
        JobTestSupport.tap(JobTestSupport.row(list, 0).findViewById(R.id.iv_check));
        JobTestSupport.tap(orders, R.id.tvAmortize);
        final TravelOrderReimburseActivity claim = JobTestSupport.start(TravelOrderReimburseActivity.class,
                JobTestSupport.waitForStart(orders));
        // The claim created a cost bill from order 69001, with the order's amount 688 and tempType
        // 3; the claim screen lists that one expense.
        JSONObject cost = JobTestSupport.record("basebills", "ctripOrderId", "69001");
        assertNotNull(Server.records("basebills"), cost);
        assertEquals(688, cost.getDouble("amount"), 0.001);
        assertEquals(3, cost.getInt("tempType"));
        ListView expenses = (ListView) claim.findViewById(R.id.lv_expense);
        assertEquals(1, JobTestSupport.rows(expenses).getCount());
        // Asks the state of both orders and checks that the first entry of "data" has status 1.
        JSONObject state = JobTestSupport.post("ctripOrder/findOrderState", "[\"69001\",\"69002\"]", travellerToken)
                .getJSONArray("data").getJSONObject(0);
        assertEquals(1, state.getInt("status"));
    }
}
