/*
 * Stand-in for the app's backend (which can't be had): a small HTTP/HTTPS server answering every request the
 * app makes (see the notes' endpoints.md), over an in-memory store loaded from stubs/seed.json. Test code only.
 */
package com.dorratro.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.conscrypt.Conscrypt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The server and its test API. HTTP on port 80 and HTTPS on 443 of -Dbackend.address (default 127.0.0.1);
 * every host name of the app reaches it (stubs/hosts) and shares one store.
 * Robolectric loads this class once per sandbox class loader, so the one server of the JVM and its shared
 * state live in System properties (JDK types only), reached from every loader.
 */
public final class Backend {
    private static final String KEY = "com.dorratro.backend.";

    /** Billing: payment/payment/index answers unpaid unless a test sets this. Nothing in stubs/ or the app sets it. */
    public static final AtomicBoolean billingPaid = shared("paid", AtomicBoolean::new);
    /** Every request, as "METHOD url body=..." (newest last); cleared by reset(). */
    public static final List<String> requests = shared("requests", CopyOnWriteArrayList::new);
    /** Messages that a real backend would send out (SMS codes, mails), newest last; cleared by reset(). */
    public static final List<String> outbox = shared("outbox", CopyOnWriteArrayList::new);
    /** Routes (as "user/reg") that answer 500, as a failing server does, while a test lists them; cleared by reset(). */
    public static final List<String> failing = shared("failing", CopyOnWriteArrayList::new);

    static Store db;
    private static final Map<String, Handler> ROUTES = new HashMap<>();

    interface Handler {
        JSONObject handle(Req q) throws Exception;
    }

