/*
 * Stands in for the app's backend (the PHP API under http://<host>/dev/index.php?s=/Api/..., not available).
 * A plain JDK com.sun.net.httpserver program: it reads the request parameters the way the app sends them
 * (query and body merged, repeated "k[]" keys as arrays, multipart for the header upload), routes on the "s"
 * value case-insensitively (a trailing "/" or ".html" ignored, "sign" ignored), runs the endpoint against the
 * in-memory State seeded from seed.json, and answers {"code":10000,"msg":"","total":N,"data":...} with every
 * scalar inside data as a JSON string. Uploaded files are served back by GET under /dev/Uploads/.
 * The JDK server refuses a request line that is not a legal URI, so the HTTP client has to %-escape what the
 * app leaves raw in its query (non-ASCII as UTF-8, spaces, "|", quotes); the escapes are decoded here.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import server.State.Rec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every change lives only in memory: each start() reloads the seed, so a restart drops whatever
 * requests wrote. The server listens on the loopback interface alone, so only callers on the same
 * machine reach it, unlike the remote host the app normally calls.
 */
public class BackendServer {

    static final int OK = 10000;
    static final int ERR = 10001;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Routes whose data is a list: they always answer a list and a total, failures included. */
    static final Set<String> LIST_ROUTES = new HashSet<String>(Arrays.asList(
            "api/index/myfriends", "api/index/blacklist", "api/index/searchuserbymysql", "api/index/searchuser",
            "api/index/maillist", "api/index/chowhound", "api/index/label", "api/index/mylabel",
            "api/aboutdinner/userabout", "api/aboutdinner/bossabout", "api/index/comment",
            "api/aboutdinner/baominglist", "api/restaurant/search", "api/restaurant/lists", "api/index/area",
            "api/restaurant/collection", "api/restaurant/recipetype", "api/restaurant/recipe",
            "api/discount/discount", "api/discount/mydiscount", "api/discount/getrestaurantbydiscountid",
            "api/order/lists", "api/index/pricture"));

    private static HttpServer server;
    private static State state;

