/*
 * Stands in for the app's backend (not available): the backend's data, held in memory and seeded at start
 * from seed.json (users, labels, areas, restaurants with dish types and dishes, discounts and claims,
 * dinners with members and comments, orders, index pictures). Records are plain maps of strings and lists,
 * so they read like the JSON the app receives; the row shapes the app parses are built here.
 */
package server;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class State {

    /** One record: a map of strings and lists, read like the JSON the app receives. */
    static class Rec extends LinkedHashMap<String, Object> {
        Rec() {
        }

        Rec(Map<String, Object> m) {
            super(m);
        }
    }

    List<Rec> users, labels, areas, restaurants, recipeTypes, recipes, discounts, claims,
            dinners, orders, pictures;
    final List<Rec> feedback = new ArrayList<>();
    final List<Rec> withdrawals = new ArrayList<>();
    final List<Rec> outbox = new ArrayList<>();
    /** "target|type" -> code sent and not yet checked. */
    final Map<String, String> codes = new HashMap<>();
    /** target -> last code sent. */
    final Map<String, String> lastCodes = new HashMap<>();
    /** "target|type" checked by CodeCheck, waiting for register (type 1) or EditPwd (type 2). */
    final Set<String> verified = new HashSet<>();
    final Set<String> dismissed = new HashSet<>();
    /** "/Uploads/..." -> bytes. */
    final Map<String, byte[]> uploads = new HashMap<>();
    final Random random = new Random();
    int uploadSeq;
    int orderSeq;

    @SuppressWarnings("unchecked")
    static State load() {
        InputStream in = BackendServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            throw new IllegalStateException("server/seed.json is not on the classpath");
        }
        Rec seed = (Rec) plain(BackendServer.GSON.fromJson(
                new InputStreamReader(in, StandardCharsets.UTF_8), Map.class));
        State st = new State();
        st.users = rows(seed, "users");
        st.labels = rows(seed, "labels");
        st.areas = rows(seed, "areas");
        st.restaurants = rows(seed, "restaurants");
        st.recipeTypes = rows(seed, "recipe_types");
        st.recipes = rows(seed, "recipes");
        st.discounts = rows(seed, "discounts");
        st.claims = rows(seed, "claims");
        st.dinners = rows(seed, "dinners");
        st.orders = rows(seed, "orders");
        st.pictures = rows(seed, "pictures");
        for (Rec u : st.users) {
            for (String f : ids(u, "friends")) {
                Rec other = st.user(f);
                if (other != null && !ids(other, "friends").contains(s(u, "uid"))) {
                    ids(other, "friends").add(s(u, "uid"));
                }
            }
        }
        for (Rec d : st.discounts) {
            d.put("start_time", String.valueOf(secs(s(d, "start"), false)));
            d.put("end_time", String.valueOf(secs(s(d, "end"), true)));
        }
        for (Rec o : st.orders) {
            ShopApi.price(st, o);
        }
        return st;
    }

    /** Gson's maps and numbers turned into LinkedHashMap, ArrayList and strings. */
    static Object plain(Object o) {
        if (o instanceof Map) {
            Rec m = new Rec();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                m.put(String.valueOf(e.getKey()), plain(e.getValue()));
            }
            return m;
        }
        if (o instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object v : (List<?>) o) {
                l.add(plain(v));
            }
            return l;
        }
        return BackendServer.strings(o);
    }

    @SuppressWarnings("unchecked")
    static List<Rec> rows(Rec m, String k) {
        Object o = m.get(k);
        return o instanceof List ? (List<Rec>) o : new ArrayList<>();
    }

    // ------------------------------------------------------------------ small helpers

    static String s(Rec m, String k) {
        Object o = m == null ? null : m.get(k);
        return o == null ? "" : String.valueOf(o);
    }

    /** A list of ids (strings) held in a record, created when absent. */
    @SuppressWarnings("unchecked")
    static List<String> ids(Rec m, String k) {
        Object o = m.get(k);
        if (!(o instanceof List)) {
            o = new ArrayList<>();
            m.put(k, o);
        }
        return (List<String>) o;
    }

    static Rec row(Object... kv) {
        Rec m = new Rec();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return m;
    }

    static Rec find(List<Rec> rows, String key, String value) {
        for (Rec m : rows) {
            if (s(m, key).equals(value)) {
                return m;
            }
        }
        return null;
    }

    static String nextId(List<Rec> rows, String key) {
        int max = 0;
        for (Rec m : rows) {
            max = Math.max(max, toInt(s(m, key)));
        }
        return String.valueOf(max + 1);
    }

    static int toInt(String v) {
        try {
            return (int) Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static double toDouble(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static String now() {
        return format(new Date(), "yyyy-MM-dd HH:mm");
    }

    static String format(Date d, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        return f.format(d);
    }

    /** "yyyy-MM-dd" -> seconds at the start of that day, or at its end. */
    static long secs(String date, boolean endOfDay) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            return f.parse(date).getTime() / 1000 + (endOfDay ? 86399 : 0);
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Great-circle distance in metres (haversine). */
    static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a[0]))
                * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static double[] locOf(Rec m) {
        double lat = toDouble(s(m, "lat"));
        double lng = toDouble(s(m, "lng"));
        return lat == 0 || lng == 0 ? null : new double[] {lat, lng};
    }

    /** Distance from loc to the record, or -1 when either place is unknown. */
    static double distanceTo(double[] loc, Rec m) {
        double[] there = locOf(m);
        return loc == null || there == null ? -1 : distance(loc, there);
    }

    /** Orders by distance, unknown places last. */
    static int byDistance(double a, double b) {
        if (a < 0 || b < 0) {
            return a < 0 && b < 0 ? 0 : (a < 0 ? 1 : -1);
        }
        return Double.compare(a, b);
    }

    /** n random digits in the radix (10 for codes, 16 for tokens and ids). */
    String random(int n, int radix) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(Character.forDigit(random.nextInt(radix), radix));
        }
        return b.toString();
    }

    // ------------------------------------------------------------------ lookups

    /** Each request tells where its sender is: keep that user's position current. */
    void touch(BackendServer.Req r) {
        Rec u = user(r.p("userid"));
        double[] loc = r.loc();
        if (u != null && loc != null) {
            u.put("lat", String.valueOf(loc[0]));
            u.put("lng", String.valueOf(loc[1]));
        }
    }

    Rec user(String uid) {
        return uid.isEmpty() ? null : find(users, "uid", uid);
    }

    Rec needUser(String uid) {
        Rec u = user(uid);
        if (u == null) {
            throw new BackendServer.Fail(BackendServer.ERR, uid.isEmpty() ? "请先登录" : "用户不存在");
        }
        return u;
    }

    Rec userByAccount(String name) {
        for (Rec u : users) {
            if (s(u, "mobile").equals(name) || (!name.isEmpty() && s(u, "email").equals(name))) {
                return u;
            }
        }
        return null;
    }

    Rec restaurant(String rid) {
        return find(restaurants, "id", rid);
    }

    Rec dinner(String gid) {
        return find(dinners, "id", gid);
    }

    /** A live dinner, or 40000 when it was dismissed. */
    Rec needDinner(String gid) {
        Rec g = dinner(gid);
        if (g == null) {
            if (dismissed.contains(gid)) {
                throw new BackendServer.Fail(40000, "该饭局群主已经解散");
            }
            throw new BackendServer.Fail(BackendServer.ERR, "饭局不存在");
        }
        return g;
    }

    // ------------------------------------------------------------------ row shapes

    List<Rec> labelsOf(Rec u) {
        List<Rec> out = new ArrayList<>();
        for (String id : ids(u, "labels")) {
            Rec l = find(labels, "id", id);
            if (l != null) {
                out.add(row("id", id, "name", s(l, "name"), "type", s(l, "type")));
            }
        }
        return out;
    }

    static String age(Rec u) {
        String b = s(u, "birthday");
        if (b.length() < 10) {
            return "";
        }
        String today = format(new Date(), "yyyy-MM-dd");
        int years = toInt(today.substring(0, 4)) - toInt(b.substring(0, 4));
        if (today.substring(5).compareTo(b.substring(5, 10)) < 0) {
            years--;
        }
        return String.valueOf(Math.max(0, years));
    }

    static boolean isFriend(Rec a, String b) {
        return a != null && ids(a, "friends").contains(b);
    }

    boolean blocked(String a, String b) {
        Rec ua = user(a);
        Rec ub = user(b);
        return (ua != null && ids(ua, "blacklist").contains(b)) || (ub != null && ids(ub, "blacklist").contains(a));
    }

    /** The short user row of friend, blacklist, member and search lists. */
    Rec userRow(Rec u, String viewer) {
        return row("uid", s(u, "uid"), "nickname", s(u, "nickname"), "name", s(u, "nickname"),
                "header", s(u, "header"), "phone", s(u, "mobile"), "mobile", s(u, "mobile"), "sex", s(u, "sex"),
                "age", age(u), "info", s(u, "info"), "is_friends", isFriend(user(viewer), s(u, "uid")) ? "1" : "0");
    }

    /** The full user object (UserBean field names), relative to the viewer at loc. */
    Rec userInfo(Rec u, String viewer, double[] loc) {
        String uid = s(u, "uid");
        Rec m = userRow(u, viewer);
        m.remove("name");
        for (String k : new String[] {"birthday", "email", "weixin", "sina", "qq", "money"}) {
            m.put(k, s(u, k));
        }
        m.put("is_black", blocked(viewer, uid) ? "1" : "0");
        m.put("userabout", String.valueOf(memberOf(uid, "2").size()));
        m.put("bossabout", String.valueOf(memberOf(uid, "1").size()));
        m.put("collection", String.valueOf(ids(u, "collections").size()));
        double d = distanceTo(loc, u);
        m.put("distance", d < 0 ? "未知" : (d < 1000 ? Math.round(d) + "m" : money(d / 1000) + "km"));
        List<Rec> photos = new ArrayList<>();
        for (Rec p : castList(u.get("photos"))) {
            photos.add(new Rec(p));
        }
        m.put("photo", photos);
        m.put("label", labelsOf(u));
        return m;
    }

    @SuppressWarnings("unchecked")
    static List<Rec> castList(Object o) {
        return o instanceof List ? (List<Rec>) o : new ArrayList<>();
    }

    /** Restaurant list row; distance in metres ("0" when unknown). */
    Rec restRow(Rec r, double[] loc) {
        String rid = s(r, "id");
        List<String> flavors = ids(r, "flavor");
        String flavor = join(flavors, " ");
        double d = distanceTo(loc, r);
        Rec m = row("id", rid, "name", s(r, "name"), "details", s(r, "details"),
                "address", s(r, "address"), "city", s(r, "city"), "area", s(r, "area"), "in_area", s(r, "in_area"),
                "in_flavor", flavor, "flavor", flavor, "money", s(r, "money"), "phone", s(r, "phone"),
                "distance", d < 0 ? "0" : String.valueOf(Math.round(d)), "logo", s(r, "logo"),
                "lat", s(r, "lat"), "lng", s(r, "lng"), "latitude", s(r, "lat"), "longitude", s(r, "lng"));
        m.put("is_discount", liveDiscountsOf(rid).isEmpty() ? "0" : "1");
        m.put("is_group", bossDinnersAt(rid).isEmpty() ? "0" : "1");
        m.put("is_online", s(r, "is_online"));
        m.put("is_pay", s(r, "is_pay"));
        m.put("is_reservation", s(r, "is_reservation"));
        m.put("collection_number", String.valueOf(collectors(rid)));
        return m;
    }

    static String join(List<String> l, String sep) {
        StringBuilder b = new StringBuilder();
        for (String v : l) {
            b.append(b.length() > 0 ? sep : "").append(v);
        }
        return b.toString();
    }

    static List<Rec> paths(Rec m, String k) {
        List<Rec> out = new ArrayList<>();
        for (String p : ids(m, k)) {
            out.add(row("path", p));
        }
        return out;
    }

    int collectors(String rid) {
        int n = 0;
        for (Rec u : users) {
            if (ids(u, "collections").contains(rid)) {
                n++;
            }
        }
        return n;
    }

    List<Rec> bossDinnersAt(String rid) {
        List<Rec> out = new ArrayList<>();
        for (Rec g : dinners) {
            if ("1".equals(s(g, "kind")) && s(g, "rid").equals(rid)) {
                out.add(g);
            }
        }
        return out;
    }

    /** Dinners of a kind ("1" boss dinners, "2" groups, "" both) that uid belongs to, newest first. */
    List<Rec> memberOf(String uid, String kind) {
        List<Rec> out = new ArrayList<>();
        for (int i = dinners.size() - 1; i >= 0; i--) {
            Rec g = dinners.get(i);
            if ((kind.isEmpty() || kind.equals(s(g, "kind"))) && member(g, uid) != null) {
                out.add(g);
            }
        }
        return out;
    }

    static Rec member(Rec g, String uid) {
        return find(castList(g.get("members")), "uid", uid);
    }

    /** The dinner / group fields every dinner list reads. */
    Rec dinnerRow(Rec g) {
        Rec m = row("id", s(g, "id"), "uid", s(g, "uid"), "type", s(g, "kind"), "rid", s(g, "rid"),
                "city", s(g, "city"), "name", s(g, "name"), "photo", s(g, "photo"), "logo", s(g, "photo"),
                "time_area", s(g, "time_area"), "area", s(g, "area"), "subject", s(g, "subject"),
                "details", s(g, "details"), "conditions", s(g, "conditions"), "pv", s(g, "pv"));
        m.put("comment", String.valueOf(castList(g.get("comments")).size()));
        m.put("number", String.valueOf(castList(g.get("members")).size()));
        Rec r = restaurant(s(g, "rid"));
        m.put("r_name", s(r, "name"));
        return m;
    }

    boolean expired(Rec d) {
        return toInt(s(d, "end_time")) < System.currentTimeMillis() / 1000;
    }

    List<Rec> liveDiscountsOf(String rid) {
        List<Rec> out = new ArrayList<>();
        for (Rec d : discounts) {
            if (!expired(d) && rids(d).contains(rid)) {
                out.add(d);
            }
        }
        return out;
    }

    static List<String> rids(Rec d) {
        List<String> out = new ArrayList<>();
        for (String r : s(d, "rid").split(",")) {
            if (!r.trim().isEmpty()) {
                out.add(r.trim());
            }
        }
        return out;
    }

    Rec claimOf(String uid, String discountId) {
        for (Rec c : claims) {
            if (s(c, "uid").equals(uid) && s(c, "discount_id").equals(discountId)) {
                return c;
            }
        }
        return null;
    }

    /** DiscountBean keys; isget relative to uid; a relative url is made absolute under base. */
    Rec discountRow(Rec d, String uid, String base) {
        Rec m = row("id", s(d, "id"), "rid", s(d, "rid"), "type", s(d, "type"), "name", s(d, "name"),
                "logo", s(d, "logo"), "conditions", s(d, "conditions"), "value", s(d, "value"), "use", s(d, "use"),
                "start_time", s(d, "start_time"), "end_time", s(d, "end_time"), "total", s(d, "total"),
                "number", s(d, "number"), "details", s(d, "details"), "photo", paths(d, "photos"),
                "isget", claimOf(uid, s(d, "id")) != null ? "1" : "0");
        String url = s(d, "url");
        m.put("url", url.startsWith("/") ? base + url : url);
        List<String> names = new ArrayList<>();
        for (String rid : rids(d)) {
            names.add(s(restaurant(rid), "name"));
        }
        m.put("r_name", join(names, ","));
        return m;
    }

    /** A coupon the user holds: the discount's keys plus discount_number and status (1 unused, 2 used). */
    Rec claimRow(Rec c, String base) {
        Rec d = find(discounts, "id", s(c, "discount_id"));
        Rec m = discountRow(d, s(c, "uid"), base);
        m.put("discount_id", s(c, "discount_id"));
        m.put("discount_number", s(c, "discount_number"));
        m.put("status", s(c, "status"));
        m.put("expired", expired(d) ? "1" : "0");
        m.put("time", s(c, "time"));
        return m;
    }
}
