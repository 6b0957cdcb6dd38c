/*
 * Stands in for the app's backend (not available): accounts and people. SMS/e-mail codes (printed to stdout
 * instead of sent), code check, register, login, passwords, profile fields, album and header upload, the
 * chat token, friends, blacklist, people search, address-book match, labels, feedback and withdrawals.
 */
package server;

import server.BackendServer.Fail;
import server.BackendServer.Req;
import server.BackendServer.Result;
import server.State.Rec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static server.State.castList;
import static server.State.distanceTo;
import static server.State.find;
import static server.State.ids;
import static server.State.row;
import static server.State.s;
import static server.State.toDouble;

class UserApi {

    static Fail fail(String msg) {
        return new Fail(BackendServer.ERR, msg);
    }

    static Result call(String route, Req r, State st) {
        Rec u;
        switch (route) {
            case "api/user/smssend":
                return sendCode(r, st, r.need("请输入手机号", "phone"), true);
            case "api/user/emailsend":
                return sendCode(r, st, r.need("请输入邮箱", "email"), false);
            case "api/user/codecheck": {
                String name = r.need("请输入手机号", "name", "phone", "email");
                String key = name + "|" + type(r);
                String code = st.codes.get(key);
                if (code == null || !code.equals(r.p("code"))) {
                    throw fail("验证码错误");
                }
                st.codes.remove(key);
                st.verified.add(key);
                return Result.ok(row("name", name));
            }
            case "api/user/register": {
                String phone = r.need("请输入手机号", "phone", "mobile");
                if (!st.verified.contains(phone + "|1")) {
                    throw fail("请先验证手机短信码");
                }
                if (st.userByAccount(phone) != null) {
                    throw fail("该手机号已注册");
                }
                String password = r.need("密码不能为空", "password");
                String nickname = r.need("昵称不能为空", "nickname");
                if (nickname.length() > 10) {
                    throw fail("昵称最大长度10位");
                }
                u = row("uid", State.nextId(st.users, "uid"), "mobile", phone, "password", password,
                        "nickname", nickname, "sex", "1".equals(r.p("sex")) ? "1" : "0", "birthday", r.p("birthday"),
                        "info", "", "email", "", "weixin", "", "sina", "", "qq", "", "header", "", "money", "0.00");
                double[] loc = r.loc();
                u.put("lat", loc == null ? "" : String.valueOf(loc[0]));
                u.put("lng", loc == null ? "" : String.valueOf(loc[1]));
                st.users.add(u);
                st.verified.remove(phone + "|1");
                return Result.ok(st.userInfo(u, s(u, "uid"), loc));
            }
            case "api/user/login": {
                u = st.userByAccount(r.need("请输入手机号", "username", "phone", "mobile", "name", "account"));
                if (u == null) {
                    throw fail("用户不存在");
                }
                if (!s(u, "password").equals(r.p("password"))) {
                    throw fail("密码错误");
                }
                return Result.ok(st.userInfo(u, s(u, "uid"), r.loc()), "登录成功");
            }
            case "api/user/editpwd": {
                String name = r.need("请输入手机号", "username", "name", "phone");
                if (!st.verified.contains(name + "|2")) {
                    throw fail("请先验证短信码");
                }
                u = st.userByAccount(name);
                if (u == null) {
                    throw fail("用户不存在");
                }
                String password = r.need("密码不能为空", "password");
                if (!r.p("repassword").isEmpty() && !password.equals(r.p("repassword"))) {
                    throw fail("两次输入的密码不一致");
                }
                u.put("password", password);
                st.verified.remove(name + "|2");
                return Result.ok(st.userInfo(u, s(u, "uid"), r.loc()));
            }
            case "api/user/upasswd": {
                u = st.needUser(r.p("uid", "userid"));
                if (!s(u, "password").equals(r.p("password", "oldpassword"))) {
                    throw fail("原密码错误");
                }
                u.put("password", r.need("新密码不能为空", "newpassword"));
                return Result.ok(row("uid", s(u, "uid")), "密码修改成功");
            }
            case "api/user/setuser": {
                u = st.needUser(r.p("uid", "userid"));
                boolean changed = false;
                for (String k : new String[] {"nickname", "info", "email", "weixin", "sina", "qq", "sex", "birthday"}) {
                    String v = r.p(k);
                    if (!v.isEmpty()) {
                        if ("nickname".equals(k) && v.length() > 10) {
                            throw fail("昵称最大长度10位");
                        }
                        u.put(k, v);
                        changed = true;
                    }
                }
                if (!changed) {
                    throw fail("没有要修改的内容");
                }
                return Result.ok(st.userInfo(u, s(u, "uid"), r.loc()), "修改成功");
            }
            case "api/user/userinfo": {
                u = st.needUser(r.p("uid", "userid"));
                double[] loc = r.loc() != null ? r.loc() : State.locOf(st.user(r.p("userid")));
                return Result.ok(st.userInfo(u, r.p("userid"), loc));
            }
            case "api/user/uploadheader": {
                u = st.needUser(r.p("uid", "userid"));
                byte[] img = r.files.get("headers");
                if (img == null && !r.files.isEmpty()) {
                    img = r.files.values().iterator().next();
                }
                if (img == null || img.length == 0) {
                    throw fail("请选择图片");
                }
                String path = "/Uploads/header_" + s(u, "uid") + "_" + (++st.uploadSeq) + ".jpg";
                st.uploads.put(path, img);
                int max = 0;
                for (Rec o : st.users) {
                    for (Rec p : castList(o.get("photos"))) {
                        max = Math.max(max, State.toInt(s(p, "id")));
                    }
                }
                Rec photo = row("id", String.valueOf(max + 1), "path", path);
                photos(u).add(photo);
                u.put("header", path);
                return Result.ok(row("id", s(photo, "id"), "path", path, "header", path));
            }
            case "api/user/headerdefault": {
                u = st.needUser(r.p("uid", "userid"));
                Rec photo = find(photos(u), "id", r.p("id", "pid", "photo_id", "header_id"));
                if (photo == null) {
                    throw fail("图片不存在");
                }
                u.put("header", s(photo, "path"));
                return Result.ok(st.userInfo(u, s(u, "uid"), r.loc()), "设置成功");
            }
            case "api/index/delalbum": {
                u = st.needUser(r.p("uid", "userid"));
                List<String> del = r.all("del_id", "id");
                List<Rec> photos = photos(u);
                boolean removed = false;
                for (int i = photos.size() - 1; i >= 0; i--) {
                    if (del.contains(s(photos.get(i), "id"))) {
                        if (s(photos.get(i), "path").equals(s(u, "header"))) {
                            u.put("header", "");
                        }
                        photos.remove(i);
                        removed = true;
                    }
                }
                if (!removed) {
                    throw fail("图片不存在");
                }
                if (s(u, "header").isEmpty() && !photos.isEmpty()) {
                    u.put("header", s(photos.get(0), "path"));
                }
                return Result.ok(row(), "删除成功");
            }
            case "api/rong/gettoken": {
                u = st.needUser(r.p("uid", "userid"));
                String token = "rongtoken-" + s(u, "uid") + "-" + st.random(16, 16);
                u.put("token", token);
                return Result.ok(row("token", token, "uid", s(u, "uid"), "userId", s(u, "uid")));
            }
            case "api/index/myfriends": {
                u = st.needUser(r.p("uid", "userid"));
                Rec g = st.dinner(r.p("gid"));
                List<Rec> rows = new ArrayList<>();
                for (String fid : ids(u, "friends")) {
                    Rec f = st.user(fid);
                    if (f != null && (g == null || State.member(g, fid) == null)) {
                        rows.add(st.userRow(f, s(u, "uid")));
                    }
                }
                return Result.page(r, rows);
            }
            case "api/index/friendadd": {
                u = st.needUser(r.p("uid", "userid"));
                String uid = s(u, "uid");
                Rec f = st.needUser(r.need("请选择好友", "fid"));
                String fid = s(f, "uid");
                if (fid.equals(uid)) {
                    throw fail("不能添加自己为好友");
                }
                if (State.isFriend(u, fid)) {
                    throw fail("你们已经是好友了");
                }
                if (ids(f, "blacklist").contains(uid)) {
                    throw fail("对方拒绝添加你为好友");
                }
                ids(u, "blacklist").remove(fid);
                ids(u, "friends").add(fid);
                ids(f, "friends").add(uid);
                return Result.ok(st.userRow(f, uid), "添加好友成功");
            }
            case "api/index/frienddel": {
                u = st.needUser(r.p("uid", "userid"));
                String fid = r.need("请选择好友", "fid");
                if (!State.isFriend(u, fid)) {
                    throw fail("对方不是你的好友");
                }
                unfriend(st, u, fid);
                return Result.ok(row(), "删除成功");
            }
            case "api/index/blacklistadd": {
                u = st.needUser(r.p("uid", "userid"));
                String bid = s(st.needUser(r.need("请选择用户", "blackuid", "fid")), "uid");
                if (bid.equals(s(u, "uid"))) {
                    throw fail("不能把自己加入黑名单");
                }
                if (ids(u, "blacklist").contains(bid)) {
                    throw fail("对方已在黑名单中");
                }
                ids(u, "blacklist").add(bid);
                unfriend(st, u, bid);
                return Result.ok(row(), "加入黑名单成功");
            }
            case "api/index/blacklist": {
                u = st.needUser(r.p("uid", "userid"));
                List<Rec> rows = new ArrayList<>();
                for (String bid : ids(u, "blacklist")) {
                    Rec b = st.user(bid);
                    if (b != null) {
                        rows.add(st.userRow(b, s(u, "uid")));
                    }
                }
                return Result.page(r, rows);
            }
            case "api/index/blacklistremove": {
                u = st.needUser(r.p("uid", "userid"));
                if (!ids(u, "blacklist").remove(r.need("请选择用户", "blackuid", "fid"))) {
                    throw fail("对方不在黑名单中");
                }
                return Result.ok(row(), "移出黑名单成功");
            }
            case "api/index/searchuserbymysql":
                return Result.page(r, people(r, st, false));
            case "api/index/chowhound":
                return Result.page(r, people(r, st, true));
            case "api/index/searchuser": {
                String key = r.need("请输入手机号或昵称", "keyword", "key", "phone", "nickname", "name");
                String viewer = r.p("uid", "userid");
                List<Rec> rows = new ArrayList<>();
                for (Rec o : st.users) {
                    if (!s(o, "uid").equals(viewer) && !st.blocked(viewer, s(o, "uid"))
                            && (s(o, "mobile").equals(key) || s(o, "nickname").contains(key))) {
                        rows.add(st.userRow(o, viewer));
                    }
                }
                return Result.page(r, rows);
            }
            case "api/index/maillist": {
                String viewer = r.p("uid", "userid");
                Set<String> phones = new HashSet<>();
                for (String v : r.all("phone", "phones", "mobile", "maillist", "list", "data", "tel")) {
                    for (String p : v.split("[|,;\\s]+")) {
                        phones.add(p.replace("-", "").replaceFirst("^\\+?86", ""));
                    }
                }
                List<Rec> rows = new ArrayList<>();
                for (Rec o : st.users) {
                    if (phones.contains(s(o, "mobile")) && !s(o, "uid").equals(viewer)) {
                        rows.add(st.userRow(o, viewer));
                    }
                }
                return Result.page(r, rows);
            }
            case "api/index/label": {
                String type = r.p("type");
                List<Rec> rows = new ArrayList<>();
                for (Rec l : st.labels) {
                    if (type.isEmpty() || type.equals(s(l, "type"))) {
                        rows.add(new Rec(l));
                    }
                }
                return Result.page(r, rows);
            }
            case "api/index/mylabel": {
                u = st.needUser(r.p("uid", "userid"));
                String type = r.p("type");
                List<Rec> rows = new ArrayList<>();
                for (Rec l : st.labelsOf(u)) {
                    if (type.isEmpty() || type.equals(s(l, "type"))) {
                        rows.add(l);
                    }
                }
                return Result.page(r, rows);
            }
            case "api/index/setlabel": {
                u = st.needUser(r.p("uid", "userid"));
                String type = r.p("type");
                List<String> chosen = new ArrayList<>();
                for (String v : r.all("label", "labels", "lid", "ids", "id")) {
                    for (String id : v.split("[,|\\s]+")) {
                        Rec l = find(st.labels, "id", id);
                        if (l == null || (!type.isEmpty() && !type.equals(s(l, "type")))) {
                            throw fail("标签不存在");
                        }
                        if (!chosen.contains(id)) {
                            chosen.add(id);
                        }
                    }
                }
                List<String> mine = ids(u, "labels");
                for (int i = mine.size() - 1; i >= 0; i--) {
                    Rec l = find(st.labels, "id", mine.get(i));
                    if (type.isEmpty() || l == null || type.equals(s(l, "type"))) {
                        mine.remove(i);
                    }
                }
                mine.addAll(chosen);
                return Result.ok(row("uid", s(u, "uid"), "label", st.labelsOf(u)), "设置成功");
            }
            case "api/index/feedback": {
                String content = r.need("反馈内容不能为空", "content");
                st.feedback.add(row("uid", r.p("uid", "userid"), "content", content, "time", State.now()));
                return Result.ok(row("id", String.valueOf(st.feedback.size())), "反馈成功");
            }
            case "api/index/withdrawals": {
                u = st.needUser(r.p("uid", "userid"));
                String account = r.need("请填写提现账号", "pay_name");
                double amount = toDouble(r.p("money"));
                if (amount <= 0) {
                    throw fail("提现金额不正确");
                }
                double balance = toDouble(s(u, "money"));
                if (amount > balance + 1e-9) {
                    throw fail("余额不足");
                }
                u.put("money", State.money(balance - amount));
                Rec w = row("id", String.valueOf(st.withdrawals.size() + 1), "uid", s(u, "uid"),
                        "pay_name", account, "type", r.p("type"), "money", State.money(amount), "status", "1",
                        "time", State.now());
                st.withdrawals.add(w);
                return Result.ok(w, "提现申请已提交，请等待审核");
            }
            default:
                return null;
        }
    }

