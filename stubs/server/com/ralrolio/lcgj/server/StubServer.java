// Part of the server stand-in: the HTTP core (params, uploads, dispatch, JSON and page replies).
package com.ralrolio.lcgj.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The app's backend in one process: each endpoint class registers its paths here. */
public class StubServer {

    public interface Endpoint {
        Object serve(Req r) throws Exception;
    }

    /** One request: path without the leading slash, query and body params merged, uploaded files. */
    public static class Req {
        public String method, path, base;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, Upload> files = new LinkedHashMap<>();

        public String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }
    }

    public static class Upload {
        public final String fileName, type;
        public final byte[] data;

        Upload(String fileName, String type, byte[] data) {
            this.fileName = fileName;
            this.type = type;
            this.data = data;
        }
    }

    /** A reply that is not JSON: a page, a file or a redirect. */
    public static class Raw {
        final int status;
        final String type, location;
        final byte[] body;

        Raw(int status, String type, byte[] body, String location) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.location = location;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Store store;
    private final AtomicInteger open = new AtomicInteger();
    private volatile long lastAnswer;

    public static StubServer start(int port) throws IOException {
        return start(port, Store.load());
    }

    public static StubServer start(int port, Store store) throws IOException {
        return new StubServer(port, store);
    }

    private StubServer(int port, Store store) throws IOException {
        this.store = store;
        AccountEndpoints.register(this);
        CardEndpoints.register(this);
        MileageEndpoints.register(this);
        ClaimEndpoints.register(this);
        PersonalEndpoints.register(this);
        UiEndpoints.register(this);
        UiOfferEndpoints.register(this);
        ReleaseEndpoints.register(this);
        on("captcha/*", r -> image(store.captchaCode(name(r.path))));
        on("upload/*", r -> {
            Upload u = store.uploads.get(name(r.path));
            return u == null ? notFound() : new Raw(200, u.type, u.data, null);
        });
        on("s/*", r -> {
            String url = store.shortLinks.get(name(r.path));
            return url == null ? notFound() : new Raw(302, "text/plain", new byte[0], url);
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public String lastCode(String mobile) {
        return store.lastCode(mobile);
    }

    public Store getStore() {
        return store;
    }

    /** Registers a path such as "account/001.lcgj"; "upload/*" matches every name under upload/. */
    void on(String path, Endpoint e) {
        routes.put(path, e);
    }

    Store store() {
        return store;
    }

    /** True when no request is being answered and none was answered in the last given milliseconds. */
    public boolean quiet(long millis) {
        return open.get() == 0 && System.currentTimeMillis() - lastAnswer >= millis;
    }

    private void handle(HttpExchange ex) throws IOException {
        open.incrementAndGet();
        try {
            answer(ex);
        } finally {
            lastAnswer = System.currentTimeMillis();
            open.decrementAndGet();
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        Object out;
        try {
            Req r = parse(ex);
            System.out.println("[server] " + r.method + " /" + r.path + " " + r.params.keySet());
            Endpoint e = routes.get(r.path);
            int slash = r.path.indexOf('/');
            if (e == null && slash > 0) {
                e = routes.get(r.path.substring(0, slash + 1) + "*");
            }
            for (Map.Entry<String, Endpoint> g : routes.entrySet()) {
                // patterns such as "auth-*" or "*/loot/*/*/*": * stands for one path segment or part of it
                if (e == null && r.path.matches(g.getKey().replace(".", "\\.").replace("*", "[^/]*"))) {
                    e = g.getValue();
                }
            }
            if (e == null) {
                out = notFound();
            } else {
                synchronized (store) {
                    out = e.serve(r);
                }
            }
        } catch (Exception x) {
            x.printStackTrace();
            out = new Raw(500, "application/json;charset=UTF-8",
                    JSON.toJSONString(result("0", "服务器错误")).getBytes(StandardCharsets.UTF_8), null);
        }
        Raw raw = out instanceof Raw ? (Raw) out
                : new Raw(200, "application/json;charset=UTF-8", JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8), null);
        ex.getResponseHeaders().set("Content-Type", raw.type);
        if (raw.location != null) {
            ex.getResponseHeaders().set("Location", raw.location);
        }
        ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(raw.body);
        }
        ex.close();
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        r.base = getUrl();
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.toLowerCase().startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (m.find()) {
                parseMultipart(body, m.group(1), r);
            }
        } else if (type.contains("json")) {
            JSONObject o = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            if (o != null) {
                for (String k : o.keySet()) {
                    r.params.put(k, o.getString(k));
                }
            }
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static void parseForm(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!k.isEmpty()) {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = headerAttr(head, "name");
            String file = headerAttr(head, "filename");
            Matcher ct = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
            if (name != null && file != null) {
                r.files.put(name, new Upload(file, ct.find() ? ct.group(1).trim() : "application/octet-stream", data));
            } else if (name != null) {
                r.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerAttr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String name(String path) {
        return path.substring(path.indexOf('/') + 1).replaceFirst("\\.png$", "");
    }

    // ---- replies ----

    static JSONObject result(String code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("resultCode", code);
        o.put("resultMsg", msg);
        return o;
    }

    static JSONObject ok(String msg) {
        return result("1", msg);
    }

    static Raw notFound() {
        return new Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
    }

    /** A small HTML page; body is already HTML. */
    static Raw page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
                + esc(title) + "</h3>" + body + "</body></html>";
        return new Raw(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8), null);
    }

    static String esc(Object s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The captcha image: its code drawn on a small PNG. */
    private static Object image(String code) throws IOException {
        if (code == null) {
            return notFound();
        }
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(80, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(java.awt.Color.BLACK);
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.BOLD, 20));
        g.drawString(code, 12, 22);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return new Raw(200, "image/png", out.toByteArray(), null);
    }
}
