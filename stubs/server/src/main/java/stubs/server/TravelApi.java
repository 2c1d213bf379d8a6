/*
 * Serves the travel-booking, travel-agency and ride-hailing routes that register adds to
 * Server.Routes, each handler reading a Call's parameters or body and reading or changing rows in
 * the in-memory store. A booking's status is never kept on the row but worked out on each read by
 * bookStatus from its booked flag and the business bills that name it, so listing, deleting and
 * editing a booking all depend on those bills. Sign-in tokens made by token are stored in
 * travelTokens, and signOnPage and searchOrders accept only a token found there whose app key
 * matches. Claiming a ticket, ride or agency order goes through costOf or claimAgencyOrders, which
 * create one basebills row per source through storeCost and write its id back to the source as
 * costId, so claiming it again returns that same row.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stands in for the app server's travel paths and for what it gets from its travel partners:
 * the booking requests a user files ("travelBook": flight, train, hotel; status 0 to submit,
 * 1 in approval, 2 to book, 3 booked, following the travel application that names them), the
 * travel agency's sign-in token ("ctripService"), the tickets the agency issued
 * ("business/travelBookTicketList", "travelBook/findTicketDetail", claimed with
 * "bills/findByTicketIds"), the company's travel standards and cities, and the ride-hailing
 * orders ("dd").
 *
 * <p>What only the partners know is set by tests through static calls on {@link Server}:
 * {@link Server#setTravelService} (the company opened the travel agency service, with its app
 * key), {@link Server#addTicket} (a ticket the agency issued to a user),
 * {@link Server#setDiDi} (the company opened ride-hailing, for which staff) and
 * {@link Server#addDiDiOrder} (a ride a user took), {@link Server#addCtripOrder} (an order the
 * agency holds for a user, found through the agency's order search and claimed with
 * "ctripOrder/saveOrder"). The company's travel standards are rows
 * "travelStandards" ({orgId, type 1 train / 2 flight, seatLevel, discount}) added with
 * {@link Server#addRecord}; none means no standard.
 */
final class TravelApi {
    private TravelApi() {
    }

    /** The company has not opened the travel agency service. */
    static final int TRAVEL_NOT_OPENED = 1102;
    /** The user has no travel agency account yet (opened with isCheckRegist false). */
    static final int TRAVEL_NOT_REGISTERED = 1103;
    /** The company has not opened ride-hailing. */
    static final int DIDI_NOT_OPENED = 20000;
    /** Ride-hailing is not opened for this user. */
    static final int DIDI_NOT_FOR_USER = 20001;

    static final int TICKET_TRAIN = 1;
    static final int TICKET_FLIGHT = 2;
    static final int TICKET_HOTEL = 3;

    private static final long DAY = 24L * 3600 * 1000;