    static String type(Req r) {
        return r.p("type").isEmpty() ? "1" : r.p("type");
    }

    /** SmsSend / EmailSend: type 1 register, 2 reset password, 3 (SMS only) invitation into a group. */
    static Result sendCode(Req r, State st, String to, boolean sms) {
        String type = type(r);
        if (sms && !to.matches("1\\d{10}")) {
            throw fail("手机号格式不正确");
        }
        if (!sms && !to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw fail("邮箱格式不正确");
        }
        Rec u = st.userByAccount(to);
        if ("3".equals(type)) {
            Rec g = st.needDinner(r.need("邀请码不能为空", "code", "gid"));
            String text = r.p("u_phone") + "邀请你加入饭局「" + s(g, "name") + "」，邀请码：" + s(g, "id");
            st.outbox.add(row("to", to, "type", type, "text", text, "time", State.now()));
            System.out.println("[backend stand-in] SMS to " + to + ": " + text);
            return Result.ok(row("phone", to), "邀请短信已发送");
        }
        if ("1".equals(type) && u != null) {
            throw fail(sms ? "该手机号已注册" : "该邮箱已注册");
        }
        if (!"1".equals(type) && u == null) {
            throw fail(sms ? "该手机号未注册" : "该邮箱未绑定账号");
        }
        String code = st.random(6, 10);
        st.codes.put(to + "|" + type, code);
        st.lastCodes.put(to, code);
        st.outbox.add(row("to", to, "type", type, "text", code, "time", State.now()));
        System.out.println("[backend stand-in] verification code for " + to + " (type " + type + "): " + code);
        return Result.ok(row(sms ? "phone" : "email", to), sms ? "短信码已发送" : "验证码已发送到邮箱");
    }

