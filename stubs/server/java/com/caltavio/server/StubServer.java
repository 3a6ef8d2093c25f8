/*
 * Stand-in for the shop's API server (not the real one), built on the JDK's HTTP server and Gson.
 * Every API path answers HTTP 200 with the Result envelope {code, msg, errmsg, count, result, body},
 * computed from the request and the in-memory Store (seeded from stubs/server/data). It also serves
 * GET /img/<anything> (a generated placeholder PNG, or an uploaded avatar), the HTML pages behind
 * the config's page URLs (/Pages/...), and the express-tracking query GET /express/query.
 * Tests start it in-process; main() runs it alone on the port given by -Dstub.port (default 8089).
 */
package com.caltavio.server;

import com.caltavio.app.model.ApiError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {
    private static final Gson GSON_NULLS = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static byte[] placeholder;

    final Store store;
    private final int requestedPort;
    private final Map<String, Api> routes = new HashMap<>();
    private final Pages pages;
    private HttpServer http;
    private ExecutorService executor;

    /** One API path: returns the body (or an Out for a custom code/msg/result), or throws Fail. */
    interface Api {
        Object call(Req r);
    }

    /** A business failure answered as HTTP 200 with a non-success code. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(ApiError error, String msg) {
            this(error.getCode(), msg);
        }

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A reply that sets more of the envelope than the body. */
    static final class Out {
        final int code;
        final String msg;
        final Object body;
        final int result;

        Out(int code, String msg, Object body, int result) {
            this.code = code;
            this.msg = msg;
            this.body = body;
            this.result = result;
        }
    }

    /** The request's fields (query string, form or multipart parts) and uploaded files. */
    static final class Req {
        final String path;
        final Headers headers;
        final Map<String, String> fields = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        Req(String path, Headers headers) {
            this.path = path;
            this.headers = headers;
        }

        boolean has(String k) {
            return fields.containsKey(k);
        }

        String str(String k) {
            String v = fields.get(k);
            return v == null ? "" : v.trim();
        }

        /** An int field; floats such as "5.0" are rounded, an absent or empty field is 0. */
        int n(String k) {
            String v = str(k).replace("\"", "");
            if (v.isEmpty()) return 0;
            return v.contains(".") ? (int) Math.round(Double.parseDouble(v)) : Integer.parseInt(v);
        }
    }

    public StubServer(int port) {
        this.requestedPort = port;
        this.store = new Store(new File(System.getProperty("stub.data", "stubs/server/data")),
                new File(System.getProperty("stub.regions", "src/main/assets/regions.tsv")));
        new UserApi(store).register(routes);
        new ShopApi(store).register(routes);
        this.pages = new Pages(store);
    }

    public void start() {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on port " + requestedPort, e);
        }
        http.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.start();
        synchronized (store) {
            store.base = "http://localhost:" + getPort();
        }
        System.out.println("[stub-server] listening on " + store.base);
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (executor != null) executor.shutdownNow();
        http = null;
    }

    public int getPort() {
        return http == null ? requestedPort : http.getAddress().getPort();
    }

    /** The latest SMS code made for that mobile, or null. */
    public String getSmsCode(String mobile) {
        synchronized (store) {
            String[] c = store.sms.get(mobile);
            return c == null ? null : c[0];
        }
    }

    public static void main(String[] args) {
        StubServer server = new StubServer(Integer.getInteger("stub.port", 8089));
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Req r = parse(ex, path);
            if (path.startsWith("/img/")) {
                byte[] img;
                synchronized (store) {
                    img = store.uploads.get(path.substring(4));
                }
                send(ex, 200, "image/png", img != null ? img : placeholder());
            } else if (path.equals("/express/query")) {
                express(ex, r);
            } else if (path.startsWith("/Pages/")) {
                String html;
                synchronized (store) {
                    html = pages.render(r);
                }
                if (html == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                Api api = routes.get(path);
                if (api == null) {
                    send(ex, 404, "text/plain; charset=utf-8", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JsonObject env = call(api, r);
                System.out.println("[stub-server] " + ex.getRequestMethod() + " " + path + " -> " + env.get("code"));
                send(ex, 200, "application/json; charset=utf-8", Store.GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private JsonObject call(Api api, Req r) {
        int code = ApiError.SUCCESS.getCode(), result = 0;
        String msg = ApiError.SUCCESS.getMsg();
        JsonElement body = null;
        synchronized (store) {
            try {
                Object out = api.call(r);
                if (out instanceof Out) {
                    Out o = (Out) out;
                    code = o.code;
                    msg = o.msg;
                    result = o.result;
                    out = o.body;
                }
                body = out == null ? null : Store.GSON.toJsonTree(out);
            } catch (Fail f) {
                code = f.code;
                msg = f.getMessage();
            } catch (NumberFormatException | JsonParseException | IllegalStateException | ClassCastException e) {
                code = ApiError.DATABASE_OPERATION_FAIL.getCode();
                msg = "参数错误: " + e.getMessage();
            }
        }
        if (code == ApiError.SUCCESS.getCode() && body != null && body.isJsonArray() && body.getAsJsonArray().size() == 0) {
            code = ApiError.RESULT_IS_NULL.getCode();
            msg = ApiError.RESULT_IS_NULL.getMsg();
        }
        boolean ok = code == ApiError.SUCCESS.getCode() || code == ApiError.RESULT_IS_NULL.getCode();
        JsonObject env = new JsonObject();
        env.addProperty("code", code);
        env.addProperty("msg", msg);
        env.addProperty("errmsg", ok ? "" : msg);
        env.addProperty("count", body != null && body.isJsonArray() ? body.getAsJsonArray().size() : 0);
        env.addProperty("result", result);
        if (body != null) env.add("body", body);
        return env;
    }

    /** The express-tracking query: a cookie is handed out first, then waybills are answered from the orders. */
    private void express(HttpExchange ex, Req r) throws IOException {
        JsonObject out;
        String setCookie = null;
        synchronized (store) {
            String cookie = r.headers.getFirst("Cookie");
            boolean known = false;
            for (String c : store.cookies) known |= cookie != null && cookie.contains("BAIDUID=" + c);
            JsonObject order = r.str("nu").isEmpty() ? null : Store.find(store.orders, "invoice_no", r.str("nu"));
            if (!known) {
                String id = Store.randomHex(16).toUpperCase();
                store.cookies.add(id);
                setCookie = "BAIDUID=" + id + ":FG=1; path=/; max-age=31536000";
                out = Store.obj("status", -1, "msg", "请携带cookie重新查询", "data", null);
            } else if (order == null) {
                out = Store.obj("status", 1, "msg", "暂无该单号的物流信息", "data", null);
            } else if (!ShopApi.courier(Store.i(order, "shipping_id")).equals(r.str("com"))) {
                out = Store.obj("status", 2, "msg", "快递公司与单号不符", "data", null);
            } else {
                List<JsonObject> events = new ArrayList<>();
                long now = Store.now();
                if (order.has("track")) for (JsonElement e : order.getAsJsonArray("track")) {
                    long time = Store.l(order, "ship_time") + Math.round(e.getAsJsonObject().get("hours").getAsDouble() * 3600);
                    if (time <= now) events.add(0, Store.obj("time", time, "desc", Store.s(e.getAsJsonObject(), "desc")));
                }
                JsonObject info = Store.obj("com", r.str("com"), "nu", r.str("nu"), "state", Store.i(order, "sp_status"), "context", events);
                out = Store.obj("status", 0, "msg", "ok", "data", Store.obj("info", info));
            }
        }
        if (setCookie != null) setCookie(ex.getResponseHeaders(), setCookie);
        send(ex, 200, "application/json; charset=utf-8", GSON_NULLS.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The JDK server writes every header name as "Set-cookie", but the app looks for "Set-Cookie"
     * exactly. Where the JVM opens jdk.httpserver/com.sun.net.httpserver to this code
     * (--add-opens), the name is stored as written; elsewhere the JDK's spelling goes out.
     */
    @SuppressWarnings("unchecked")
    private static void setCookie(Headers headers, String value) {
        try {
            Field map = Headers.class.getDeclaredField("map");
            map.setAccessible(true);
            ((Map<String, List<String>>) map.get(headers)).put("Set-Cookie", new ArrayList<>(List.of(value)));
        } catch (ReflectiveOperationException | RuntimeException e) {
            headers.add("Set-Cookie", value);
        }
    }

    private static Req parse(HttpExchange ex, String path) throws IOException {
        Req r = new Req(path, ex.getRequestHeaders());
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) form(query, r.fields);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = r.headers.getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) multipart(body, type, r);
        else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8), r.fields);
        return r;
    }

    private static void form(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: text parts become fields, parts with a filename become files. */
    private static void multipart(byte[] body, String type, Req r) {
        String boundary = type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length, next = indexOf(body, delim, start);
            if (next < 0) break;
            byte[] part = Arrays.copyOfRange(body, start, next);
            int split = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            if (split > 0) {
                String head = new String(part, 0, split, StandardCharsets.UTF_8);
                int end = part.length;
                if (end >= split + 6 && part[end - 2] == '\r' && part[end - 1] == '\n') end -= 2;
                byte[] data = Arrays.copyOfRange(part, split + 4, Math.max(split + 4, end));
                String name = head.replaceAll("(?is).*\\bname=\"([^\"]*)\".*", "$1");
                if (head.matches("(?is).*\\bfilename=\"([^\"]*)\".*")) {
                    r.files.put(name, data);
                    r.fields.put(name, head.replaceAll("(?is).*\\bfilename=\"([^\"]*)\".*", "$1"));
                } else {
                    r.fields.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static synchronized byte[] placeholder() throws IOException {
        if (placeholder == null) {
            BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0xC8E6C9));
            g.fillRect(0, 0, 120, 120);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            placeholder = png.toByteArray();
        }
        return placeholder;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