    static void register(Server.Routes r) {
        r.add("ctripService/newLoginToken", c -> {
            long tripBook = c.lng("travelBookId", 0);
            String order = null;
            if (tripBook > 0) {
                order = approvalOrder(c, "tripBook", String.valueOf(tripBook), tripBook(c, tripBook) != null);
            }
            return token(c, !c.params.has("isCheckRegist") || J.bool(c.params, "isCheckRegist"), order);
        });
        r.add("ctripService/loginToken", c -> {
            String book = c.str("travelBookId");
            String order = null;
            if (!J.empty(book)) {
                order = approvalOrder(c, "book", book, ownBook(c, book) != null);
            }
            return token(c, true, order);
        });
        r.add("ctripService/orderToken", c -> token(c, true, null));
        r.add("ctripOrder/findOrderState", c -> {
            JsonArray out = new JsonArray();
            for (String orderId : bodyIds(c)) {
                JsonObject order = agencyOrder(c, orderId);
                JsonObject state = new JsonObject();
                state.addProperty("orderId", orderId);
                state.addProperty("status", order != null && !J.empty(J.str(order, "costId")) ? 1 : 0);
                out.add(state);
            }
            return out;
        });
        r.add("ctripOrder/saveOrder", TravelApi::claimAgencyOrders);
        r.add("travelBook/updateByApprovalOrderNo", c -> {
            JsonObject order = c.store.table("approvalOrders").get(c.required("approvalOrderNo"));
            if (order == null || J.lng(order, "userId", -1) != c.userId()) {
                throw new ApiError(ApiError.NO_DATA, "审批单号不存在");
            }
            if ("book".equals(J.str(order, "kind"))) {
                JsonObject book = ownBook(c, J.str(order, "ref"));
                book.addProperty("booked", true);
                book.addProperty("updatedOn", System.currentTimeMillis());
            } else {
                JsonObject entry = tripBook(c, Long.parseLong(J.str(order, "ref")));
                if (entry != null) {
                    entry.addProperty("status", 1);
                    entry.addProperty("updateOn", System.currentTimeMillis());
                }
            }
            return "预订状态已更新";
        });

        r.add("travelBook/saveTravelBook", TravelApi::saveBook);
        r.add("travelBook/queryTravelBook", c -> {
            JsonObject v = bookView(c, ownBook(c, c.required("uuid")));
            v.addProperty("currencyCode", "CNY");
            v.addProperty("roomTypeCode", J.str(v, "roomType", ""));
            JsonObject city = LookupApi.city(c.store, J.str(v, "toCityCode"));
            v.addProperty("toCityCategoryId", city == null ? 0 : J.intv(city, "categoryLevel", 0));
            return v;
        });
        r.add("travelBook/deleteTravelBook", c -> {
            JsonObject book = ownBook(c, c.required("uuid"));
            if (bookStatus(c.store, book) != 0) {
                throw new ApiError(ApiError.NO_PERMISSION, "预订已提交，不能删除");
            }
            c.store.table("travelBooks").remove(J.str(book, "id"));
            return "删除成功";
        });
        r.add("travelBook/travelBookList", c -> {
            boolean byType = !J.empty(c.str("tbType"));
            boolean byStatus = !J.empty(c.str("status"));
            return bookPage(c, byType ? c.intv("tbType", 0) : -1, byStatus ? c.intv("status", 0) : -1,
                    c.lng("updateTime", 0), c.intv("pageSize", 20));
        });
        r.add("travelBook/*/*", c -> {
            long before = parse(c.segments.get(1));
            int pageSize = (int) parse(c.segments.get(2));
            boolean byStatus = !J.empty(c.str("status"));
            return bookPage(c, -1, byStatus ? c.intv("status", 0) : -1, before, pageSize);
        });

        r.add("business/travelBookTicketList", c -> {
            long me = c.userId();
            int type = c.intv("ticketType", 0);
            boolean byPay = !J.empty(c.str("payType"));
            int pay = c.intv("payType", 0);
            Calendar since = Calendar.getInstance();
            int period = c.intv("selectDateType", 0);
            since.add(Calendar.MONTH, period == 3 ? -6 : period == 2 ? -3 : -1);
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject t : c.store.table("tickets").all()) {
                if (J.lng(t, "userId", -1) == me && (type == 0 || J.intv(t, "ticketType", 0) == type)
                        && (!byPay || J.intv(t, "payType", 0) == pay)
                        && (period == 0 || J.lng(t, "startDate", 0) >= since.getTimeInMillis())) {
                    out.add(ticketView(t));
                }
            }
            BillApi.sortNewestFirst(out, "startDate");
            return page(c, out);
        });
        r.add("travelBook/findTicketDetail", c -> ticketView(ownTicket(c, c.required("id"))));
        r.add("bills/findByTicketIds", c -> {
            JsonArray out = new JsonArray();
            for (String orderId : J.ids(c.params, "ids")) {
                JsonObject ticket = null;
                for (JsonObject t : c.store.table("tickets").all()) {
                    if (J.lng(t, "userId", -1) == c.userId() && orderId.equals(J.str(t, "orderId"))) {
                        ticket = t;
                    }
                }
                if (ticket == null) {
                    throw new ApiError(ApiError.NO_DATA, "订单不存在: " + orderId);
                }
                out.add(costOf(c, ticket));
            }
            return out;
        });
        r.add("business/queryTravelBookTicketDetail", c -> {
            long id = c.lng("id", 0);
            JsonObject entry = tripBook(c, id);
            if (entry == null) {
                throw new ApiError(ApiError.NO_DATA, "出差预订不存在");
            }
            JsonObject v = entry.deepCopy();
            JsonArray tickets = new JsonArray();
            for (JsonObject t : c.store.table("tickets").all()) {
                if (J.lng(t, "userId", -1) == c.userId() && J.lng(t, "travelBookId", -1) == id) {
                    tickets.add(ticketView(t));
                }
            }
            v.add("ticketBean", tickets);
            return v;
        });