    static List<Rec> photos(Rec u) {
        List<Rec> l = castList(u.get("photos"));
        u.put("photos", l);
        return l;
    }

    static void unfriend(State st, Rec u, String fid) {
        ids(u, "friends").remove(fid);
        Rec f = st.user(fid);
        if (f != null) {
            ids(f, "friends").remove(s(u, "uid"));
        }
    }

    /**
     * People search ("找吃友", and the interest circle when bySharedLabels): sex, distance (metres from the
     * requester), label[] (any of them) and keyword filters; nearest first, or most labels in common first.
     */
    static List<Rec> people(Req r, State st, final boolean bySharedLabels) {
        final String viewer = r.p("uid", "userid");
        Rec me = st.user(viewer);
        double[] loc = r.loc() != null ? r.loc() : State.locOf(me);
        String sex = r.p("sex");
        double max = toDouble(r.p("distance"));
        List<String> wanted = r.all("label");
        String keyword = r.p("keyword");
        Set<String> mine = new HashSet<String>(me == null ? new ArrayList<>() : ids(me, "labels"));
        List<Rec> rows = new ArrayList<>();
        for (Rec o : st.users) {
            String uid = s(o, "uid");
            double d = distanceTo(loc, o);
            if (uid.equals(viewer) || st.blocked(viewer, uid)
                    || (("0".equals(sex) || "1".equals(sex)) && !sex.equals(s(o, "sex")))
                    || (max > 0 && loc != null && (d < 0 || d > max))
                    || (!wanted.isEmpty() && Collections.disjoint(wanted, ids(o, "labels")))
                    || (!keyword.isEmpty() && !s(o, "nickname").contains(keyword) && !s(o, "mobile").equals(keyword))) {
                continue;
            }
            int same = 0;
            for (String l : ids(o, "labels")) {
                same += mine.contains(l) ? 1 : 0;
            }
            if (bySharedLabels && same == 0 && !mine.isEmpty()) {
                continue;
            }
            Rec m = st.userRow(o, viewer);
            m.put("distance", d < 0 ? "0" : String.valueOf(Math.round(d)));
            m.put("label", st.labelsOf(o));
            m.put("same", String.valueOf(same));
            m.put("_d", d);
            rows.add(m);
        }
        Collections.sort(rows, new Comparator<Rec>() {
            @Override
            public int compare(Rec a, Rec b) {
                if (bySharedLabels) {
                    int c = State.toInt(s(b, "same")) - State.toInt(s(a, "same"));
                    if (c != 0) {
                        return c;
                    }
                }
                return State.byDistance((Double) a.get("_d"), (Double) b.get("_d"));
            }
        });
        for (Rec m : rows) {
            m.remove("_d");
        }
        return rows;
    }
}
