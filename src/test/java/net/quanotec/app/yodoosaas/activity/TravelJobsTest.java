/*
 * Tests the travel grid's screens on a local server replacement: the agency sign-on in a WebView,
 * the ticket list with its pay filters and claim, the ride list with its claim, and the trip list
 * with the agency's order link and the deletion of a booking request. The class installs
 * PostingWebView as the WebView shadow, so the sign-on form the app posts is captured instead of
 * loaded; postForm then sends those bytes to the server to check the page it returns. Per-company
 * server switches (setTravelService, setDiDi) are flipped inside a test to walk through both the
 * not-opened screen and the opened one. One account is registered once and each test logs in
 * afresh, and records persist across tests because the server lives for the whole class.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.app.Dialog;
import android.widget.TextView;
import android.widget.ListView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.entity.TicketBean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stubs.server.Server;

/**
 * Travel booking: from the log-in through the work tab's travel grid to the agency's
 * sign-on, tickets, booking requests, trips and ride-hailing, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh", shadows = TravelJobsTest.PostingWebView.class)
public class TravelJobsTest {

    /**
     * The single account; tickets, rides and booking requests are seeded for its userId and orgId.
     */
    private static final String MOBILE = "13600001901";

    private static long userId;
    private static long orgId;

    private MainActivity main;

    /** The WebView of the host loads nothing; this one keeps what the app posts. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Holds only the last post, since a second postUrl replaces both fields; they are read
         * after the browser has posted.
         */
        String postedUrl;
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        JobTestSupport.startServer();
        userId = JobTestSupport.registerWithCompany(MOBILE, "李四");
        orgId = JobTestSupport.record("users", "mobile", MOBILE).getLong("orgId");
    }

    @AfterClass
    public static void stopServer() {
        Server.stop();
    }

    @After
    public void forgetSavedLogin() {
        JobTestSupport.logOut();
    }

    @Before
    public void logIn() {
        main = JobTestSupport.logIn(MOBILE);
    }

    /** Posts a form as the WebView would; returns the page. */
    private static String postForm(String url, byte[] form) throws Exception {
        // A plain HTTP POST with the form content type, the way a browser submits a form.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body is written and its stream closed before the response is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(form);
        }
        // A Scanner with delimiter \A reads the whole body as one token; an empty body yields no
        // token, so "" is returned. getInputStream throws on an error status, which fails the
        // test.
        try (InputStream in = c.getInputStream(); java.util.Scanner s = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** Whether a shown text of the view's tree reads so. */
    private static boolean shows(View v, String text) {
        // Matches only a shown TextView whose whole text equals the given one; subclasses of
        // TextView match too.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return true;
        // Walks the children depth-first and stops at the first match; for a view that is not a
        // ViewGroup the loop never runs.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void flightBookingSignsOnWithTheAgencyOnceTheCompanyOpensIt() throws Exception {
        // With the agency service off for the company, 机票预订 opens the not-opened screen.
        Server.setTravelService(orgId, null);
        Intent unopened = JobTestSupport.tapTravel(main, "机票预订");
        CtripUnOpenActivity open = JobTestSupport.start(CtripUnOpenActivity.class, unopened);

        // The service is switched on with app id "APP" + orgId before the open button is tapped,
        // so the ticket screen and the sign-on see it.
        Server.setTravelService(orgId, "APP" + orgId);
        TravelReservationActivity4 tickets = JobTestSupport.open(open, TravelReservationActivity4.class,
                open.findViewById(R.id.btn_open_ctrip_service));
        CtripBrowserActivity browser = JobTestSupport.open(tickets, CtripBrowserActivity.class,
                tickets.findViewById(R.id.btn_goto_xc));

        // Shadow.extract returns the PostingWebView behind the browser's WebView, holding what it
        // posted.
        PostingWebView web = Shadow.extract(browser.findViewById(R.id.webView));
        assertEquals(Server.baseUrl() + "/m/SingleSignOn/H5SignInfo", web.postedUrl);
        String form = new String(web.postedData, StandardCharsets.UTF_8);
        // The posted form must name the flight search page, the user's id and the company's app
        // id; the whole form is the failure message.
        assertTrue(form, form.contains("InitPage=FlightSearch") && form.contains("EmployeeId=" + userId)
                && form.contains("Appid=APP" + orgId));
        // Sending the same bytes to the server checks acceptance twice: the returned page must
        // carry the flight search heading, and the stored signedOn flag must be "true".
        String page = postForm(web.postedUrl, web.postedData);
        assertTrue(page, page.contains("<h1>FlightSearch</h1>"));
        assertEquals("true", JobTestSupport.record("travelSignOns", "Appid", "APP" + orgId).getString("signedOn"));

        web.getWebViewClient().shouldOverrideUrlLoading((WebView) browser.findViewById(R.id.webView), "http://localhost/");
        assertTrue(browser.isFinishing());
    }

    @Test
    public void myTicketsFilterByPayOpenDetailAndClaimPersonalOnes() throws Exception {
        Server.setTravelService(orgId, "APP" + orgId);
        // Asks the server for an agency login token before the tickets are seeded.
        JobTestSupport.post("ctripService/newLoginToken", "{\"isCheckRegist\":false}", JobTestSupport.token(MOBILE));
        // Both tickets start three days ago and end two hours later (7200000 ms); F65P has payType
        // 1 and amount 880, F65C has payType 0 and amount 1200.
        long start = System.currentTimeMillis() - 3 * 86400000L;
        Server.addTicket(userId, "{\"ticketType\":2,\"payType\":1,\"orderId\":\"F65P\",\"city\":\"北京\",\"toCity\":\"上海\","
                + "\"startDate\":" + start + ",\"endDate\":" + (start + 7200000L) + ",\"amount\":880}");
        Server.addTicket(userId, "{\"ticketType\":2,\"payType\":0,\"orderId\":\"F65C\",\"city\":\"上海\",\"toCity\":\"北京\","
                + "\"startDate\":" + start + ",\"endDate\":" + (start + 7200000L) + ",\"amount\":1200}");

        final TravelReservationActivity4 tickets = JobTestSupport.start(TravelReservationActivity4.class, JobTestSupport.tapTravel(main, "机票预订"));
        final ListView list = (ListView) tickets.findViewById(R.id.lv_unamortized);
        // On opening, only F65P (payType 1) is listed; ctvCompanyPay then lists only F65C (payType
        // 0), and ctvPersonalPay brings back F65P.
        JobTestSupport.waitUntil(() -> JobTestSupport.rows(list).getCount() == 1 && "F65P".equals(((TicketBean) JobTestSupport.rows(list).getItem(0)).getOrderId()));
        // The empty-list note must hide while a ticket is listed.
        assertTrue("暂无行程信息 shows under a listed ticket", !tickets.findViewById(R.id.tv_travel_null_date).isShown());

        JobTestSupport.tap(tickets, R.id.ctvCompanyPay);
        JobTestSupport.waitUntil(() -> JobTestSupport.rows(list).getCount() == 1 && "F65C".equals(((TicketBean) JobTestSupport.rows(list).getItem(0)).getOrderId()));
        // Tapping the company-paid ticket opens its detail, which must not finish at once.
        JobTestSupport.tapRow(list, list.getHeaderViewsCount());
        FlightDetailActivity detail = JobTestSupport.start(FlightDetailActivity.class, JobTestSupport.waitForStart(tickets));
        assertTrue(!detail.isFinishing());

        JobTestSupport.tap(tickets, R.id.ctvPersonalPay);
        JobTestSupport.waitUntil(() -> JobTestSupport.rows(list).getCount() == 1 && "F65P".equals(((TicketBean) JobTestSupport.rows(list).getItem(0)).getOrderId()));
        View ticket = JobTestSupport.row(list, list.getHeaderViewsCount());
        // A flight ticket's row shows the flight's fields only.
        assertTrue(ticket.findViewById(R.id.tv_flight_formcity).isShown() && !ticket.findViewById(R.id.tv_train_formcity).isShown());
        // Ticks the personal ticket and tvAmortize starts the claim; the claim's expenses_list
        // extra carries the 880 amount, and the server stores a basebill keyed by ticketOrderId.
        JobTestSupport.tap(ticket.findViewById(R.id.cbox_item_choose));
        JobTestSupport.tap(tickets, R.id.tvAmortize);
        Intent claim = JobTestSupport.waitForStart(tickets);
        assertNotNull("claim opened no screen", claim);
        assertEquals(TravelExpensesClaimBillCreateActivity.class.getName(), claim.getComponent().getClassName());
        assertTrue(claim.getExtras().getString("expenses_list").contains("880"));
        assertNotNull(JobTestSupport.record("basebills", "ticketOrderId", "F65P"));
    }

    @Test
    public void didiRidesListedAndClaimedAsDailyExpense() throws Exception {
        // With rides off, 用车 opens the not-opened screen, and its message is searched for across
        // the whole window.
        Server.setDiDi(orgId, false);
        DiDiTravelNotOpenedActivity closed = JobTestSupport.start(DiDiTravelNotOpenedActivity.class, JobTestSupport.tapTravel(main, "用车"));
        assertTrue("the screen does not say the service is not opened", shows(closed.getWindow().getDecorView(), "贵公司尚未开通滴滴出行服务"));

        Server.setDiDi(orgId, true);
        String today = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        // addDiDiOrder returns the ride's id, which is used below to find its basebill.
        String ride = Server.addDiDiOrder(userId, "{\"useCarType\":\"快车\",\"startName\":\"公司\",\"endName\":\"机场\","
                + "\"payTime\":\"" + today + "\",\"payType\":\"1\",\"totalPrice\":56.5,\"actualPrice\":56.5}");
        final DiDiTravelActivity rides = JobTestSupport.start(DiDiTravelActivity.class, JobTestSupport.tapTravel(main, "用车"));
        final ListView list = (ListView) rides.findViewById(R.id.lv_approval);
        JobTestSupport.waitUntil(() -> JobTestSupport.rows(list).getCount() == 1);
        // btn_didi_call_car is tapped before the claim, but nothing it starts is checked.
        JobTestSupport.tap(rides, R.id.btn_didi_call_car);

        JobTestSupport.tap(JobTestSupport.row(list, list.getHeaderViewsCount()).findViewById(R.id.iv_check));
        JobTestSupport.tap(rides, R.id.tvAmortize);
        // After tvAmortize, entry 0 of the menu leads to the daily reimbursement form.
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView choices = (ListView) menu.findViewById(R.id.lv_content);
        JobTestSupport.tapRow(choices, 0);
        Intent claim = JobTestSupport.waitForStart(rides);
        assertNotNull("claim opened no screen", claim);
        assertEquals(DiDiDailyReimburseActivity.class.getName(), claim.getComponent().getClassName());
        JSONObject cost = JobTestSupport.record("basebills", "didiOrderId", ride);
        assertNotNull(cost);
        // The stored cost keeps the ride's 56.5, compared within 0.001.
        assertEquals(56.5, cost.getDouble("amount"), 0.001);
    }

    @Test
    public void myTripsListBookingRequestThatOpensLoadedAndIsDeleted() throws Exception {
        // The start is five days ahead; the booking request is seeded straight through the API
        // together with a remark.
        long start = System.currentTimeMillis() + 5 * 86400000L;
        JobTestSupport.post("travelBook/saveTravelBook", "{\"tbType\":2,\"startCity\":\"北京\",\"toCity\":\"杭州\","
                + "\"startTime\":" + start + ",\"remark\":\"客户拜访\"}", JobTestSupport.token(MOBILE));
        // The id is looked up by toCity, so 杭州 must be unique among travelBooks for the life of
        // the class.
        final String id = JobTestSupport.record("travelBooks", "toCity", "杭州").getString("id");

        AllTripBookingOrder trips = JobTestSupport.start(AllTripBookingOrder.class, JobTestSupport.tapTravel(main, "我的出行"));
        final ListView list = (ListView) trips.findViewById(R.id.fl_container).findViewById(R.id.lv_unamortized);
        // Waits until the list holds exactly the seeded booking request.
        JobTestSupport.waitUntil(() -> JobTestSupport.rows(list).getCount() == 1);

        // The finished tab offers the agency's own order list, signed on with a fresh token.
        Server.setTravelService(orgId, null);
        // Tab 3 holds the llCtripOrders link; with the service off, the link opens the not-opened
        // screen.
        JobTestSupport.tapTab(trips, 3);
        JobTestSupport.idle();
        TravelNotOpenedActivity closed = JobTestSupport.open(trips, TravelNotOpenedActivity.class, trips.findViewById(R.id.llCtripOrders));
        assertTrue(shows(closed.getWindow().getDecorView(), "贵公司尚未开通携程商旅服务"));
        Server.setTravelService(orgId, "APP" + orgId);
        // With the service on, the same link opens the browser on the MyOrder page.
        CtripBrowserActivity orders = JobTestSupport.open(trips, CtripBrowserActivity.class, trips.findViewById(R.id.llCtripOrders));
        assertEquals("MyOrder", orders.getIntent().getStringExtra("InitPage"));
        // Returns to tab 0, whose list holds the booking request, before its row is tapped.
        JobTestSupport.tapTab(trips, 0);
        JobTestSupport.idle();

        JobTestSupport.tapRow(list, list.getHeaderViewsCount());
        final FlightBookingActivity booking = JobTestSupport.start(FlightBookingActivity.class, JobTestSupport.waitForStart(trips));
        JobTestSupport.waitUntil(() -> "杭州".equals(((TextView) booking.findViewById(R.id.tv_ACity)).getText().toString()));

        // Deleting asks for confirmation: idle lets the dialog show, the positive button confirms,
        // and the form then finishes.
        JobTestSupport.tap(booking, R.id.tv_delete);
        JobTestSupport.idle();
        JobTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ios_dialog_positive));
        JobTestSupport.waitUntil(booking::isFinishing);
        // record returns null once no travelBooks entry carries the id.
        assertEquals(null, JobTestSupport.record("travelBooks", "id", id));
    }
}
