// Stands in for the shop's server (which can't be had): HTTP, routing, the answer envelope,
// placeholder images and uploads. State lives in memory, seeded from data.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * The shop's server replacement. Every answer is {"code","status","msg","result"}, sent with
 * HTTP 200 so the app reads the code. Start one per test with {@link #start(int)}.
 */
public class ShopServer {

    static final Gson GSON = new Gson();

    private final HttpServer http;
    private final String url;
    private final Map<String, Route> exact = new HashMap<>();
    private final List<Route> prefixed = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 1000;

    final Members members;
    final Catalog catalog;
    final Bag bag;
    final Orders orders;
    final Community community;

    private ShopServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        JsonObject seed = loadSeed();
        catalog = new Catalog(this, seed);
        members = new Members(this, seed);
        bag = new Bag(this);
        orders = new Orders(this, seed);
        community = new Community(this, seed);
        post("/upload", this::upload);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port). */
    public static ShopServer start(int port) {
        try {
            return new ShopServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.url());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:&lt;port&gt;", the value for HttpPath.HOST. */
    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code sent to this mobile (login, register, reset, invitation), or null. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /* ---------- state helpers for the domains ---------- */

    /** Makes and "sends" a new 6-digit code (printed to the log). */
    synchronized String sendSms(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("[stubserver] SMS to " + mobile + ": " + code);
        return code;
    }

    /** Checks and uses up the code last sent to the mobile. */
    void useSms(String mobile, String code) {
        if (code == null || code.isEmpty() || !code.equals(smsCodes.get(mobile))) {
            throw new Fail(400, "验证码错误或已失效");
        }
        smsCodes.remove(mobile);
    }

    int newId() {
        return ++nextId;
    }

    String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    /** URL of a placeholder image on this server. */
    String img(String name) {
        return url + "/img/" + name + ".png";
    }

    private JsonObject loadSeed() throws IOException {
        try (InputStream in = ShopServer.class.getClassLoader().getResourceAsStream("data.json")) {
            if (in == null) throw new IOException("data.json not on the class path");
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return JsonParser.parseString(text.replace("{HOST}", url)).getAsJsonObject();
        }
    }

    /* ---------- routing ---------- */

    interface Handler {
        Object handle(Req r);
    }

    private static final class Route {
        final String method;
        final String path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    void get(String path, Handler h) {
        exact.put(path, new Route("GET", path, h));
    }

    void post(String path, Handler h) {
        exact.put(path, new Route("POST", path, h));
    }

    /** A GET path ending in ids; the handler reads them from Req.rest. */
    void getPrefix(String prefix, Handler h) {
        prefixed.add(new Route("GET", prefix, h));
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/img/")) {
                sendBytes(ex, "image/png", image(path.substring(5)));
                return;
            }
            if (path.startsWith("/app/") && path.endsWith(".apk")) {
                // the new version's download: a placeholder file
                sendBytes(ex, "application/vnd.android.package-archive",
                        ("placeholder " + path.substring(5)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("/file/")) {
                byte[] data;
                synchronized (this) {
                    data = uploads.get(path);
                }
                if (data == null) ex.sendResponseHeaders(404, -1);
                else sendBytes(ex, "application/octet-stream", data);
                return;
            }
            sendJson(ex, answer(ex, path));
        } finally {
            ex.close();
        }
    }

    private synchronized JsonObject answer(HttpExchange ex, String path) throws IOException {
        Route route = exact.get(path);
        String rest = "";
        if (route == null) {
            for (Route r : prefixed) {
                if (path.startsWith(r.path) && path.length() > r.path.length()) {
                    route = r;
                    rest = path.substring(r.path.length());
                }
            }
        }
        if (route == null) return envelope(404, "error", "接口不存在", JsonNull.INSTANCE);
        if (!route.method.equals(ex.getRequestMethod())) {
            return envelope(405, "error", "请求方式错误", JsonNull.INSTANCE);
        }
        try {
            Object out = route.handler.handle(new Req(this, ex, rest));
            if (out instanceof Reply) {
                Reply reply = (Reply) out;
                return envelope(200, reply.status, reply.msg, reply.result);
            }
            return envelope(200, "success", "成功", out == null ? JsonNull.INSTANCE : (JsonElement) out);
        } catch (Fail f) {
            return envelope(f.code, f.status, f.getMessage(), JsonNull.INSTANCE);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return envelope(500, "error", "服务器错误，请稍后再试", JsonNull.INSTANCE);
        }
    }

    private static JsonObject envelope(int code, String status, String msg, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        o.add("result", result);
        return o;
    }

    private static void sendJson(HttpExchange ex, JsonObject body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static void sendBytes(HttpExchange ex, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /* ---------- images and uploads ---------- */

    /** A 200×200 PNG of one colour, picked from the name. */
    private synchronized byte[] image(String file) throws IOException {
        byte[] data = images.get(file);
        if (data == null) {
            int rgb = Color.HSBtoRGB((file.hashCode() & 0xffff) / 65536f, 0.35f, 0.9f);
            BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 200; y++) {
                for (int x = 0; x < 200; x++) img.setRGB(x, y, rgb);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            data = out.toByteArray();
            images.put(file, data);
        }
        return data;
    }

    /** POST /upload: multipart parts named "file"; result: their URLs in order. */
    private Object upload(Req r) {
        JsonArray urls = new JsonArray();
        for (Map.Entry<String, byte[]> part : r.files().entrySet()) {
            String path = "/file/" + newId() + "-" + part.getKey().replaceAll("[^A-Za-z0-9._-]", "_");
            uploads.put(path, part.getValue());
            urls.add(url + path);
        }
        return urls;
    }

    /* ---------- request, reply, failure ---------- */

    /** One request: query parameters, JSON body, token and the path's id part (rest). */
    static final class Req {
        final ShopServer shop;
        final String rest;
        final String token;
        final Map<String, String> query = new LinkedHashMap<>();
        final JsonElement body;
        private final String contentType;
        private final byte[] raw;

        Req(ShopServer shop, HttpExchange ex, String rest) throws IOException {
            this.shop = shop;
            this.rest = rest;
            String t = ex.getRequestHeaders().getFirst("token");
            this.token = t == null ? "" : t;
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
            raw = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            contentType = ct == null ? "" : ct;
            JsonElement b = JsonNull.INSTANCE;
            if (raw.length > 0 && !contentType.startsWith("multipart/")) {
                try {
                    b = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
                } catch (RuntimeException e) {
                    throw new Fail(400, "请求数据格式错误");
                }
            }
            body = b;
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        /** A parameter from the query or the JSON body as text ("" when absent). */
        String str(String key) {
            if (query.containsKey(key)) return query.get(key);
            if (body.isJsonObject()) {
                JsonElement e = body.getAsJsonObject().get(key);
                if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return "";
        }

        int num(String key, int def) {
            try {
                return Integer.parseInt(str(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        boolean bool(String key) {
            return "true".equals(str(key));
        }

        JsonElement el(String key) {
            JsonElement e = body.isJsonObject() ? body.getAsJsonObject().get(key) : null;
            return e == null ? JsonNull.INSTANCE : e;
        }

        JsonArray array() {
            if (!body.isJsonArray()) throw new Fail(400, "请求数据格式错误");
            return body.getAsJsonArray();
        }

        int page() {
            return Math.max(1, num("pageNumber", 1));
        }

        int pageSize(int def) {
            int size = num("pageSize", def);
            return size > 0 ? size : def;
        }

        /** The signed-in member; 401 when signed out, "revoke" when the token is no longer valid. */
        Members.Member member() {
            if (token.isEmpty()) throw new Fail(401, "请先登录");
            Members.Member m = shop.members.byToken(token);
            if (m == null) throw Fail.revoke();
            return m;
        }

        /** The signed-in member, or null (a stale token counts as signed out). */
        Members.Member viewer() {
            Members.Member m = token.isEmpty() ? null : shop.members.byToken(token);
            if (m == null && !str("userId").isEmpty()) m = shop.members.byId(str("userId"));
            return m;
        }

        /** Multipart file parts (filename → bytes), in order. */
        Map<String, byte[]> files() {
            Map<String, byte[]> files = new LinkedHashMap<>();
            int b = contentType.indexOf("boundary=");
            if (b < 0) return files;
            String boundary = contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(raw, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                int next = indexOf(raw, delim, start);
                if (next < 0) break;
                String part = new String(raw, start, next - start, StandardCharsets.ISO_8859_1);
                int head = part.indexOf("\r\n\r\n");
                if (head > 0) {
                    String headers = part.substring(0, head);
                    String name = attr(headers, "name");
                    String file = attr(headers, "filename");
                    if ("file".equals(name)) {
                        int from = start + head + 4;
                        int to = next - 2; // drops the CRLF before the delimiter
                        byte[] data = new byte[Math.max(0, to - from)];
                        System.arraycopy(raw, from, data, 0, data.length);
                        String key = file == null || file.isEmpty() ? "upload" : file;
                        while (files.containsKey(key)) key = "1" + key;
                        files.put(key, data);
                    }
                }
                pos = next;
            }
            return files;
        }

        private static String attr(String headers, String name) {
            int i = headers.indexOf(" " + name + "=\"");
            if (i < 0) i = headers.indexOf(";" + name + "=\"");
            if (i < 0) return null;
            int from = i + name.length() + 3;
            return headers.substring(from, headers.indexOf('"', from));
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }

    /** A success with its own status ("true"/"false") or msg. */
    static final class Reply {
        final String status;
        final String msg;
        final JsonElement result;

        Reply(String status, String msg, JsonElement result) {
            this.status = status;
            this.msg = msg;
            this.result = result == null ? JsonNull.INSTANCE : result;
        }

        static Reply ok(String msg) {
            return new Reply("success", msg, null);
        }

        static Reply ok(String msg, JsonElement result) {
            return new Reply("success", msg, result);
        }
    }

    /** A failure: a non-200 code and the Chinese msg the app shows. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final String status;

        Fail(int code, String msg) {
            this(code, "error", msg);
        }

        Fail(int code, String status, String msg) {
            super(msg);
            this.code = code;
            this.status = status;
        }

        static Fail revoke() {
            return new Fail(401, "revoke", "登录已失效，请重新登录");
        }

        static Fail notFound(String what) {
            return new Fail(404, what + "不存在");
        }
    }

    /* ---------- JSON helpers ---------- */

    /** {"k1": v1, "k2": v2, ...}; values go through Gson (null values are left out). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v != null) o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    static JsonElement tree(Object o) {
        return GSON.toJsonTree(o);
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    static String money(float v) {
        return String.format("%.2f", v);
    }

    /** Items of one page (page from 1). */
    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }
}