    /** Starts the server once per JVM (later calls, from any class loader, do nothing). */
    public static void start() {
        Properties p = System.getProperties();
        synchronized (p) {
            if (p.get(KEY + "reset") != null) return;
            try {
                db = new Store(seedFile());
                Catalog.routes(ROUTES);
                Shop.routes(ROUTES);
                Orders.routes(ROUTES);
                Account.routes(ROUTES);
                Rewards.routes(ROUTES);
                String address = System.getProperty("backend.address", "127.0.0.1");
                InetAddress ip = InetAddress.getByName(address);
                HttpServer http = HttpServer.create(new InetSocketAddress(ip, 80), 0);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(serverTls()));
                http.createContext("/", Backend::exchange);
                https.createContext("/", Backend::exchange);
                http.start();
                https.start();
                System.out.println("[backend] listening on " + address + ":80 and :443");
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in failed to start", e);
            }
            Runnable reset = () -> {
                synchronized (Backend.class) {
                    db = new Store(seedFile());
                }
                requests.clear();
                outbox.clear();
                failing.clear();
            };
            p.put(KEY + "reset", reset);
            p.put(KEY + "endSessions", (Runnable) () -> {
                synchronized (Backend.class) {
                    db.rows("sessions").clear();
                }
            });
        }
    }

    /** Back to the seed data; clears the request log and the outbox. */
    public static void reset() {
        start();
        ((Runnable) System.getProperties().get(KEY + "reset")).run();
    }

    /** Ends every session, as a server does when they expire: calls that carry one answer "登录已过期，请重新登录". */
    public static void endSessions() {
        start();
        ((Runnable) System.getProperties().get(KEY + "endSessions")).run();
    }

    /** The code of the last SMS sent (user/homepage/sendCode), or null. */
    public static String lastSmsCode() {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i).startsWith("SMS ")) return outbox.get(i).substring(outbox.get(i).lastIndexOf(' ') + 1);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T shared(String name, Supplier<T> make) {
        Properties p = System.getProperties();
        synchronized (p) {
            Object o = p.get(KEY + name);
            if (o == null) p.put(KEY + name, o = make.get());
            return (T) o;
        }
    }

    private static File seedFile() {
        return new File(System.getProperty("backend.seed", "stubs/seed.json"));
    }

    /** The PKCS12 key store made by keytool at build time (also the JVM's trust store); Conscrypt where present (see GUIDE: TLS trap). */
    private static SSLContext serverTls() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore", "target/tls/test-tls.p12");
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(path))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = Conscrypt.isAvailable()
                ? SSLContext.getInstance("TLS", Conscrypt.newProvider())
                : SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---------------------------------------------------------------- requests

    /** One request: form (or multipart) parameters, uploaded files, the session user if the triple is valid. */
    static final class Req {
        final String path;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        Req(String path) {
            this.path = path;
        }

        String p(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? "" : v.get(0);
        }

        List<String> all(String name) {
            List<String> v = params.get(name);
            return v == null ? new ArrayList<>() : v;
        }

        int num(String name, int dflt) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (NumberFormatException e) {
                return dflt;
            }
        }

        /** The signed-in user (user_id + token + timestamp of a session; goods_info sends no timestamp), or null (guest or stale session). */
        JSONObject user() {
            for (JSONObject s : db.rows("sessions")) {
                if (s.optString("user_id").equals(p("user_id")) && s.optString("token").equals(p("token"))
                        && (!params.containsKey("timestamp") || s.optString("timestamp").equals(p("timestamp"))) && !p("token").isEmpty()) {
                    return db.find("users", "user_id", p("user_id"));
                }
            }
            return null;
        }

        JSONObject need() {
            JSONObject u = user();
            if (u == null) throw new Fail("100", p("user_id").isEmpty() ? "请先登录" : "登录已过期，请重新登录");
            return u;
        }
    }

    /** A refusal: the envelope {error: code, message}. */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message, null, false, false);
            this.code = code;
        }
    }

    static Fail fail(String message) {
        return new Fail("1", message);
    }

    private static void exchange(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            boolean multipart = type.startsWith("multipart/");
            String scheme = ex instanceof HttpsExchange ? "https" : "http";
            String text = multipart ? "<multipart " + body.length + " bytes>" : new String(body, StandardCharsets.UTF_8);
            requests.add(ex.getRequestMethod() + " " + scheme + "://" + ex.getRequestHeaders().getFirst("Host")
                    + ex.getRequestURI() + (text.isEmpty() ? "" : " body=" + text));
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/") || path.startsWith("/uploads/")) {
                byte[] img = image(path);
                send(ex, img == null ? 404 : 200, path.endsWith(".jpg") ? "image/jpeg" : "image/png",
                        img == null ? new byte[0] : img);
                return;
            }
            if (path.endsWith(".html")) {
                String html = db.settings.optJSONObject("pages").optString(path.substring(path.lastIndexOf('/') + 1), null);
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                        (html == null ? "<h1>404</h1>" : html).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String route = path.replaceAll("^/+|/+$", "");
            Handler h = ROUTES.get(route);
            if (failing.contains(route)) {
                send(ex, 500, "text/plain", "failing".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (h == null) {
                send(ex, 404, "application/json; charset=utf-8", "{\"error\":\"404\",\"message\":\"无此接口\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req q = new Req(route);
            if (ex.getRequestURI().getRawQuery() != null) form(ex.getRequestURI().getRawQuery(), q);
            if (multipart) multipart(body, type, q);
            else form(new String(body, StandardCharsets.UTF_8), q);
            JSONObject out;
            synchronized (Backend.class) {
                try {
                    out = h.handle(q);
                } catch (Fail f) {
                    out = o("error", f.code, "message", f.getMessage(), "data", new JSONObject());
                }
            }
            send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** /uploads/ID.jpg from the store; /images/.../NAME.ext from the app's own PNGs (src/main/res) by NAME. */
    private static byte[] image(String path) throws IOException {
        String file = path.substring(path.lastIndexOf('/') + 1);
        String name = file.contains(".") ? file.substring(0, file.lastIndexOf('.')) : file;
        if (path.startsWith("/uploads/")) {
            synchronized (Backend.class) {
                JSONObject up = db.find("uploads", "upload_id", name);
                return up == null ? null : (byte[]) up.opt("bytes");
            }
        }
        File[] dirs = new File("src/main/res").listFiles((d, n) -> n.startsWith("mipmap") || n.startsWith("drawable"));
        for (String n : new String[] {name, "ic_launcher"}) {                 // unknown names: the launcher icon
            for (File dir : dirs == null ? new File[0] : dirs) {
                File png = new File(dir, n + ".png");
                if (png.isFile()) return Files.readAllBytes(png.toPath());
            }
        }
        return null;
    }

    private static void form(String body, Req q) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            q.params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    /** multipart/form-data: every part's bytes go to files, the parts without a filename also to params. */
    private static void multipart(byte[] body, String type, Req q) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2;                                   // the CRLF before the delimiter
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            String name = m.find() ? m.group(1) : "";
            q.files.put(name, content);                           // a binary part may come without a filename
            if (!head.contains("filename=")) q.params.computeIfAbsent(name, x -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers for the handlers

    static JSONObject ok(Object data) {
        return ok("成功", data);
    }

    static JSONObject ok(String message, Object data) {
        return o("error", "0", "message", message, "data", data);
    }

    /** A list answer: "暂无相关数据" when the page is empty (the app toasts it), data always the array. */
    static JSONObject list(Collection<JSONObject> items) {
        return ok(items.isEmpty() ? "暂无相关数据" : "成功", new JSONArray(items));
    }

    /** A JSON object from key, value pairs. */
    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) set(j, (String) kv[i], kv[i + 1]);
        return j;
    }

    /** JSONObject.put without Android's checked JSONException (the values here are never NaN). */
    static JSONObject set(JSONObject j, String key, Object value) {
        try {
            return j.put(key, value);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Page {@code page} (counted from {@code first}) of {@code size} items. */
    static <T> List<T> page(List<T> all, int page, int first, int size) {
        int from = Math.max(0, (page - first) * size);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v + 1e-9);
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    static String today() {
        return now().substring(0, 10);
    }

    static boolean has(JSONArray a, String value) {
        for (int i = 0; a != null && i < a.length(); i++) if (a.optString(i).equals(value)) return true;
        return false;
    }
}
