/*
 * Stands in for the app's backend (not available): dinners. Kind 1 are the boss dinners (listed, signed up
 * for, commented on), kind 2 the users' own groups (created empty, named, members invited, quit, dismissed;
 * a dismissed group answers code 40000; after each change the groups' members go to the chat cloud stand-in, as
 * the app's server keeps the cloud's groups in step). The sign-up list route is /Api/AboutDinner/BaomingList/.
 */
package server;

import server.BackendServer.Fail;
import server.BackendServer.Req;
import server.BackendServer.Result;
import server.State.Rec;

import io.rong.imlib.GroupSync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static server.State.castList;
import static server.State.row;
import static server.State.s;

class DinnerApi {

    static Fail fail(String msg) {
        return new Fail(BackendServer.ERR, msg);
    }

    static Result call(String route, Req r, State st) {
        Rec g;
        Rec u;
        switch (route) {
            case "api/aboutdinner/useraboutadd": {
                u = st.needUser(r.p("uid", "userid"));
                int max = 0;
                for (Rec o : st.dinners) {
                    max = Math.max(max, State.toInt(s(o, "id")));
                }
                for (String id : st.dismissed) {
                    max = Math.max(max, State.toInt(id));
                }
                g = row("id", String.valueOf(max + 1), "kind", "2", "uid", s(u, "uid"), "rid", r.p("rid"),
                        "city", r.p("city"), "name", s(u, "nickname") + "的饭局", "photo", "", "time_area", "",
                        "area", "", "subject", "", "details", "", "conditions", "", "pv", "0");
                g.put("members", new ArrayList<>());
                g.put("comments", new ArrayList<>());
                castList(g.get("members")).add(row("uid", s(u, "uid"), "time", State.now()));
                st.dinners.add(g);
                return Result.ok(detail(st, g));
            }
            case "api/aboutdinner/useraboutedit": {
                g = st.needDinner(r.need("饭局不存在", "id", "gid"));
                if (State.member(g, r.p("uid", "userid")) == null) {
                    throw fail("你不是该饭局成员");
                }
                boolean changed = false;
                for (String k : new String[] {"name", "time_area", "area", "subject", "details", "conditions", "photo"}) {
                    if (!r.p(k).isEmpty()) {
                        g.put(k, r.p(k));
                        changed = true;
                    }
                }
                if (!changed) {
                    throw fail("没有要修改的内容");
                }
                return Result.ok(detail(st, g), "修改成功");
            }
            case "api/aboutdinner/groupadd": {
                g = st.needDinner(r.need("饭局不存在", "gid", "id"));
                String uid = r.p("uid", "userid");
                st.needUser(uid);
                List<String> uids = r.all("uids");
                if ("1".equals(r.p("type"))) {
                    if (uids.isEmpty()) {
                        uids.add(uid);
                    }
                    if (uids.size() == 1 && State.member(g, uids.get(0)) != null) {
                        throw fail("你已经报名了");
                    }
                } else {
                    if (State.member(g, uid) == null) {
                        throw fail("你不是该饭局成员");
                    }
                    if (uids.isEmpty()) {
                        throw fail("请选择要邀请的好友");
                    }
                }
                for (String id : uids) {
                    st.needUser(id);
                }
                for (String id : uids) {
                    if (State.member(g, id) == null) {
                        castList(g.get("members")).add(row("uid", id, "time", State.now()));
                    }
                }
                return Result.ok(detail(st, g), "1".equals(r.p("type")) ? "报名成功" : "邀请成功");
            }
            case "api/aboutdinner/groupquit": {
                g = st.needDinner(r.need("饭局不存在", "gid", "id"));
                String uid = r.p("uid", "userid");
                Rec m = State.member(g, uid);
                if (m == null) {
                    throw fail("你不在该饭局中");
                }
                if ("2".equals(s(g, "kind")) && uid.equals(s(g, "uid"))) {
                    throw fail("群主不能退出饭局，请解散饭局");
                }
                castList(g.get("members")).remove(m);
                return Result.ok(st.dinnerRow(g), "退出成功");
            }
            case "api/aboutdinner/groupdismiss": {
                g = st.needDinner(r.need("饭局不存在", "gid", "id"));
                if (!s(g, "uid").equals(r.p("uid", "userid"))) {
                    throw fail("只有群主可以解散饭局");
                }
                st.dinners.remove(g);
                st.dismissed.add(s(g, "id"));
                return Result.ok(row("id", s(g, "id")), "饭局已解散");
            }
            case "api/aboutdinner/groupdetails":
                g = st.needDinner(r.need("饭局不存在", "gid", "id"));
                g.put("pv", String.valueOf(State.toInt(s(g, "pv")) + 1));
                return Result.ok(detail(st, g));
            case "api/aboutdinner/userabout": {
                List<Rec> rows = new ArrayList<>();
                for (Rec o : st.memberOf(r.p("uid", "userid"), r.p("type"))) {
                    rows.add(st.dinnerRow(o));
                }
                return Result.page(r, rows);
            }
            case "api/aboutdinner/bossabout": {
                String rid = r.p("rid");
                String city = r.p("city");
                List<Rec> rows = new ArrayList<>();
                for (int i = st.dinners.size() - 1; i >= 0; i--) {
                    g = st.dinners.get(i);
                    if ("1".equals(s(g, "kind")) && (rid.isEmpty() || rid.equals(s(g, "rid")))
                            && (ShopApi.any(city) || city.equals(s(g, "city")))) {
                        rows.add(st.dinnerRow(g));
                    }
                }
                return Result.page(r, rows);
            }
            case "api/index/comment": {
                g = st.needDinner(r.need("饭局不存在", "gid", "id"));
                List<Rec> rows = new ArrayList<>();
                List<Rec> comments = castList(g.get("comments"));
                for (int i = 0; i < comments.size(); i++) {
                    Rec c = comments.get(i);
                    u = st.user(s(c, "uid"));
                    rows.add(row("id", String.valueOf(i + 1), "gid", s(g, "id"), "uid", s(c, "uid"),
                            "nickname", s(u, "nickname"), "header", s(u, "header"), "content", s(c, "content"),
                            "time", s(c, "time")));
                }
                return Result.page(r, rows);
            }
            case "api/index/commentadd": {
                u = st.needUser(r.p("uid", "userid"));
                g = st.needDinner(r.need("饭局不存在", "gid", "id"));
                String content = r.need("评论内容不能为空", "content");
                Rec c = row("uid", s(u, "uid"), "content", content, "time", State.now());
                castList(g.get("comments")).add(c);
                return Result.ok(row("gid", s(g, "id"), "uid", s(u, "uid"), "nickname", s(u, "nickname"),
                        "header", s(u, "header"), "content", content, "time", s(c, "time")), "评论成功");
            }
            case "api/aboutdinner/baominglist": {
                g = st.needDinner(r.need("饭局不存在", "gid", "id"));
                List<Rec> rows = new ArrayList<>();
                for (Rec m : castList(g.get("members"))) {
                    u = st.user(s(m, "uid"));
                    if (u != null) {
                        Rec row = st.userRow(u, r.p("userid"));
                        row.put("photo", s(u, "header"));
                        row.put("time", s(m, "time"));
                        rows.add(row);
                    }
                }
                return Result.page(r, rows);
            }
            default:
                return null;
        }
    }

    /** Tells the chat cloud (GroupSync) the members of every user group, as the app's server keeps them in step. */
    static void syncChatGroups(State st) {
        Map<String, List<String>> groups = new HashMap<>();
        for (Rec g : st.dinners) {
            if ("2".equals(s(g, "kind"))) {
                List<String> uids = new ArrayList<>();
                for (Rec m : castList(g.get("members"))) {
                    uids.add(s(m, "uid"));
                }
                groups.put(s(g, "id"), uids);
            }
        }
        GroupSync.sync(groups);
    }

    /** GroupDetails: the dinner row plus its members. */
    static Rec detail(State st, Rec g) {
        Rec d = st.dinnerRow(g);
        List<Rec> members = new ArrayList<>();
        for (Rec m : castList(g.get("members"))) {
            Rec u = st.user(s(m, "uid"));
            if (u != null) {
                members.add(row("uid", s(u, "uid"), "nickname", s(u, "nickname"), "name", s(u, "nickname"),
                        "header", s(u, "header"), "sex", s(u, "sex"), "age", State.age(u), "time", s(m, "time")));
            }
        }
        d.put("member", members);
        return d;
    }
}
