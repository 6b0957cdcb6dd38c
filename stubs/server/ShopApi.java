/*
 * Stands in for the app's backend (not available): restaurants (search with city/area/flavour/keyword/
 * distance filters and sorting, details, collections, dish types and dishes; a discount category lists
 * the sender's coupons usable there first), areas, discounts (list,
 * details, claim once per user with a limited stock, my coupons), orders (add with dishes and a coupon,
 * lists by state, details, cancel, pay change), the payment charge (a raw charge object made from the
 * order, for the billing stand-in), index pictures, the download link and the shared H5 pages.
 */
package server;

import server.BackendServer.Fail;
import server.BackendServer.Req;
import server.BackendServer.Result;
import server.State.Rec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static server.State.castList;
import static server.State.find;
import static server.State.ids;
import static server.State.row;
import static server.State.s;
import static server.State.toDouble;
import static server.State.toInt;

class ShopApi {

    static Fail fail(String msg) {
        return new Fail(BackendServer.ERR, msg);
    }

    /** A filter value that means "no filter". */
    static boolean any(String v) {
        return v.isEmpty() || "不限".equals(v) || "全部".equals(v) || "-1".equals(v);
    }

    static Result call(String route, Req r, State st) {
        Rec u;
        Rec rest;
        Rec d;
        Rec o;
        List<Rec> rows = new ArrayList<>();
        switch (route) {
            case "api/restaurant/search":
            case "api/restaurant/lists":
                return Result.page(r, search(r, st));
            case "api/restaurant/details": {
                rest = needRestaurant(st, r.p("rid", "id"));
                Rec m = st.restRow(rest, r.loc());
                m.put("photo", State.paths(rest, "photos"));
                List<Rec> flavors = new ArrayList<>();
                for (String f : ids(rest, "flavor")) {
                    flavors.add(row("name", f));
                }
                m.put("flavor", flavors);
                return Result.ok(m);
            }
            case "api/restaurant/iscollection":
                u = st.user(r.p("uid", "userid"));
                if (u != null && ids(u, "collections").contains(r.p("rid", "id"))) {
                    throw new Fail(30000, "");
                }
                return Result.ok(row("rid", r.p("rid", "id"), "is_collection", "0"));
            case "api/restaurant/collectionadd": {
                u = st.needUser(r.p("uid", "userid"));
                rest = needRestaurant(st, r.p("rid", "id"));
                if (ids(u, "collections").contains(s(rest, "id"))) {
                    throw fail("已经收藏过该餐厅");
                }
                ids(u, "collections").add(s(rest, "id"));
                return Result.ok(row("rid", s(rest, "id"), "collection_number", String.valueOf(st.collectors(s(rest, "id")))),
                        "收藏成功");
            }
            case "api/restaurant/collectiondel": {
                u = st.needUser(r.p("uid", "userid"));
                String rid = r.need("餐厅不存在", "rid", "id");
                if (!ids(u, "collections").remove(rid)) {
                    throw fail("尚未收藏该餐厅");
                }
                return Result.ok(row("rid", rid, "collection_number", String.valueOf(st.collectors(rid))), "已取消收藏");
            }
            case "api/restaurant/collection": {
                u = st.needUser(r.p("uid", "userid"));
                List<String> mine = ids(u, "collections");
                for (int i = mine.size() - 1; i >= 0; i--) {
                    rest = st.restaurant(mine.get(i));
                    if (rest != null) {
                        rows.add(st.restRow(rest, r.loc()));
                    }
                }
                return Result.page(r, rows);
            }
            case "api/restaurant/recipetype":
                rest = needRestaurant(st, r.p("rid", "id"));
                for (Rec t : st.recipeTypes) {
                    if (s(t, "rid").equals(s(rest, "id"))) {
                        rows.add(new Rec(t));
                    }
                }
                return Result.page(r, rows);
            case "api/restaurant/recipe": {
                String rtid = r.need("菜品分类不存在", "rtid", "id");
                Rec type = find(st.recipeTypes, "id", rtid);
                if (type != null && "true".equals(s(type, "select"))) {
                    // The discount category ("select":"true") lists first the sender's coupons usable at that shop.
                    for (int i = st.claims.size() - 1; i >= 0; i--) {
                        Rec c = st.claims.get(i);
                        d = find(st.discounts, "id", s(c, "discount_id"));
                        if (s(c, "uid").equals(r.p("uid", "userid")) && "1".equals(s(c, "status")) && !st.expired(d)
                                && State.rids(d).contains(s(type, "rid"))) {
                            rows.add(st.claimRow(c, r.base()));
                        }
                    }
                }
                for (Rec dish : st.recipes) {
                    if (s(dish, "rtid").equals(rtid)) {
                        rows.add(dishRow(dish));
                    }
                }
                return Result.page(r, rows);
            }
            case "api/index/area": {
                String pid = r.p("id", "pid");
                for (Rec a : st.areas) {
                    if (s(a, "pid").equals(pid.isEmpty() ? "0" : pid)) {
                        rows.add(new Rec(a));
                    }
                }
                return Result.page(r, rows);
            }
            case "api/discount/discount": {
                String uid = r.p("uid", "userid");
                String rid = r.p("rid");
                String city = r.p("city");
                for (int i = st.discounts.size() - 1; i >= 0; i--) {
                    d = st.discounts.get(i);
                    if (!st.expired(d) && (rid.isEmpty() || State.rids(d).contains(rid))
                            && (any(city) || inCity(st, d, city))) {
                        rows.add(st.discountRow(d, uid, r.base()));
                    }
                }
                return Result.page(r, rows);
            }
            case "api/discount/details":
                d = needDiscount(st, r.p("discount_id", "id"));
                return Result.ok(st.discountRow(d, r.p("uid", "userid"), r.base()));
            case "api/discount/receive": {
                u = st.needUser(r.p("uid", "userid"));
                d = needDiscount(st, r.p("discount_id", "id"));
                if (st.expired(d)) {
                    throw fail("优惠券已过期");
                }
                if (st.claimOf(s(u, "uid"), s(d, "id")) != null) {
                    throw fail("你已经领取过该优惠券");
                }
                int total = toInt(s(d, "total"));
                int number = toInt(s(d, "number"));
                if (total > 0 && number <= 0) {
                    throw fail("优惠券已领完");
                }
                d.put("number", String.valueOf(total > 0 ? number - 1 : number + 1));
                int max = 880000;
                for (Rec c : st.claims) {
                    max = Math.max(max, toInt(s(c, "discount_number")));
                }
                Rec c = row("discount_number", String.valueOf(max + 1), "uid", s(u, "uid"),
                        "discount_id", s(d, "id"), "status", "1", "time", State.now());
                st.claims.add(c);
                return Result.ok(st.claimRow(c, r.base()), "领取成功");
            }
            case "api/discount/mydiscount": {
                u = st.needUser(r.p("uid", "userid"));
                String rid = r.p("rid");
                for (int i = st.claims.size() - 1; i >= 0; i--) {
                    Rec c = st.claims.get(i);
                    if (!s(c, "uid").equals(s(u, "uid"))) {
                        continue;
                    }
                    d = find(st.discounts, "id", s(c, "discount_id"));
                    // For one restaurant (the order screen) only the coupons still usable there.
                    if (rid.isEmpty() || ("1".equals(s(c, "status")) && !st.expired(d) && State.rids(d).contains(rid))) {
                        rows.add(st.claimRow(c, r.base()));
                    }
                }
                return Result.page(r, rows);
            }
            case "api/discount/getrestaurantbydiscountid":
                d = needDiscount(st, r.p("discount_id", "id"));
                for (String rid : State.rids(d)) {
                    rest = st.restaurant(rid);
                    if (rest != null) {
                        rows.add(st.restRow(rest, r.loc()));
                    }
                }
                return Result.page(r, rows);
            case "api/order/add":
                return Result.ok(orderRow(st, addOrder(r, st), r.base()), "下单成功");
            case "api/order/lists": {
                u = st.needUser(r.p("uid", "userid"));
                String state = r.p("state", "status");
                for (int i = st.orders.size() - 1; i >= 0; i--) {
                    o = st.orders.get(i);
                    if (s(o, "uid").equals(s(u, "uid")) && !"0".equals(s(o, "state"))
                            && (state.isEmpty() || state.equals(s(o, "state")))) {
                        rows.add(orderRow(st, o, r.base()));
                    }
                }
                return Result.page(r, rows);
            }
            case "api/order/details":
                return Result.ok(orderRow(st, needOrder(r, st), r.base()));
            case "api/order/cancel":
                o = needOrder(r, st);
                if (!"1".equals(s(o, "state"))) {
                    throw fail("只能取消未付款的订单");
                }
                o.put("state", "0");
                o.put("cancel_time", State.now());
                for (String n : ids(o, "discounts")) {
                    Rec c = find(st.claims, "discount_number", n);
                    if (c != null) {
                        c.put("status", "1");
                    }
                }
                return Result.ok(row("order_number", s(o, "order_number"), "state", "0"), "订单已取消");
            case "api/order/orderpaychange": {
                o = needOrder(r, st);
                String to = r.p("state", "status").isEmpty() ? "2" : r.p("state", "status");
                if ("2".equals(to) && "1".equals(s(o, "state"))) {
                    o.put("pay_way", r.p("pay_way", "way", "pay_type", "type"));
                    o.put("pay_time", State.now());
                } else if ("3".equals(to) && "2".equals(s(o, "state"))) {
                    o.put("complete_time", State.now());
                } else {
                    throw fail("订单状态不正确");
                }
                o.put("state", to);
                return Result.ok(orderRow(st, o, r.base()), "订单状态已更新");
            }
            case "api/pay/create_charge":
                return Result.raw(charge(r, st));
            case "api/index/pricture":
                for (Rec p : st.pictures) {
                    rows.add(new Rec(p));
                }
                return Result.page(r, rows);
            case "api/index/down":
                return Result.ok(row("android", r.base() + "/index.php?s=/Share/Index/Down", "version", "1.0"));
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ restaurants

    static Rec needRestaurant(State st, String rid) {
        Rec rest = st.restaurant(rid);
        if (rest == null) {
            throw fail("餐厅不存在");
        }
        return rest;
    }

    static Rec needDiscount(State st, String id) {
        Rec d = find(st.discounts, "id", id);
        if (d == null) {
            throw fail("优惠券不存在");
        }
        return d;
    }

    static boolean inCity(State st, Rec d, String city) {
        for (String rid : State.rids(d)) {
            if (sameCity(s(st.restaurant(rid), "city"), city)) {
                return true;
            }
        }
        return false;
    }

    static boolean sameCity(String a, String b) {
        return !a.isEmpty() && (a.contains(b) || b.contains(a));
    }

    /** Search / Lists: filters on city, area, in_area, in_flavor, is_pay, keyword and distance; sorted by sort. */
    static List<Rec> search(Req r, State st) {
        double[] loc = r.loc();
        String city = r.p("city");
        String area = r.p("area");
        String inArea = r.p("in_area");
        String flavor = r.p("in_flavor", "flavor");
        String keyword = r.p("keyword");
        double max = toDouble(r.p("distance"));
        List<Rec> rows = new ArrayList<>();
        for (Rec rest : st.restaurants) {
            String text = s(rest, "name") + s(rest, "details") + s(rest, "address") + s(rest, "area")
                    + s(rest, "in_area") + ids(rest, "flavor");
            double dist = State.distanceTo(loc, rest);
            if ((any(city) || sameCity(s(rest, "city"), city)) && (any(area) || area.equals(s(rest, "area")))
                    && (any(inArea) || inArea.equals(s(rest, "in_area")))
                    && (any(flavor) || ids(rest, "flavor").contains(flavor))
                    && (!"1".equals(r.p("is_pay")) || "1".equals(s(rest, "is_pay")))
                    && (keyword.isEmpty() || text.contains(keyword))
                    && (max <= 0 || loc == null || (dist >= 0 && dist <= max))) {
                Rec m = st.restRow(rest, loc);
                m.put("_d", dist);
                rows.add(m);
            }
        }
        final String sort = r.p("sort") + " " + r.p("desc");
        final boolean popular = sort.contains("人气") || sort.contains("收藏") || sort.contains("热") || sort.contains("好评");
        final boolean price = sort.contains("价") || sort.contains("人均") || sort.contains("消费");
        final boolean high = sort.contains("高") || sort.contains("desc") || sort.trim().endsWith("1");
        Collections.sort(rows, new Comparator<Rec>() {
            @Override
            public int compare(Rec a, Rec b) {
                int c;
                if (popular) {
                    c = toInt(s(b, "collection_number")) - toInt(s(a, "collection_number"));
                } else if (price) {
                    c = Double.compare(toDouble(s(a, "money")), toDouble(s(b, "money"))) * (high ? -1 : 1);
                } else {
                    c = State.byDistance((Double) a.get("_d"), (Double) b.get("_d"));
                }
                return c != 0 ? c : toInt(s(a, "id")) - toInt(s(b, "id"));
            }
        });
        for (Rec m : rows) {
            m.remove("_d");
        }
        return rows;
    }

    static Rec dishRow(Rec dish) {
        List<Rec> photo = new ArrayList<>();
        if (!s(dish, "photo").isEmpty()) {
            photo.add(row("path", s(dish, "photo")));
        }
        return row("id", s(dish, "id"), "rtid", s(dish, "rtid"), "name", s(dish, "name"), "price", s(dish, "price"),
                "company", s(dish, "company"), "photo", photo);
    }

    // ------------------------------------------------------------------ orders

    static Rec addOrder(Req r, State st) {
        Rec u = st.needUser(r.p("uid", "userid"));
        Rec rest = needRestaurant(st, r.p("rid"));
        String type = "2".equals(r.p("type")) ? "2" : "1";
        String name = r.need("请填写联系人", "name");
        String phone = r.need("请填写联系电话", "phone");
        if (toInt(r.p("number")) < 1) {
            throw fail("就餐人数至少1人");
        }
        String time = r.need("请选择就餐时间", "time");
        List<Rec> lines = new ArrayList<>();
        Matcher m = Pattern.compile("(\\d+)\\*(\\d+)").matcher(State.join(r.all("recipe", "recipes"), "&"));
        while (m.find()) {
            Rec dish = find(st.recipes, "id", m.group(1));
            Rec t = dish == null ? null : find(st.recipeTypes, "id", s(dish, "rtid"));
            if (t == null || !s(t, "rid").equals(s(rest, "id"))) {
                throw fail("菜品不存在");
            }
            if (toInt(m.group(2)) > 0) {
                lines.add(row("id", m.group(1), "num", m.group(2)));
            }
        }
        if ("1".equals(type) && lines.isEmpty()) {
            throw fail("请至少选择一个菜品");
        }
        List<String> numbers = new ArrayList<>();
        for (String v : r.all("discount", "discounts")) {
            for (String piece : v.split("&")) {
                String n = piece.substring(piece.indexOf('=') + 1).trim();
                if (!n.isEmpty() && !"0".equals(n) && !numbers.contains(n)) {
                    numbers.add(n);
                }
            }
        }
        Rec o = row("order_number", "", "uid", s(u, "uid"), "rid", s(rest, "id"), "name", name,
                "phone", phone, "number", String.valueOf(toInt(r.p("number"))), "time", time, "details", r.p("details"),
                "type", type, "pay_type", r.p("pay_type").isEmpty() ? type : r.p("pay_type"), "pay_way", "",
                "lines", lines, "discounts", numbers, "state", "1", "create_time", State.now(), "pay_time", "",
                "complete_time", "");
        price(st, o);
        double money = toDouble(s(o, "money"));
        for (String n : numbers) {
            Rec c = find(st.claims, "discount_number", n);
            Rec d = c == null ? null : find(st.discounts, "id", s(c, "discount_id"));
            if (d == null || !s(c, "uid").equals(s(u, "uid")) || !"1".equals(s(c, "status")) || st.expired(d)
                    || !State.rids(d).contains(s(rest, "id")) || !("1".equals(s(d, "type")) || "4".equals(s(d, "type")))) {
                throw fail("优惠券不可用");
            }
            if (money < toDouble(s(d, "use"))) {
                throw fail("未达到优惠券使用条件");
            }
        }
        for (String n : numbers) {
            find(st.claims, "discount_number", n).put("status", "2");
        }
        String number;
        do {
            number = State.format(new Date(), "yyyyMMddHHmmss") + String.format("%03d", ++st.orderSeq % 1000);
        } while (find(st.orders, "order_number", number) != null);
        o.put("order_number", number);
        // A booking with nothing to pay needs no payment step: it starts as paid / in progress.
        if ("2".equals(type) && toDouble(s(o, "real_money")) == 0) {
            o.put("state", "2");
            o.put("pay_time", State.now());
        }
        st.orders.add(o);
        return o;
    }

    /** money = sum of dish price x count; real_money = money - coupon values (not below 0). */
    static void price(State st, Rec o) {
        double money = 0;
        for (Rec line : castList(o.get("lines"))) {
            money += toDouble(s(find(st.recipes, "id", s(line, "id")), "price")) * toInt(s(line, "num"));
        }
        double off = 0;
        for (String n : ids(o, "discounts")) {
            Rec c = find(st.claims, "discount_number", n);
            off += c == null ? 0 : toDouble(s(find(st.discounts, "id", s(c, "discount_id")), "value"));
        }
        o.put("money", State.money(money));
        o.put("discount_money", State.money(Math.min(off, money)));
        o.put("real_money", State.money(Math.max(0, money - off)));
    }

    static Rec needOrder(Req r, State st) {
        Rec o = find(st.orders, "order_number", r.p("order_number", "ordernumber", "oid", "id"));
        String uid = r.p("uid", "userid");
        if (o == null || (!uid.isEmpty() && !uid.equals(s(o, "uid")))) {
            throw fail("订单不存在");
        }
        return o;
    }

    /** The order as the app reads it (OrderBean keys with aliases, product and discount lists). */
    static Rec orderRow(State st, Rec o, String base) {
        Rec rest = st.restaurant(s(o, "rid"));
        List<Rec> product = new ArrayList<>();
        StringBuilder body = new StringBuilder();
        for (Rec line : castList(o.get("lines"))) {
            Rec dish = find(st.recipes, "id", s(line, "id"));
            product.add(row("id", s(dish, "id"), "name", s(dish, "name"), "price", s(dish, "price"),
                    "number", s(line, "num"), "company", s(dish, "company"), "logo", s(dish, "photo")));
            body.append(body.length() > 0 ? "，" : "").append(s(dish, "name")).append("x").append(s(line, "num"));
        }
        if (body.length() == 0) {
            body.append("预定").append(s(o, "number")).append("人 ").append(s(o, "time"));
        }
        List<Rec> discount = new ArrayList<>();
        for (String n : ids(o, "discounts")) {
            Rec c = find(st.claims, "discount_number", n);
            if (c != null) {
                discount.add(st.claimRow(c, base));
            }
        }
        String title = s(rest, "name") + "订单";
        Rec m = row("order_number", s(o, "order_number"), "uid", s(o, "uid"), "rid", s(o, "rid"),
                "r_name", s(rest, "name"), "rname", s(rest, "name"), "logo", s(rest, "logo"), "name", s(o, "name"),
                "phone", s(o, "phone"), "number", s(o, "number"), "time", s(o, "time"), "details", s(o, "details"),
                "type", s(o, "type"), "pay_type", s(o, "pay_type"), "pay_way", s(o, "pay_way"),
                "state", s(o, "state"), "status", s(o, "state"), "money", s(o, "money"),
                "discount_money", s(o, "discount_money"), "real_money", s(o, "real_money"),
                "realmoney", s(o, "real_money"), "pay_money", s(o, "real_money"), "pay_title", title,
                "subject", title, "pay_body", body.toString(), "body", body.toString(),
                "create_time", s(o, "create_time"), "pay_time", s(o, "pay_time"),
                "complete_time", s(o, "complete_time"));
        m.put("product", product);
        m.put("discount", discount);
        return m;
    }

    /** Pay/create_charge: a raw charge object (no envelope) for an unpaid order. */
    static String charge(Req r, State st) {
        Rec o = find(st.orders, "order_number", r.p("oid", "order_number"));
        if (o == null || !"1".equals(s(o, "state"))) {
            return BackendServer.GSON.toJson(row("error", row("type", "invalid_request_error",
                    "message", o == null ? "订单不存在" : "订单不是待付款状态")));
        }
        Rec shown = orderRow(st, o, r.base());
        String subject = BackendServer.decode(r.p("sub"), true);
        String body = BackendServer.decode(r.p("body"), true);
        String channel = r.p("channel").isEmpty() ? "alipay" : r.p("channel");
        long now = System.currentTimeMillis() / 1000;
        o.put("charge_id", "ch_" + st.random(24, 16));
        return BackendServer.GSON.toJson(row("id", s(o, "charge_id"), "object", "charge", "created", now,
                "livemode", false, "paid", false, "refunded", false, "app", "app_stand_in", "channel", channel,
                "order_no", s(o, "order_number"), "client_ip", r.p("ip").isEmpty() ? "127.0.0.1" : r.p("ip"),
                "amount", Math.round(toDouble(s(o, "real_money")) * 100), "amount_settle", 0, "currency", "cny",
                "subject", subject.isEmpty() ? s(shown, "pay_title") : subject,
                "body", body.isEmpty() ? s(shown, "pay_body") : body, "extra", row(), "time_expire", now + 7200,
                "metadata", row("uid", s(o, "uid")), "amount_refunded", 0, "description", "",
                "credential", row("object", "credential", channel, row("order_no", s(o, "order_number")))));
    }

    // ------------------------------------------------------------------ shared H5 pages

    static String share(String route, Req r, State st) {
        Rec rest = st.restaurant(r.p("rid"));
        Rec d = find(st.discounts, "id", r.p("discount_id"));
        Rec g = st.dinner(r.p("gid", "code"));
        String[] lines;
        if (route.endsWith("/restaurant") && rest != null) {
            lines = new String[] {s(rest, "name"), s(rest, "details"), "地址：" + s(rest, "address"),
                    "电话：" + s(rest, "phone"), "人均：￥" + s(rest, "money")};
        } else if (route.endsWith("/discount") && d != null) {
            lines = new String[] {s(d, "name"), s(d, "conditions"), "有效期：" + s(d, "start") + " 至 " + s(d, "end"),
                    s(d, "details")};
        } else if ((route.endsWith("/aboutdinner") || route.endsWith("/invitation")) && g != null) {
            lines = new String[] {s(g, "name"), s(g, "time_area") + " " + s(g, "area"), s(g, "details"),
                    "已有" + castList(g.get("members")).size() + "人参加", "邀请码：" + s(g, "id")};
        } else if (route.endsWith("/schedule")) {
            lines = new String[] {"我的订单", r.p("r"), r.p("n"), r.p("p"), r.p("number"), r.p("time"), r.p("d"), r.p("dis")};
        } else if (route.endsWith("/down")) {
            lines = new String[] {"召集吃 Android 版", "请在应用商店搜索“召集吃”下载安装。"};
        } else {
            lines = new String[] {"页面不存在"};
        }
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(lines[0])).append("</title></head><body><h1>").append(esc(lines[0])).append("</h1>");
        for (int i = 1; i < lines.length; i++) {
            if (!lines[i].trim().isEmpty()) {
                b.append("<p>").append(esc(lines[i])).append("</p>");
            }
        }
        return b.append("</body></html>").toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