    /** Stops any running instance and starts a fresh one; returns the base URL http://127.0.0.1:PORT/dev. */
    public static synchronized String start(int port) {
        stop();
        try {
            state = State.load();
            DinnerApi.syncChatGroups(state);
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    serve(ex);
                }
            });
            server.start();
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/dev";
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in cannot start on port " + port, e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The last verification code sent to a phone (or e-mail address), or null. */
    public static String smsCode(String phone) {
        State s = state;
        if (s == null) {
            return null;
        }
        synchronized (s) {
            return s.lastCodes.get(phone);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        System.out.println(start(port));
    }

    // ------------------------------------------------------------------ HTTP

    static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            State st = state;
            if (path.endsWith("/index.php")) {
                Req r = readRequest(ex);
                String route = route(r.p("s"));
                if (route.startsWith("share/")) {
                    String html;
                    synchronized (st) {
                        html = ShopApi.share(route, r, st);
                    }
                    send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Result res = call(route, r, st);
                if (res.raw != null) {
                    send(ex, 200, "application/json; charset=utf-8", res.raw.getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", envelope(route, res).getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            int at = path.indexOf("/Uploads/");
            byte[] file = null;
            if (at >= 0) {
                synchronized (st) {
                    file = st.uploads.get(decode(path.substring(at), false));
                }
            }
            if (file == null && at >= 0) {
                // the seed's pictures: one plain placeholder per kind (header, shop, dish, ...)
                String kind = path.substring(at + 9).replaceAll("/.*", "");
                InputStream in = BackendServer.class.getResourceAsStream("uploads/" + kind + ".png");
                if (in != null) {
                    file = readAll(in);
                }
            }
            if (file != null) {
                send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", file);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "404 Not Found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static Result call(String route, Req r, State st) {
        try {
            synchronized (st) {
                st.touch(r);
                Result res = UserApi.call(route, r, st);
                if (res == null) {
                    res = DinnerApi.call(route, r, st);
                    if (res != null) {
                        DinnerApi.syncChatGroups(st);
                    }
                }
                if (res == null) {
                    res = ShopApi.call(route, r, st);
                }
                if (res == null) {
                    throw new Fail(40400, "接口不存在: " + route);
                }
                return res;
            }
        } catch (Fail f) {
            Result res = new Result();
            res.code = f.code;
            res.msg = f.getMessage();
            res.data = LIST_ROUTES.contains(route) ? new ArrayList<>() : new Rec();
            res.total = LIST_ROUTES.contains(route) ? 0 : -1;
            return res;
        }
    }

    static String envelope(String route, Result res) {
        Rec out = new Rec();
        out.put("code", res.code);
        out.put("msg", res.msg == null ? "" : res.msg);
        if (res.total >= 0) {
            out.put("total", res.total);
        }
        out.put("data", strings(res.data));
        return GSON.toJson(out);
    }

    /** Every scalar as a JSON string: integral numbers without ".0", null as "". */
    static Object strings(Object o) {
        if (o instanceof Map) {
            Rec m = new Rec();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                m.put(String.valueOf(e.getKey()), strings(e.getValue()));
            }
            return m;
        }
        if (o instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object v : (List<?>) o) {
                l.add(strings(v));
            }
            return l;
        }
        if (o == null) {
            return "";
        }
        if (o instanceof Double || o instanceof Float) {
            double d = ((Number) o).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d);
        }
        return String.valueOf(o);
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    /** "/Api/User/UserInfo/" -> "api/user/userinfo"; "/Share/Index/Restaurant.html" -> "share/index/restaurant". */
    static String route(String s) {
        String r = s.trim().toLowerCase();
        boolean changed = true;
        while (changed) {
            changed = false;
            if (r.endsWith("/")) {
                r = r.substring(0, r.length() - 1);
                changed = true;
            }
            if (r.endsWith(".html")) {
                r = r.substring(0, r.length() - 5);
                changed = true;
            }
        }
        while (r.startsWith("/")) {
            r = r.substring(1);
        }
        return r;
    }

    // ------------------------------------------------------------------ parameters

    static Req readRequest(HttpExchange ex) throws IOException {
        Req r = new Req();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.host = host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort();
        addPairs(r, ex.getRequestURI().getRawQuery(), false);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            readMultipart(r, body, type);
        } else if (body.length > 0) {
            addPairs(r, new String(body, StandardCharsets.ISO_8859_1), true);
        }
        return r;
    }

    /** k=v&k=v with stray "&" and raw or %-escaped UTF-8; a value may hold "=". */
    static void addPairs(Req r, String s, boolean form) {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq), form);
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1), form);
            r.add(k, v);
        }
    }

    /**
     * Decodes %XX bytes as UTF-8 (other chars below 256 taken as bytes). "+" is a space only in form data: the
     * app puts its query values in raw, so a "+" there is a plus.
     */
    static String decode(String s, boolean form) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else if (c == '+' && form) {
                out.write(' ');
            } else if (c < 256) {
                out.write(c);
            } else {
                int cp = s.codePointAt(i);
                byte[] b = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
                i += Character.charCount(cp) - 1;
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static int hex(char c) {
        return Character.digit(c, 16);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static void readMultipart(Req r, byte[] body, String type) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = type.substring(b + 9).split(";")[0].trim();
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int dataEnd = next - 2; // CRLF before the next boundary
                byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
                String name = attr(head, "name");
                if (name != null) {
                    if (attr(head, "filename") != null) {
                        r.files.put(name, data);
                    } else {
                        r.add(name, new String(data, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    static String attr(String head, String key) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ request, result, failure

    /** The merged query and body parameters of one request. */
    static class Req {
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        String host;

        void add(String k, String v) {
            List<String> l = params.get(k);
            if (l == null) {
                l = new ArrayList<>();
                params.put(k, l);
            }
            l.add(v);
        }

        /** The first non-empty value of the first key present (also as "key[]"), or "". */
        String p(String... keys) {
            for (String k : keys) {
                for (String v : all(k)) {
                    if (!v.isEmpty()) {
                        return v;
                    }
                }
            }
            return "";
        }

        /** p() that fails with msg when empty. */
        String need(String msg, String... keys) {
            String v = p(keys);
            if (v.isEmpty()) {
                throw new Fail(ERR, msg);
            }
            return v;
        }

        /** All non-empty values of the keys, each also read as "key[]". */
        List<String> all(String... keys) {
            List<String> out = new ArrayList<>();
            for (String k : keys) {
                for (String name : new String[] {k, k + "[]"}) {
                    List<String> l = params.get(name);
                    if (l != null) {
                        for (String v : l) {
                            if (!v.isEmpty()) {
                                out.add(v);
                            }
                        }
                    }
                }
            }
            return out;
        }

        int page() {
            int p = State.toInt(p("page"));
            return p < 1 ? 1 : p;
        }

        /** pagesize or pageSize; 0 means everything. */
        int pageSize() {
            int n = State.toInt(p("pagesize", "pageSize", "page_size"));
            return n < 0 ? 0 : n;
        }

        /** The requester: userid (added to every request) or else uid. */
        String viewer() {
            return p("userid", "uid");
        }

        /** The requester's position {lat, lng} from lat/lng or latitude/longitude, or null when unknown ("0"). */
        double[] loc() {
            double lat = State.toDouble(p("lat", "latitude"));
            double lng = State.toDouble(p("lng", "longitude"));
            if (lat == 0 || lng == 0) {
                return null;
            }
            return new double[] {lat, lng};
        }

        String base() {
            return "http://" + host + "/dev";
        }
    }

    static class Result {
        int code = OK;
        String msg = "";
        Object data;
        int total = -1;
        String raw;

        static Result ok(Object data) {
            Result r = new Result();
            r.data = data;
            return r;
        }

        static Result ok(Object data, String msg) {
            Result r = ok(data);
            r.msg = msg;
            return r;
        }

        static Result raw(String body) {
            Result r = new Result();
            r.raw = body;
            return r;
        }

        /** One page (1-based) of the rows, total = all rows; no page size gives every row. */
        static Result page(Req req, List<? extends Object> rows) {
            int size = req.pageSize();
            int from = size == 0 ? 0 : Math.min(rows.size(), (req.page() - 1) * size);
            int to = size == 0 ? rows.size() : Math.min(rows.size(), from + size);
            Result r = ok(new ArrayList<Object>(rows.subList(from, to)));
            r.total = rows.size();
            return r;
        }
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
