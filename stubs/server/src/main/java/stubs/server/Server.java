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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's HTTP API server (the host behind BaseHttpApi.apiUrl, paths under
 * "/api/"). It listens on loopback only, keeps its data in memory and answers every path in the
 * envelope the app reads: {"statusCode": 200, "data": ...}, or an error code with the message in
 * "data" (and in "msg"). Unknown paths get HTTP 404 with statusCode 404. A login ("token")
 * answers with a session token, in the user's "token" field and as cookie JSESSIONID; later
 * requests carry it as that cookie, a "token" header or a "token" parameter.
 *
 * <p>Run: {@code java -cp server.jar:gson.jar stubs.server.Server PORT} prints the base URL.
 * In-process: {@link #start(int)} (0 picks a free port) returns the base URL; {@link #stop()}.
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
    private static volatile ExecutorService executor;
    private static volatile Store store;
    private static volatile Routes routes;
    private static volatile String baseUrl;

    private Server() {
    }

    static Routes buildRoutes() {
        Routes r = new Routes();
        AccountApi.register(r);
        BillApi.register(r);
        ScheduleApi.register(r);
        SigninApi.register(r);
        MiscApi.register(r);
        return r;
    }

    /**
     * Starts the server on 127.0.0.1 with empty data; port 0 takes a free port. Returns the base
     * URL ("http://127.0.0.1:PORT"), whose "/api/" paths are the app's API. A running server is
     * stopped first.
     */
    public static synchronized String start(int port) throws IOException {
        stop();
        store = new Store();
        routes = buildRoutes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        return baseUrl;
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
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
     * "orgSettings", "feedbacks", "groups", "avatars". Users are given without passwords.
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
     * Publishes an app version for "appversion/check": clients that report an older version get
     * hasUpdate (and mustUpdate as given).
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

            if ("GET".equals(call.method) && call.segments.size() == 2 && "files".equals(call.segments.get(0))) {
                byte[] file;
                synchronized (s) {
                    file = s.files.get(call.segments.get(1));
                }
                if (file != null) {
                    exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    send(exchange, 200, file);
                    return;
                }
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