        r.add("orgCity/list", TravelApi::orgCities);
        r.add("travelstandard/queryStandard", c -> J.array(LookupApi.rowsOf(c.store, "travelStandards", c.orgId())));

        r.add("dd/isDDOpen", c -> {
            didi(c);
            return "已开通";
        });
        r.add("dd/ddOrderList", c -> {
            didi(c);
            long me = c.userId();
            long from = day(c.str("startDate"), Long.MIN_VALUE);
            long to = day(c.str("endDate"), Long.MAX_VALUE - DAY) + DAY;
            String pay = c.str("payType");
            boolean byPay = !J.empty(pay) && !"-1".equals(pay.trim());
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject o : c.store.table("didiOrders").all()) {
                long paid = SigninApi.time(J.str(o, "payTime"), 0);
                if (J.lng(o, "userId", -1) == me && paid >= from && paid < to
                        && (!byPay || pay.trim().equals(J.str(o, "payType")))) {
                    JsonObject v = o.deepCopy();
                    v.addProperty("updateOn", paid);
                    out.add(v);
                }
            }
            return page(c, out);
        });
        r.add("dd/findDDDetail", c -> ownOrder(c, c.required("orderId")));
        r.add("dd/createBillBookByDDOrder", c -> {
            didi(c);
            List<JsonObject> orders = new ArrayList<JsonObject>();
            for (String id : J.ids(c.params, "orderIds")) {
                orders.add(ownOrder(c, id));
            }
            if (orders.isEmpty()) {
                throw new ApiError(ApiError.BAD_PARAMS, "没有选择订单");
            }
            JsonArray out = new JsonArray();
            for (JsonObject o : orders) {
                out.add(costOf(c, o));
            }
            return out;
        });
    }

    // ---- the travel agency service ----

    /** The sign-in token for the agency's pages: 1102 / 1103 while not opened for the user. */
    private static JsonObject token(Call c, boolean checkOnly, String approvalOrderNo) throws ApiError {
        JsonObject me = c.user();
        JsonObject service = c.store.table("travelService").get(String.valueOf(c.orgId()));
        if (service == null) {
            throw new ApiError(TRAVEL_NOT_OPENED, "企业尚未开通商旅服务");
        }
        if (!J.bool(me, "travelRegistered")) {
            if (checkOnly) {
                throw new ApiError(TRAVEL_NOT_REGISTERED, "您尚未开通商旅账户");
            }
            me.addProperty("travelRegistered", true);
        }
        JsonObject t = new JsonObject();
        t.addProperty("appkey", J.str(service, "appKey"));
        t.addProperty("token", c.store.newToken());
        t.addProperty("approvalOrderNo", approvalOrderNo);
        JsonObject issued = t.deepCopy();
        issued.addProperty("id", J.str(t, "token"));
        issued.addProperty("userId", c.userId());
        c.store.table("travelTokens").put(J.str(t, "token"), issued);
        return t;
    }

    /** The path of the agency's sign-on page, which this server stands in for. */
    static final String SIGN_ON_PAGE = "m/SingleSignOn/H5SignInfo";

    /**
     * The agency's sign-on page for the form the app posts: with a token this server issued for
     * that app key and employee, a page of the asked start page ("InitPage") that leads back to
     * "Callback"; else a page naming the error ("OnError"). Each sign-on is kept ("travelSignOns").
     */
    static String signOnPage(Call c) {
        JsonObject issued = c.store.table("travelTokens").get(c.str("Token"));
        boolean ok = issued != null && J.str(issued, "appkey").equals(c.str("Appid"))
                && J.str(issued, "appkey").equals(c.str("AccessUserId"))
                && String.valueOf(J.lng(issued, "userId", -1)).equals(c.str("EmployeeId"));
        JsonObject row = c.params.deepCopy();
        row.addProperty("signedOn", ok);
        c.store.table("travelSignOns").insert(row);
        String back = J.str(c.params, "Callback", "");
        if (!ok) {
            return "<html><body><a href=\"" + back + "?" + J.str(c.params, "OnError", "error") + "=401\">401</a></body></html>";
        }
        return "<html><head><title>" + c.str("InitPage") + "</title></head><body><h1>" + c.str("InitPage")
                + "</h1><a href=\"" + back + "\">OK</a></body></html>";
    }

    /** The path of the agency's order search, which this server stands in for. */
    static final String ORDER_SEARCH = "SwitchApi/Order/SearchOrder";

    /**
     * The agency's order search: with a ticket this server issued for the app key ("Auth"), the
     * itineraries the agency holds for that user ("ctripOrders", added with
     * {@link Server#addCtripOrder}) ordered from DateFrom to DateTo (yyyy-MM-dd), in the agency's
     * own answer form ({"Status":{"Success","Message"},"ItineraryList"}).
     */
    static JsonObject searchOrders(Call c) {
        JsonObject auth = c.params.has("Auth") && c.params.get("Auth").isJsonObject()
                ? c.params.getAsJsonObject("Auth") : new JsonObject();
        JsonObject issued = c.store.table("travelTokens").get(J.str(auth, "Ticket"));
        JsonObject status = new JsonObject();
        JsonObject answer = new JsonObject();
        answer.add("Status", status);
        if (issued == null || !J.str(issued, "appkey").equals(J.str(auth, "AppKey"))) {
            status.addProperty("Success", false);
            status.addProperty("Message", "Ticket无效");
            return answer;
        }
        String from = J.str(c.params, "DateFrom", "");
        String to = J.str(c.params, "DateTo", "");
        JsonArray list = new JsonArray();
        for (JsonObject o : c.store.table("ctripOrders").all()) {
            String day = J.str(o, "orderDate", "");
            day = day.length() > 10 ? day.substring(0, 10) : day;
            if (J.lng(o, "userId", -1) == J.lng(issued, "userId", -2)
                    && (day.isEmpty() || (day.compareTo(from) >= 0 && (to.isEmpty() || day.compareTo(to) <= 0)))) {
                list.add(o.getAsJsonObject("itinerary").deepCopy());
            }
        }
        status.addProperty("Success", true);
        status.addProperty("Message", "");
        answer.add("ItineraryList", list);
        return answer;
    }

    /** The ids of a bare JSON array body. */
    private static List<String> bodyIds(Call c) {
        List<String> ids = new ArrayList<String>();
        if (c.body != null && c.body.isJsonArray()) {
            for (JsonElement e : c.body.getAsJsonArray()) {
                ids.add(e.getAsString());
            }
        }
        return ids;
    }

    /** The user's agency order of that order number, or null. */
    private static JsonObject agencyOrder(Call c, String orderId) throws ApiError {
        long me = c.userId();
        for (JsonObject o : c.store.table("ctripOrders").all()) {
            if (J.lng(o, "userId", -1) == me && orderId.equals(J.str(o, "orderId"))) {
                return o;
            }
        }
        return null;
    }

    /**
     * Claims the user's agency orders the body lists (SaveCtripOrderInfo: orderId, tempType,
     * amount, currencyCode, dealDate, remark, billBookDTO): each gets its cost record once (the
     * same one when claimed again); gives them.
     */
    private static Object claimAgencyOrders(Call c) throws ApiError {
        JsonObject me = c.user();
        if (c.body == null || !c.body.isJsonArray() || c.body.getAsJsonArray().size() == 0) {
            throw new ApiError(ApiError.BAD_PARAMS, "没有选择订单");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : c.body.getAsJsonArray()) {
            JsonObject info = e.getAsJsonObject();
            JsonObject order = agencyOrder(c, J.str(info, "orderId"));
            if (order == null) {
                throw new ApiError(ApiError.NO_DATA, "订单不存在: " + J.str(info, "orderId"));
            }
            JsonObject cost = c.store.table("basebills").get(J.str(order, "costId"));
            if (cost == null) {
                long now = System.currentTimeMillis();
                int temp = J.intv(info, "tempType", 2);
                String name = null;
                for (JsonObject std : LookupApi.orgRows(c, "standards")) {
                    if (J.intv(std, "orgBillProjectId", -1) == temp) {
                        name = J.str(std, "costProject");
                    }
                }
                cost = new JsonObject();
                cost.addProperty("amount", J.dbl(info, "amount", 0));
                cost.addProperty("currencyCode", J.str(info, "currencyCode", "CNY"));
                cost.addProperty("tempType", temp);
                cost.addProperty("tempName", name);
                cost.addProperty("costProjectName", name);
                cost.addProperty("remark", J.str(info, "remark", ""));
                cost.addProperty("dealDate", SigninApi.time(J.str(info, "dealDate"), now));
                cost.addProperty("ctripOrderId", J.str(order, "orderId"));
                cost.addProperty("journeyNo", J.str(info, "journeyNo"));
                cost.addProperty("ditchType", 1);
                if (info.has("billBookDTO")) {
                    cost.add("billBook", info.get("billBookDTO").deepCopy());
                }
                storeCost(c, me, cost, now);
                order.addProperty("costId", J.str(cost, "id"));
            }
            out.add(cost);
        }
        return out;
    }

    /** The approval order number that ties an agency order to a booking (made once per booking). */
    private static String approvalOrder(Call c, String kind, String ref, boolean exists) throws ApiError {
        if (!exists) {
            throw new ApiError(ApiError.NO_DATA, "预订不存在");
        }
        for (JsonObject o : c.store.table("approvalOrders").all()) {
            if (kind.equals(J.str(o, "kind")) && ref.equals(J.str(o, "ref"))) {
                return J.str(o, "id");
            }
        }
        String no = "AO" + (c.store.table("approvalOrders").size() + 1) + c.store.digits(6);
        JsonObject o = new JsonObject();
        o.addProperty("id", no);
        o.addProperty("kind", kind);
        o.addProperty("ref", ref);
        o.addProperty("userId", c.userId());
        c.store.table("approvalOrders").put(no, o);
        return no;
    }

    /** A booking of a travel application (its "travelBooks" entry with that id) of the company. */
    private static JsonObject tripBook(Call c, long id) throws ApiError {
        long orgId = c.orgId();
        for (JsonObject bill : c.store.table("business").all()) {
            if (J.lng(bill, "orgId", -1) != orgId) {
                continue;
            }
            for (JsonElement e : BillApi.arr(bill, "travelBooks")) {
                if (e.isJsonObject() && J.lng(e.getAsJsonObject(), "id", -1) == id) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    // ---- booking requests ----

    private static final String[] BOOK_FIELDS = {"tbType", "productType", "startTime", "startCity",
            "startCityCode", "toCity", "toCityCode", "positionLevelName", "positionLevelCode", "discount",
            "airlineCode", "airlineName", "price", "remark", "trainsNo", "userName", "hotelAddress", "outTime",
            "roomType", "ifBeyondStandard", "idCard", "mobile", "passport"};

    /** Files a booking request, or changes the one "id" names while it is not submitted. */
    private static Object saveBook(Call c) throws ApiError {
        JsonObject me = c.user();
        int tbType = c.intv("tbType", 0);
        if (tbType < 1 || tbType > 3) {
            throw new ApiError(ApiError.BAD_PARAMS, "预订类型无效");
        }
        if (J.empty(c.str("toCity")) || c.lng("startTime", 0) <= 0) {
            throw new ApiError(ApiError.BAD_PARAMS, "缺少目的地或出发时间");
        }
        long now = System.currentTimeMillis();
        String id = c.str("id");
        JsonObject book;
        if (!J.empty(id)) {
            book = ownBook(c, id);
            if (bookStatus(c.store, book) != 0) {
                throw new ApiError(ApiError.NO_PERMISSION, "预订已提交，不能修改");
            }
        } else {
            book = new JsonObject();
            id = UUID.randomUUID().toString().replace("-", "");
            book.addProperty("id", id);
            book.addProperty("createdOn", now);
            book.addProperty("createdBy", J.lng(me, "id", 0));
            book.addProperty("orgId", J.lng(me, "orgId", 0));
            book.addProperty("status", 0);
            c.store.table("travelBooks").put(id, book);
        }
        for (String key : BOOK_FIELDS) {
            if (c.params.has(key)) {
                book.add(key, c.params.get(key).deepCopy());
            }
        }
        if (J.empty(J.str(book, "userName"))) {
            book.addProperty("userName", J.str(me, "nickname", ""));
        }
        book.addProperty("updatedBy", J.lng(me, "id", 0));
        book.addProperty("updatedOn", now);
        return "保存成功";
    }

    private static JsonObject ownBook(Call c, String id) throws ApiError {
        JsonObject book = c.store.table("travelBooks").get(id);
        if (book == null || J.lng(book, "createdBy", -1) != c.userId()) {
            throw new ApiError(ApiError.NO_DATA, "预订不存在");
        }
        return book;
    }

    /**
     * 3 once booked with the agency; else by the travel application that names it ("travelBook"
     * [{id}]): 1 while in approval, 2 once agreed; 0 before it is submitted.
     */
    static int bookStatus(Store store, JsonObject book) {
        if (J.bool(book, "booked")) {
            return 3;
        }
        String id = J.str(book, "id");
        int status = 0;
        for (JsonObject bill : store.table("business").all()) {
            boolean names = J.str(bill, "uuid").equals(J.str(book, "approveBillId"));
            for (JsonElement e : BillApi.arr(bill, "travelBook")) {
                names |= e.isJsonObject() && id.equals(J.str(e.getAsJsonObject(), "id"));
            }
            if (!names) {
                continue;
            }
            int state = J.intv(bill, "billApprovalStatus", BillApi.DRAFT);
            if (state == BillApi.AGREED) {
                status = 2;
            } else if (state == BillApi.APPROVING) {
                status = Math.max(status, 1);
            }
        }
        return status;
    }

    static JsonObject bookView(Call c, JsonObject book) {
        JsonObject v = book.deepCopy();
        v.addProperty("status", bookStatus(c.store, book));
        return v;
    }

    /** The user's bookings newest first, older than "before" (0: from the newest), a page long. */
    private static JsonArray bookPage(Call c, int tbType, int status, long before, int pageSize) throws ApiError {
        long me = c.userId();
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject b : c.store.table("travelBooks").all()) {
            JsonObject v = bookView(c, b);
            if (J.lng(b, "createdBy", -1) == me && (tbType < 0 || J.intv(b, "tbType", 0) == tbType)
                    && (status < 0 || J.intv(v, "status", 0) == status)
                    && (before <= 0 || J.lng(b, "updatedOn", 0) < before)) {
                out.add(v);
            }
        }
        BillApi.sortNewestFirst(out, "updatedOn");
        if (pageSize > 0 && out.size() > pageSize) {
            out = out.subList(0, pageSize);
        }
        return J.array(out);
    }

    // ---- tickets and rides ----

    private static JsonObject ownTicket(Call c, String id) throws ApiError {
        JsonObject t = c.store.table("tickets").get(id);
        if (t == null || J.lng(t, "userId", -1) != c.userId()) {
            throw new ApiError(ApiError.NO_DATA, "订单不存在");
        }
        return t;
    }

    /** Status 2 once claimed, else 1 when the trip is over, else 0 (confirmed). */
    private static JsonObject ticketView(JsonObject t) {
        JsonObject v = t.deepCopy();
        long end = Math.max(J.lng(t, "endDate", 0), J.lng(t, "startDate", 0));
        v.addProperty("status", !J.empty(J.str(t, "costId")) ? 2 : end > 0 && end < System.currentTimeMillis() ? 1 : 0);
        if (!v.has("passengers")) {
            v.add("passengers", new JsonArray());
        }
        return v;
    }

    private static JsonObject ownOrder(Call c, String id) throws ApiError {
        JsonObject o = c.store.table("didiOrders").get(id);
        if (o == null || J.lng(o, "userId", -1) != c.userId()) {
            throw new ApiError(ApiError.NO_DATA, "订单不存在");
        }
        return o;
    }

    /**
     * The cost record of a ticket or ride (made the first time, then the same one): amount,
     * date, category (hotel 3, flight/train 2, ride 1) and where it came from (ditchType 1 agency,
     * 2 ride-hailing).
     */
    private static JsonObject costOf(Call c, JsonObject source) throws ApiError {
        JsonObject existing = c.store.table("basebills").get(J.str(source, "costId"));
        if (existing != null) {
            return existing;
        }
        JsonObject me = c.user();
        boolean ride = source.has("useCarType");
        long now = System.currentTimeMillis();
        JsonObject cost = new JsonObject();
        int temp;
        String remark;
        double amount;
        long deal;
        if (ride) {
            temp = 1;
            amount = J.dbl(source, "actualPrice", J.dbl(source, "totalPrice", 0));
            remark = J.str(source, "startName", "") + "-" + J.str(source, "endName", "");
            deal = SigninApi.time(J.str(source, "payTime"), now);
            cost.addProperty("didiOrderId", J.str(source, "id"));
            cost.addProperty("ditchType", 2);
            source.addProperty("fkbStatus", 1);
        } else {
            int type = J.intv(source, "ticketType", 0);
            temp = type == TICKET_HOTEL ? 3 : 2;
            amount = J.dbl(source, "amount", J.dbl(source, "price", 0));
            remark = type == TICKET_HOTEL ? J.str(source, "orderName", J.str(source, "cityName", ""))
                    : J.str(source, "city", "") + "-" + J.str(source, "toCity", "");
            deal = J.lng(source, "startDate", now);
            cost.addProperty("ticketOrderId", J.str(source, "orderId"));
            cost.addProperty("travelBookId", J.str(source, "travelBookId"));
            cost.addProperty("ditchType", 1);
        }
        String name = null;
        for (JsonObject std : LookupApi.orgRows(c, "standards")) {
            if (J.intv(std, "orgBillProjectId", -1) == temp) {
                name = J.str(std, "costProject");
            }
        }
        cost.addProperty("amount", amount);
        cost.addProperty("currencyCode", "CNY");
        cost.addProperty("tempType", temp);
        cost.addProperty("tempName", name);
        cost.addProperty("costProjectName", name);
        cost.addProperty("remark", remark);
        cost.addProperty("dealDate", deal);
        storeCost(c, me, cost, now);
        source.addProperty("costId", J.str(cost, "id"));
        return cost;
    }

    /** Stores a new, unclaimed cost record of the user's. */
    private static void storeCost(Call c, JsonObject me, JsonObject cost, long now) {
        cost.addProperty("status", 0);
        cost.addProperty("createdBy", J.lng(me, "id", 0));
        cost.addProperty("orgId", J.lng(me, "orgId", 0));
        cost.addProperty("createdOn", now);
        cost.addProperty("updateOn", now);
        c.store.table("basebills").insert(cost);
    }

    /** 20000 / 20001 unless ride-hailing is opened for the user's company and the user. */
    private static void didi(Call c) throws ApiError {
        JsonObject me = c.user();
        JsonObject open = c.store.table("didiService").get(String.valueOf(c.orgId()));
        if (open == null) {
            throw new ApiError(DIDI_NOT_OPENED, "企业尚未开通滴滴出行");
        }
        List<String> staff = J.ids(open, "mobiles");
        if (!staff.isEmpty() && !staff.contains(J.str(me, "mobile"))) {
            throw new ApiError(DIDI_NOT_FOR_USER, "您尚未开通滴滴出行");
        }
    }

    // ---- cities ----

    /** The cities the agency books to, by the first letter of their pinyin. */
    private static Object orgCities(Call c) throws ApiError {
        c.orgId();
        Map<String, JsonArray> byLetter = new TreeMap<String, JsonArray>();
        for (JsonObject city : LookupApi.reference(c.store, "cities")) {
            String spell = J.str(city, "spell", "");
            if (spell.isEmpty()) {
                continue;
            }
            String letter = spell.substring(0, 1).toUpperCase(Locale.ROOT);
            JsonObject m = new JsonObject();
            m.addProperty("id", Integer.parseInt(J.str(city, "code")));
            m.addProperty("code", J.str(city, "code"));
            m.addProperty("name", J.str(city, "cityName"));
            m.addProperty("spellHead", spell);
            m.addProperty("pellHead", letter);
            m.addProperty("categoryId", J.intv(city, "categoryLevel", 0));
            JsonArray list = byLetter.get(letter);
            if (list == null) {
                list = new JsonArray();
                byLetter.put(letter, list);
            }
            list.add(m);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byLetter.entrySet()) {
            List<JsonObject> sorted = new ArrayList<JsonObject>();
            for (JsonElement x : e.getValue()) {
                sorted.add(x.getAsJsonObject());
            }
            Collections.sort(sorted, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return J.str(a, "spellHead", "").compareTo(J.str(b, "spellHead", ""));
                }
            });
            JsonObject group = new JsonObject();
            group.addProperty("pellHead", e.getKey());
            group.add("list", J.array(sorted));
            out.add(group);
        }
        return out;
    }

    // ---- helpers ----

    /** The page asked for ("page" from 1, "pageSize") of a list already in order. */
    private static JsonArray page(Call c, List<JsonObject> items) {
        int pageSize = c.intv("pageSize", 0);
        int page = Math.max(1, c.intv("page", 1));
        List<JsonObject> list = items;
        if (pageSize > 0) {
            int from = Math.min(list.size(), (page - 1) * pageSize);
            list = list.subList(from, Math.min(list.size(), from + pageSize));
        }
        return J.array(list);
    }

    private static long day(String text, long def) {
        if (J.empty(text)) {
            return def;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(text.trim()).getTime();
        } catch (ParseException e) {
            return def;
        }
    }

    private static long parse(String s) throws ApiError {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(ApiError.BAD_PARAMS, "路径参数应为数字");
        }
    }
}
