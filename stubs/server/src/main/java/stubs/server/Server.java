package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's HTTP API server (the host behind BaseHttpApi.apiUrl, paths under
 * "/api/") and for the object storage the app uploads to. It listens on loopback only, keeps
 * its data in memory and answers every path in the envelope the app reads: {"statusCode": 200,
 * "data": ...}, or an error code with the message in "data" (and in "msg"). Unknown paths get HTTP 404 with statusCode 404. A login ("token")
 * answers with a session token, in the user's "token" field and as cookie JSESSIONID; later
 * requests carry it as that cookie, a "token" header or a "token" parameter.
 *
 * <p>Run: {@code java -cp server.jar:gson.jar stubs.server.Server PORT} prints the base URL.
 * In-process: {@link #start(int)} (0 picks a free port) returns the base URL; {@link #stop()}.
 *
 * <p>Uploads: "oss/policy" names an https endpoint of this server ({@link #ossEndpoint()}) under a
 * self-signed certificate ({@link #ossCertificate()}); a test that lets the app upload trusts it
 * (trust store of the app's https client, and a host name check that accepts 127.0.0.1).
 *
 * <p>Static calls for tests (data only an outside party could give, and looking at the data):
 * <ul>
 * <li>{@link #lastSmsCode(String)}: the SMS code "sent" to a mobile number;</li>
 * <li>{@link #records(String)}: what the server holds of one kind;</li>
 * <li>{@link #addRecord(String, String)}: a row of reference data or company set-up;</li>
 * <li>{@link #setExpenseStandard(long, int, String, int, double)}: a company's expense limit;</li>
 * <li>{@link #publishVersion(String, boolean, String)}: the app version offered;</li>
 * <li>{@link #setTravelService(long, String)}: the travel agency service opened for a company;</li>
 * <li>{@link #addTicket(long, String)}: a ticket the agency issued to a user;</li>
 * <li>{@link #setDiDi(long, boolean, String...)}: ride-hailing opened for a company's staff;</li>
 * <li>{@link #addDiDiOrder(long, String)}: a ride a user took;</li>
 * <li>{@link #setWechatTicket(String, String)}, {@link #putWechatInvoice(String, String, String)}:
 * WeChat's card ticket and the invoices of its card package;</li>
 * <li>{@link #setInvoiceValidState(String, String, int)}: the tax office's check of an invoice.</li>
 * </ul>
 */
public final class Server {

    /** One path's answer, computed from the request and the stored data. */
    interface Route {
        Object handle(Call call) throws ApiError;
    }

    /** The paths served: exact paths, or patterns where "*" matches one segment. */
    static final class Routes {
        private final Map<String, Route> exact = new LinkedHashMap<String, Route>();
        private final Map<String[], Route> patterns = new LinkedHashMap<String[], Route>();

        void add(String path, Route route) {
            if (path.contains("*")) {
                patterns.put(path.split("/"), route);
            } else {
                exact.put(path, route);
            }
        }

        Route find(Call call) {
            Route r = exact.get(call.path);
            if (r != null) {
                return r;
            }
            for (Map.Entry<String[], Route> e : patterns.entrySet()) {
                String[] p = e.getKey();
                if (p.length != call.segments.size()) {
                    continue;
                }
                boolean match = true;
                for (int i = 0; i < p.length && match; i++) {
                    match = "*".equals(p[i]) || p[i].equals(call.segments.get(i));
                }
                if (match) {
                    return e.getValue();
                }
            }
            return null;
        }

        List<String> paths() {
            List<String> out = new ArrayList<String>(exact.keySet());
            for (String[] p : patterns.keySet()) {
                out.add(String.join("/", p));
            }
            return out;
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static volatile HttpServer http;
    /** The same paths over TLS: the object storage endpoint that upload policies name. */
    private static volatile HttpsServer https;
    private static volatile Tls tls;
    private static volatile ExecutorService executor;
    private static volatile Store store;
    private static volatile Routes routes;
    private static volatile String baseUrl;
    /** The port of the last start, taken again by a later start on port 0. */
    private static int lastPort;

    private Server() {
    }

    static Routes buildRoutes() {
        Routes r = new Routes();
        AccountApi.register(r);
        BillApi.register(r);
        ScheduleApi.register(r);
        SigninApi.register(r);
        MiscApi.register(r);
        UploadApi.register(r);
        LookupApi.register(r);
        BankApi.register(r);
        InvoiceApi.register(r);
        TravelApi.register(r);
        OfficeApi.register(r);
        MessageApi.register(r);
        ContactApi.register(r);
        SearchApi.register(r);
        WebConsoleApi.register(r);
        return r;
    }

    /**
     * Starts the server on 127.0.0.1 with empty data; port 0 takes a free port. Returns the base
     * URL ("http://127.0.0.1:PORT"), whose "/api/" paths are the app's API. A running server is
     * stopped first. Port 0 takes the port of the previous start while it is free, since the app
     * reads its server URL once per process.
     */
    public static synchronized String start(int port) throws IOException {
        stop();
        store = new Store();
        routes = buildRoutes();
        if (port == 0 && lastPort > 0) {
            try {
                http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), lastPort), 0);
            } catch (IOException e) {
                http = null;
            }
        }
        if (http == null) {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        }
        lastPort = http.getAddress().getPort();
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        };
        http.createContext("/", handler);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        try {
            if (tls == null) {
                tls = new Tls();
            }
        } catch (GeneralSecurityException e) {
            throw new IOException("no TLS identity for the upload endpoint", e);
        }
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls.context));
        https.setExecutor(executor);
        https.createContext("/", handler);
        https.start();
        return baseUrl;
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (https != null) {
            https.stop(0);
            https = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        baseUrl = null;
    }

    /** The base URL of the running server, or null. */
    public static synchronized String baseUrl() {
        return baseUrl;
    }

    /** The port of the running server, or -1. */
    public static synchronized int port() {
        return http == null ? -1 : http.getAddress().getPort();
    }

    /**
     * The object storage endpoint that "oss/policy" hands out, "localhost:PORT" (https; the app
     * prefixes the scheme), or null when stopped. A host name, not 127.0.0.1: the storage SDK
     * sends requests to an IP endpoint with a Host header it has no value for. Uploads PUT there
     * land in the server's files.
     */
    public static synchronized String ossEndpoint() {
        return https == null ? null : "localhost:" + https.getAddress().getPort();
    }

    /**
     * The self-signed certificate the upload endpoint presents (for 127.0.0.1 and localhost). A
     * test that lets the app upload puts it in the trust store the app's https client uses.
     */
    public static synchronized X509Certificate ossCertificate() {
        return tls == null ? null : tls.certificate();
    }

    /** The last SMS code the server "sent" to the mobile number, or null (for tests). */
    public static String lastSmsCode(String mobile) {
        Store s = store;
        if (s == null) {
            return null;
        }
        synchronized (s) {
            return s.smsCodes.get(mobile);
        }
    }

    /**
     * What the server holds of one kind, as a JSON array text (for tests): "users", "orgs",
     * "invitations", "devices", "basebills", "business", "schedules", "signins", "sites",
     * "orgSettings", "feedbacks", "groups", "avatars", "uploads", "suppliers", "addresses",
     * "bankCards", "invoices", "seeUsers", "standards", "depts", "travelBooks", "tickets",
     * "didiOrders", "approvalOrders". Users are given without passwords.
     */
    public static String records(String kind) {
        Store s = store;
        if (s == null) {
            return "[]";
        }
        synchronized (s) {
            JsonArray out = new JsonArray();
            for (JsonObject o : s.table(kind).all()) {
                out.add("users".equals(kind) ? s.userView(o) : o);
            }
            return GSON.toJson(out);
        }
    }

    /**
     * Adds a row of one kind (for tests), as the company's set-up outside the app would: the JSON
     * object text of the row; without an "id" it gets the next one. Gives the row's id. Kinds the
     * paths read this way: "cities", "currencies", "localTravel", "outTravel", "units" (reference
     * data), and per company (with "orgId") "standards" (ExpensesStandard with billStandards
     * [{currency, cityLevel, amount}]), "costProjects", "payTypes", "applyTypes", "deptProjects"
     * ({departmentId, projectName}), "orgCities" (CityList of the travel service), "notices"
     * (a company notice: title, content, userId of its sender, allUser or departments),
     * "flowSettings" (the approval flow: type, -1 for all bills; status 1 the submitter picks approvers).
     */
    public static String addRecord(String kind, String json) {
        Store s = store;
        if (s == null) {
            return null;
        }
        synchronized (s) {
            JsonObject row = com.google.gson.JsonParser.parseString(json).getAsJsonObject();
            if ("cities".equals(kind) || "currencies".equals(kind) || "localTravel".equals(kind)
                    || "outTravel".equals(kind) || "units".equals(kind)) {
                LookupApi.reference(s, kind);
            }
            if (LookupApi.isOrgSetUp(kind)) {
                LookupApi.orgRows(s, kind, J.lng(row, "orgId", 0));
            }
            String id = J.str(row, "id");
            if (J.empty(id) && "cities".equals(kind)) {
                id = J.str(row, "code");
                row.addProperty("id", id);
            }
            if (J.empty(id)) {
                s.table(kind).insert(row);
                return J.str(row, "id");
            }
            s.table(kind).put(id, row);
            return id;
        }
    }

    /**
     * Sets the company's expense limit (for tests, as its administrator would on the web): the
     * amount for the expense project (the app's cost category id, 1-23) in that currency code
     * and city category (0 the general rule). Gives false when there is no such project.
     */
    public static boolean setExpenseStandard(long orgId, int projectId, String currency, int cityLevel, double amount) {
        Store s = store;
        if (s == null) {
            return false;
        }
        synchronized (s) {
            for (JsonObject std : LookupApi.orgRows(s, "standards", orgId)) {
                if (J.intv(std, "orgBillProjectId", -1) != projectId) {
                    continue;
                }
                JsonArray limits = std.has("billStandards") ? std.getAsJsonArray("billStandards") : new JsonArray();
                JsonArray kept = new JsonArray();
                for (JsonElement e : limits) {
                    JsonObject l = e.getAsJsonObject();
                    if (!(currency.equals(J.str(l, "currency")) && J.intv(l, "cityLevel", 0) == cityLevel)) {
                        kept.add(l);
                    }
                }
                JsonObject limit = new JsonObject();
                limit.addProperty("currency", currency);
                limit.addProperty("cityLevel", cityLevel);
                limit.addProperty("amount", amount);
                kept.add(limit);
                std.add("billStandards", kept);
                return true;
            }
            return false;
        }
    }

    /**
     * The travel agency service for the company (for tests, as the agency would report it): an
     * app key opens it, null closes it. While closed the sign-in token paths answer 1102.
     */
    public static void setTravelService(long orgId, String appKey) {
        Store s = store;
        if (s == null) {
            return;
        }
        synchronized (s) {
            if (appKey == null) {
                s.table("travelService").remove(String.valueOf(orgId));
            } else {
                JsonObject row = new JsonObject();
                row.addProperty("id", orgId);
                row.addProperty("appKey", appKey);
                s.table("travelService").put(String.valueOf(orgId), row);
            }
        }
    }

    /**
     * A ticket the travel agency issued to the user (for tests): TicketBean fields (ticketType 1
     * train / 2 flight / 3 hotel, orderId, startDate, endDate in ms, amount, payType 0 company /
     * 1 personal, ...; travelBookId ties it to a travel application's booking). Gives its id.
     */
    public static String addTicket(long userId, String ticketJson) {
        Store s = store;
        if (s == null) {
            return null;
        }
        synchronized (s) {
            JsonObject t = com.google.gson.JsonParser.parseString(ticketJson).getAsJsonObject();
            t.remove("id");
            t.remove("status");
            t.addProperty("userId", userId);
            if (J.empty(J.str(t, "orderId"))) {
                t.addProperty("orderId", s.digits(10));
            }
            s.table("tickets").insert(t);
            return J.str(t, "id");
        }
    }

    /**
     * An itinerary the travel agency holds for the user (for tests, as the agency's order search
     * would give it): {"JourneyNO", "FlightOrderInfoList" | "HotelOrderInfoList" |
     * "TrainOrderInfoList": [...]} with the agency's own field names. Gives its order number.
     */
    public static String addCtripOrder(long userId, String itineraryJson) {
        Store s = store;
        if (s == null) {
            return null;
        }
        synchronized (s) {
            JsonObject itinerary = com.google.gson.JsonParser.parseString(itineraryJson).getAsJsonObject();
            JsonObject first = null;
            for (String list : new String[]{"FlightOrderInfoList", "HotelOrderInfoList", "TrainOrderInfoList"}) {
                if (first == null && itinerary.has(list) && itinerary.getAsJsonArray(list).size() > 0) {
                    first = itinerary.getAsJsonArray(list).get(0).getAsJsonObject();
                }
            }
            JsonObject basic = first != null && first.has("BasicInfo") ? first.getAsJsonObject("BasicInfo") : first;
            JsonObject row = new JsonObject();
            row.addProperty("userId", userId);
            row.addProperty("orderId", basic == null ? "" : J.str(basic, "OrderID", ""));
            row.addProperty("orderDate", basic == null ? "" : J.str(basic, "OrderDate", J.str(basic, "CreateTime", "")));
            row.add("itinerary", itinerary);
            s.table("ctripOrders").insert(row);
            return J.str(row, "orderId");
        }
    }

    /**
     * Ride-hailing for the company (for tests, as the partner would report it): open for the
     * staff with those mobile numbers (none named: everyone), or closed. Closed answers 20000, a
     * user not among the staff 20001.
     */
    public static void setDiDi(long orgId, boolean open, String... staffMobiles) {
        Store s = store;
        if (s == null) {
            return;
        }
        synchronized (s) {
            if (!open) {
                s.table("didiService").remove(String.valueOf(orgId));
                return;
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", orgId);
            row.addProperty("mobiles", String.join(",", staffMobiles));
            s.table("didiService").put(String.valueOf(orgId), row);
        }
    }

    /**
     * A ride the user took (for tests, as the ride-hailing partner reports it): DiDiOrder fields
     * (useCarType, startName, endName, payTime "yyyy-MM-dd HH:mm:ss", payType "0" company / "1"
     * personal, totalPrice, actualPrice, normalDistance). Gives its id.
     */
    public static String addDiDiOrder(long userId, String orderJson) {
        Store s = store;
        if (s == null) {
            return null;
        }
        synchronized (s) {
            JsonObject o = com.google.gson.JsonParser.parseString(orderJson).getAsJsonObject();
            String id = J.empty(J.str(o, "id")) ? "DD" + s.digits(12) : J.str(o, "id");
            o.addProperty("id", id);
            o.addProperty("userId", userId);
            o.addProperty("fkbStatus", 0);
            if (!o.has("useCarType")) {
                o.addProperty("useCarType", "");
            }
            s.table("didiOrders").put(id, o);
            return id;
        }
    }

    /**
     * Opens or closes one of the company's functions (for tests, as its administrator would on
     * the web), e.g. "Sys_Resource_Invoice_Check" for invoices; its users read the switches in
     * their resourceMap when they log in.
     */
    public static void setCompanyResource(long orgId, String resource, boolean open) {
        Store s = store;
        if (s == null) {
            return;
        }
        synchronized (s) {
            JsonObject org = s.table("orgs").get(String.valueOf(orgId));
            if (org == null) {
                return;
            }
            JsonObject resources = org.has("resourceMap") ? org.getAsJsonObject("resourceMap") : new JsonObject();
            resources.addProperty(resource, open);
            org.add("resourceMap", resources);
        }
    }

    /** The WeChat card api ticket and app id the server holds (for tests, as WeChat issues it). */
    public static void setWechatTicket(String appId, String ticket) {
        Store s = store;
        if (s == null) {
            return;
        }
        synchronized (s) {
            JsonObject row = new JsonObject();
            row.addProperty("id", "ticket");
            row.addProperty("appId", appId);
            row.addProperty("ticket", ticket);
            s.table("wechat").put("ticket", row);
        }
    }

    /**
     * The invoice WeChat gives for a card the user picked in its card package (for tests):
     * InvoiceMsg fields, under the card's card_id and encrypt_code.
     */
    public static void putWechatInvoice(String cardId, String encryptCode, String invoiceJson) {
        Store s = store;
        if (s == null) {
            return;
        }
        synchronized (s) {
            JsonObject inv = com.google.gson.JsonParser.parseString(invoiceJson).getAsJsonObject();
            inv.addProperty("wxCardId", cardId);
            s.table("wechatInvoices").put(cardId + "|" + encryptCode, inv);
        }
    }

    /**
     * What the tax office answered for an invoice (for tests): validState 0 invalid, 1 valid
     * (invoices not checked read 2, to be verified).
     */
    public static void setInvoiceValidState(String invoiceCode, String invoiceNo, int validState) {
        Store s = store;
        if (s == null) {
            return;
        }
        synchronized (s) {
            String key = (invoiceCode == null ? "" : invoiceCode.trim()) + "|" + invoiceNo.trim();
            JsonObject row = new JsonObject();
            row.addProperty("id", key);
            row.addProperty("validState", validState);
            s.table("invoiceChecks").put(key, row);
        }
    }

    /**
     * Publishes an app version for "appversion/check": clients that report an older version get
     * hasUpdate, or code 90000 (upgrade required) when mustUpdate.
     */
    public static void publishVersion(String version, boolean mustUpdate, String description) {
        Store s = store;
        if (s == null) {
            return;
        }
        synchronized (s) {
            s.publishedVersion = version;
            s.publishedMustUpdate = mustUpdate;
            s.publishedDescription = description;
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            Store s;
            Routes r;
            synchronized (Server.class) {
                s = store;
                r = routes;
            }
            Call call = new Call(s, exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(),
                    exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(), body);

            // A file's bytes (GET), or only its headers with its Content-Length (HEAD).
            if (("GET".equals(call.method) || "HEAD".equals(call.method)) && call.segments.size() == 2
                    && "files".equals(call.segments.get(0))) {
                byte[] file;
                String type;
                synchronized (s) {
                    file = s.files.get(call.segments.get(1));
                    type = J.str(s.table("uploads").get(call.segments.get(1)), "contentType", "application/octet-stream");
                }
                if (file != null) {
                    exchange.getResponseHeaders().set("Content-Type", type);
                    if ("HEAD".equals(call.method)) {
                        exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length));
                        file = new byte[0];
                    }
                    send(exchange, 200, file);
                    return;
                }
            }

            if (HelpApi.serves(call)) {
                JsonObject answer;
                synchronized (s) {
                    answer = HelpApi.answer(call);
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
                send(exchange, 200, GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (TravelApi.SIGN_ON_PAGE.equals(call.path)) {
                String page;
                synchronized (s) {
                    page = TravelApi.signOnPage(call);
                }
                sendPage(exchange, page);
                return;
            }

            if (WorkTabPages.serves(call)) {
                String page;
                synchronized (s) {
                    page = WorkTabPages.page(call);
                }
                sendPage(exchange, page);
                return;
            }

            if (TravelApi.ORDER_SEARCH.equals(call.path)) {
                JsonObject answer;
                synchronized (s) {
                    answer = TravelApi.searchOrders(call);
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
                send(exchange, 200, GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
                return;
            }

            String agreement = AgreementPages.page(call.path);
            if (agreement != null) {
                sendPage(exchange, agreement);
                return;
            }

            Route route = r.find(call);
            JsonObject envelope = new JsonObject();
            int httpStatus = 200;
            if (route == null) {
                httpStatus = 404;
                envelope.addProperty("statusCode", 404);
                envelope.addProperty("data", "No such path: " + call.path);
                envelope.addProperty("msg", "No such path: " + call.path);
            } else {
                try {
                    Object data;
                    synchronized (s) {
                        data = route.handle(call);
                    }
                    envelope.addProperty("statusCode", 200);
                    envelope.add("data", toJson(data));
                    envelope.addProperty("msg", "success");
                } catch (ApiError e) {
                    httpStatus = call.errorHttpStatus;
                    envelope.addProperty("statusCode", e.code);
                    envelope.add("data", e.data);
                    envelope.addProperty("msg", e.getMessage());
                }
            }
            for (Map.Entry<String, String> h : call.responseHeaders.entrySet()) {
                exchange.getResponseHeaders().add(h.getKey(), h.getValue());
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            send(exchange, httpStatus, GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            JsonObject envelope = new JsonObject();
            envelope.addProperty("statusCode", 500);
            envelope.addProperty("data", String.valueOf(e));
            envelope.addProperty("msg", String.valueOf(e));
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            send(exchange, 500, GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JsonElement toJson(Object data) {
        if (data == null) {
            return new JsonPrimitive("");
        }
        if (data instanceof JsonElement) {
            return (JsonElement) data;
        }
        if (data instanceof String) {
            return new JsonPrimitive((String) data);
        }
        if (data instanceof Number) {
            return new JsonPrimitive((Number) data);
        }
        if (data instanceof Boolean) {
            return new JsonPrimitive((Boolean) data);
        }
        return GSON.toJsonTree(data);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Answers with a web page, or 404 where there is none. */
    private static void sendPage(HttpExchange exchange, String page) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
        send(exchange, page == null ? 404 : 200, String.valueOf(page).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    /** Starts the server on the port given (default 0, a free one) and prints its base URL. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String url = start(port);
        System.out.println(url);
        System.out.flush();
    }
}
