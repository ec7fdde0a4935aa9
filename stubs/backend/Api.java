/*
 * Stand-in of the app's backend: every endpoint the app calls, the watch stand-in's endpoints
 * (/watch/report, /watch/alarm, /watch/commands), /apkversion/publish, and the /testWS chat, with
 * all state in memory. Answers are {status, token, data} (msg only on 404/500); status 0 = ok; lists are
 * {"list":[...]}, and an empty list is sent as data null.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Api {

    private static final int USER = 1, KID = 2;
    private static final String[] REL = {"", "爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆", "老师", "其他"};

    private int seq;
    private final Map<Integer, JSONObject> users = new LinkedHashMap<>(), kids = new LinkedHashMap<>(),
            groups = new LinkedHashMap<>(), members = new LinkedHashMap<>(), rails = new LinkedHashMap<>(),
            clocks = new LinkedHashMap<>(), suggests = new LinkedHashMap<>(), posts = new LinkedHashMap<>();
    private final List<JSONObject> binds = new ArrayList<>(), messages = new ArrayList<>(), points = new ArrayList<>();
    private final Map<Integer, Long> lastRead = new HashMap<>();
    private final Map<String, JSONArray> commands = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<Integer, String> tokenOf = new HashMap<>(), deviceOf = new HashMap<>();
    private final Map<Integer, List<Sock>> socks = new HashMap<>();
    private JSONObject apk;

    synchronized byte[] file(String path) {
        return files.get(path);
    }

    synchronized Integer userOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** Answers one HTTP call; null for an unknown path. */
    synchronized String handle(String path, JSONObject p, List<Backend.Upload> up, String token) {
        String[] s = path.substring(1).split("/");
        String route = s[0] + "/" + arg(s, 1);
        if (route.equals("user/app")) route += "/" + arg(s, 2);
        JSONObject r = route(route, s, p, up, token);
        return r == null ? null : JSON.toJSONString(r);
    }

    private JSONObject route(String route, String[] s, JSONObject p, List<Backend.Upload> up, String token) {
        switch (route) {
            // ---- users
            case "user/app/regist": {
                String name = p.getString("userName"), pw = p.getString("password"), phone = p.getString("phone");
                if (empty(name)) return fail(100);
                if (empty(pw)) return fail(101);
                if (first(users.values(), "userName", name) != null) return fail(102);
                if (!empty(phone) && first(users.values(), "phone", phone) != null) return fail(111);
                JSONObject u = new JSONObject(true);
                u.put("id", ++seq);
                u.put("userName", name);
                u.put("password", pw);
                u.put("phone", phone == null ? "" : phone);
                u.put("tel", "");
                u.put("email", "");
                u.put("addr", "");
                u.put("sex", 0);
                u.put("icon", "");
                u.put("createTime", now());
                u.put("updateTime", now());
                u.put("bellTime", 0);
                users.put(seq, u);
                return ok(pub(u));
            }
            case "user/app/login": {
                String name = p.getString("userName"), pw = p.getString("password");
                if (empty(name)) return fail(100);
                if (empty(pw)) return fail(101);
                JSONObject u = first(users.values(), "userName", name);
                if (u == null || !pw.equals(u.getString("password"))) return fail(103);
                int id = u.getIntValue("id");
                String device = arg(s, 3), tok = tokenOf.get(id);
                if (tok == null || !device.equals(deviceOf.get(id))) {
                    if (tok != null) {
                        tokens.remove(tok);
                        kick(id);
                    }
                    tok = UUID.randomUUID().toString().replace("-", "");
                    tokens.put(tok, id);
                    tokenOf.put(id, tok);
                    deviceOf.put(id, device);
                }
                JSONObject r = ok(u);
                r.put("token", tok);
                return r;
            }
            case "user/keepAlive":
                return empty(token) ? fail(104) : tokens.containsKey(token) ? ok(null) : fail(105);
            case "user/update": {
                JSONObject u = users.get(p.getIntValue("id"));
                if (u == null) return fail(-1);
                String phone = p.getString("phone");
                if (!empty(phone) && other(users.values(), "phone", phone, u) != null) return fail(111);
                copy(p, u, "userName", "phone", "tel", "addr", "email");
                if (p.containsKey("sex")) u.put("sex", p.getIntValue("sex"));
                u.put("updateTime", now());
                return ok(null);
            }
            case "user/updatePsw": {
                JSONObject u = users.get(p.getIntValue("id"));
                if (u == null || empty(p.getString("newPassword"))) return fail(-1);
                if (!u.getString("password").equals(p.getString("password"))) return fail(114);
                u.put("password", p.getString("newPassword"));
                u.put("updateTime", now());
                return ok(null);
            }
            case "user/bellTime": {
                JSONObject u = users.get(p.getIntValue("id"));
                if (u == null) return fail(-1);
                u.put("bellTime", p.getIntValue("bellTime"));
                return ok(null);
            }
            case "user/uploadUserImg": {
                JSONObject u = users.get(p.getIntValue("id"));
                if (u == null || up.isEmpty()) return fail(27);
                String icon = save(up.get(0));
                u.put("icon", icon);
                u.put("updateTime", now());
                for (JSONObject m : where(members.values(), "memberType", USER, "memberId", u.get("id"))) {
                    m.put("icon", icon);
                    pushMember(m, 3);
                }
                return ok(obj("icon", icon));
            }
            case "chat/getUserInfo": {
                JSONObject u = users.get(num(arg(s, 2)));
                return u == null ? fail(-1) : ok(pub(u));
            }

            // ---- kids and their watches
            case "kid/getKidList": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject b : where(binds, "userId", num(arg(s, 2)))) {
                    l.add(kidView(kids.get(b.getIntValue("kidId")), b));
                }
                return ok(list(l));
            }
            case "kid/save": {
                int uid = num(arg(s, 2)), rel = p.getIntValue("kidRel");
                String imei = p.getString("imei");
                JSONObject u = users.get(uid);
                if (u == null || empty(imei)) return fail(-1);
                JSONObject kid = first(kids.values(), "imei", imei);
                if (kid != null) {
                    if (!where(binds, "userId", uid, "kidId", kid.get("id")).isEmpty()) return fail(107);
                    if (!where(binds, "kidId", kid.get("id"), "kidRel", rel).isEmpty()) return fail(108);
                } else {
                    kid = new JSONObject(true);
                    kid.put("id", ++seq);
                    for (String k : new String[]{"kidName", "birthday", "height", "weight", "imei", "phone", "version", "icon"}) {
                        kid.put(k, p.getString(k) == null ? "" : p.getString(k));
                    }
                    kid.put("sex", p.getIntValue("sex"));
                    kid.put("quiet", 0);
                    kids.put(seq, kid);
                    JSONObject g = obj("id", seq);
                    g.put("icon", kid.getString("icon"));
                    g.put("groupName", kid.getString("kidName"));
                    groups.put(seq, g);
                    addMember(seq, seq, KID, kid.getString("kidName"), kid.getString("icon"));
                }
                JSONObject b = obj("userId", uid);
                b.put("kidId", kid.get("id"));
                b.put("kidRel", rel);
                binds.add(b);
                pushMember(addMember(kid.getIntValue("id"), uid, USER, rel(rel), u.getString("icon")), 1);
                return ok(kidView(kid, b));
            }
            case "kid/getKidFromIMEI":
                return ok(first(kids.values(), "imei", arg(s, 2)));
            case "kid/update": {
                int uid = num(arg(s, 2));
                JSONObject kid = kids.get(p.getIntValue("id"));
                List<JSONObject> bl = kid == null ? new ArrayList<JSONObject>() : where(binds, "userId", uid, "kidId", kid.get("id"));
                if (bl.isEmpty()) return fail(-1);
                JSONObject b = bl.get(0);
                String imei = p.getString("imei");
                if (!empty(imei) && other(kids.values(), "imei", imei, kid) != null) return fail(109);
                int rel = p.containsKey("kidRel") ? p.getIntValue("kidRel") : b.getIntValue("kidRel");
                if (rel != b.getIntValue("kidRel") && !where(binds, "kidId", kid.get("id"), "kidRel", rel).isEmpty()) return fail(108);
                String name = kid.getString("kidName");
                copy(p, kid, "kidName", "birthday", "height", "weight", "imei", "phone", "version");
                if (!empty(p.getString("icon"))) kid.put("icon", p.getString("icon"));
                if (p.containsKey("sex")) kid.put("sex", p.getIntValue("sex"));
                if (p.containsKey("quiet")) kid.put("quiet", p.getIntValue("quiet"));
                if (!name.equals(kid.getString("kidName"))) {
                    for (JSONObject m : where(members.values(), "memberType", KID, "memberId", kid.get("id"))) {
                        m.put("nickName", kid.getString("kidName"));
                        pushMember(m, 3);
                    }
                }
                if (rel != b.getIntValue("kidRel")) {
                    b.put("kidRel", rel);
                    for (JSONObject m : where(members.values(), "groupId", kid.get("id"), "memberType", USER, "memberId", uid)) {
                        m.put("nickName", rel(rel));
                        pushMember(m, 3);
                    }
                }
                return ok(null);
            }
            case "kid/delete": {
                List<JSONObject> bl = where(binds, "userId", p.getIntValue("userId"), "kidId", p.getIntValue("kidId"));
                if (bl.isEmpty()) return fail(-1);
                binds.remove(bl.get(0));
                for (JSONObject m : where(members.values(), "groupId", p.getIntValue("kidId"), "memberType", USER, "memberId", p.getIntValue("userId"))) {
                    members.remove(m.getIntValue("id"));
                    pushMember(m, 2);
                }
                return ok(null);
            }
            case "kid/uploadKidImg": {
                JSONObject kid = kids.get(p.getIntValue("id"));
                if (kid == null || up.isEmpty()) return fail(27);
                String icon = save(up.get(0));
                kid.put("icon", icon);
                for (JSONObject m : where(members.values(), "memberType", KID, "memberId", kid.get("id"))) {
                    m.put("icon", icon);
                    pushMember(m, 3);
                }
                return ok(obj("icon", icon));
            }

            // ---- points the watch reported
            case "watchPoint/getNewPoint": {
                JSONObject last = null;
                for (JSONObject pt : where(points, "kidid", arg(s, 2))) {
                    if (last == null || pt.getString("createDate").compareTo(last.getString("createDate")) >= 0) last = pt;
                }
                return ok(last);
            }
            case "watchPoint/getHistoryPoints": {
                String from = p.getString("beginTime"), to = p.getString("endTime");
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject pt : where(points, "kidid", p.getIntValue("kidId"))) {
                    String t = pt.getString("createDate");
                    if (from != null && to != null && t.compareTo(from) >= 0 && t.compareTo(to) <= 0) {
                        JSONObject h = pick(pt, "latitude", "longitude", "createDate", "shifting");
                        h.put("pointType", pt.getIntValue("pointType"));
                        l.add(h);
                    }
                }
                l.sort((a, b) -> a.getString("createDate").compareTo(b.getString("createDate")));
                return ok(list(l));
            }

            // ---- safe areas
            case "rail/getRailList":
                return ok(list(where(rails.values(), "kidId", num(arg(s, 2)))));
            case "rail/getRail": {
                JSONObject rail = rails.get(num(arg(s, 2)));
                return rail == null ? fail(10) : ok(rail);
            }
            case "rail/save": {
                Set<Integer> ids = new LinkedHashSet<>();
                for (String k : String.valueOf(p.getString("kidIds")).split(",")) {
                    if (kids.containsKey(num(k.trim()))) ids.add(num(k.trim()));
                }
                if (kids.containsKey(p.getIntValue("kidId"))) ids.add(p.getIntValue("kidId"));
                JSONArray pts = railPoints(p.getJSONArray("points"));
                if (ids.isEmpty() || empty(p.getString("railName")) || pts.size() < 3) return fail(-1);
                for (int kidId : ids) {
                    JSONObject rail = obj("id", ++seq);
                    rail.put("kidId", kidId);
                    rail.put("enableFlag", 1);
                    rail.put("repeatType", 1);
                    setRail(rail, p, pts);
                    rails.put(seq, rail);
                }
                return ok(null);
            }
            case "rail/update": {
                JSONObject rail = rails.get(p.getIntValue("id"));
                if (rail == null) return fail(-1);
                setRail(rail, p, railPoints(p.getJSONArray("points")));
                return ok(null);
            }
            case "rail/enabled":
                return flag(rails.get(p.getIntValue("id")), p);
            case "rail/delete":
                return rails.remove(num(arg(s, 2))) == null ? fail(-1) : ok(null);

            // ---- watch alarm clocks
            case "clock/getClockList":
                return ok(list(where(clocks.values(), "kidId", num(arg(s, 2)))));
            case "clock/save": {
                int kidId = p.getIntValue("kidId");
                String name = p.getString("clockName");
                if (!kids.containsKey(kidId) || empty(name)) return fail(-1);
                List<JSONObject> own = where(clocks.values(), "kidId", kidId);
                if (own.size() >= 2) return fail(115);
                if (first(own, "clockName", name) != null) return fail(110);
                JSONObject c = obj("id", ++seq);
                c.put("kidId", kidId);
                c.put("enableFlag", 1);
                setClock(c, p);
                clocks.put(seq, c);
                return ok(null);
            }
            case "clock/update": {
                JSONObject c = clocks.get(p.getIntValue("id"));
                if (c == null) return fail(-1);
                if (other(where(clocks.values(), "kidId", c.get("kidId")), "clockName", p.getString("clockName"), c) != null) return fail(110);
                setClock(c, p);
                return ok(null);
            }
            case "clock/enabled":
                return flag(clocks.get(p.getIntValue("id")), p);
            case "clock/delete":
                return clocks.remove(num(arg(s, 2))) == null ? fail(-1) : ok(null);

            // ---- chat groups (group id = kid id) and messages
            case "chat/getGroupList": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject m : where(members.values(), "memberType", USER, "memberId", num(arg(s, 2)))) {
                    l.add(groups.get(m.getIntValue("groupId")));
                }
                return ok(list(l));
            }
            case "chat/getUnreadMsgList": {
                int user = num(arg(s, 2));
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject m : where(members.values(), "memberType", USER, "memberId", user)) {
                    Long read = lastRead.get(m.getIntValue("id"));
                    JSONObject e = obj("groupId", m.getIntValue("groupId"));
                    int count = 0;
                    for (JSONObject msg : where(messages, "groupId", m.getIntValue("groupId"))) {
                        if (msg.getIntValue("sendId") == user || msg.getLongValue("id") <= (read == null ? 0 : read)) continue;
                        count++;
                        e.put("msg", pick(msg, "sendTime", "msgType", "senderType", "content", "audioLength"));
                    }
                    e.put("unreadCount", count);
                    if (count > 0) l.add(e);
                }
                return ok(list(l));
            }
            case "chat/getGroupMemberList":
                return ok(list(where(members.values(), "groupId", num(arg(s, 2)))));
            case "chat/getMsgList": {
                long end = p.getLongValue("endMsgId");
                int size = p.getIntValue("pageSize");
                List<JSONObject> l = new ArrayList<>();
                List<JSONObject> all = where(messages, "groupId", p.getIntValue("groupId"));
                for (int i = all.size() - 1; i >= 0 && l.size() < size; i--) {
                    if (end <= 0 || all.get(i).getLongValue("id") < end) l.add(all.get(i));
                }
                return ok(list(l));
            }
            case "chat/uploadAudio": {
                if (up.isEmpty() || where(members.values(), "groupId", num(arg(s, 2)), "memberId", num(arg(s, 3))).isEmpty()) return fail(27);
                JSONObject r = ok(null);
                r.put("fileUrl", save(up.get(0)));
                return r;
            }
            case "group/update": {
                JSONObject g = groups.get(p.getIntValue("id"));
                String name = p.getString("groupName");
                if (g == null || empty(name)) return fail(-1);
                Set<Object> family = new LinkedHashSet<>(groupUsers(g.getIntValue("id")));
                for (JSONObject o : groups.values()) {
                    if (o != g && name.equals(o.getString("groupName"))) {
                        for (Integer uid : groupUsers(o.getIntValue("id"))) {
                            if (family.contains(uid)) return fail(110);
                        }
                    }
                }
                g.put("groupName", name);
                push(groupUsers(g.getIntValue("id")), 4, g);
                return ok(null);
            }
            case "group/uploadGroupImg": {
                JSONObject g = groups.get(p.getIntValue("id"));
                if (g == null || up.isEmpty()) return fail(27);
                g.put("icon", save(up.get(0)));
                push(groupUsers(g.getIntValue("id")), 4, g);
                return ok(obj("icon", g.getString("icon")));
            }

            // ---- feedback and community posts; image paths are given without the leading "/"
            case "suggest/add": {
                if (empty(p.getString("suggestTitle")) || empty(p.getString("suggestContent"))) return fail(-1);
                JSONObject e = obj("id", ++seq);
                e.put("userId", p.getIntValue("userId"));
                copy(p, e, "suggestTitle", "suggestContent");
                images(e, up);
                suggests.put(e.getInteger("id"), e);
                return ok(null);
            }
            case "suggest/getSuggestList": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject e : where(suggests.values(), "userId", p.getIntValue("userId"))) {
                    l.add(0, pick(e, "id", "userId", "suggestTitle"));
                }
                return ok(list(l));
            }
            case "suggest/getSuggestInfo": {
                JSONObject e = suggests.get(num(arg(s, 2)));
                return e == null ? fail(10) : ok(e);
            }
            case "community/add": {
                if (empty(p.getString("shareContent")) && up.isEmpty()) return fail(-1);
                JSONObject e = obj("id", ++seq);
                e.put("userId", p.getIntValue("userId"));
                e.put("shareContent", p.getString("shareContent") == null ? "" : p.getString("shareContent"));
                e.put("createDate", now());
                images(e, up);
                posts.put(e.getInteger("id"), e);
                return ok(null);
            }
            case "community/getCommunityList": {
                int before = p.getIntValue("id");
                List<JSONObject> l = new ArrayList<>();
                List<JSONObject> all = new ArrayList<>(posts.values());
                for (int i = all.size() - 1; i >= 0 && l.size() < 10; i--) {
                    if (before <= 0 || all.get(i).getIntValue("id") < before) l.add(all.get(i));
                }
                return ok(list(l));
            }

            // ---- app updates: publish is the stand-in's own control (newVersion, note)
            case "apkversion/getApkVersion":
                return ok(apk);
            case "apkversion/publish": {
                String v = p.getString("newVersion");
                if (v == null || !v.matches("\\d+")) return fail(-1);
                apk = obj("newVersion", v);
                apk.put("note", p.getString("note") == null ? "" : p.getString("note"));
                apk.put("downUrl", save(new Backend.Upload("file", "app-" + v + ".apk", new byte[256 * 1024])));
                return ok(apk);
            }

            // ---- commands for a watch, and the watch stand-in
            case "instruction/send": {
                String imei = p.getString("imei"), content = p.getString("content");
                JSONObject kid = first(kids.values(), "imei", imei);
                if (kid == null || empty(content)) return fail(-1);
                JSONObject c = obj("content", content);
                c.put("time", now());
                if (!commands.containsKey(imei)) commands.put(imei, new JSONArray());
                commands.get(imei).add(c);
                if ("#SM#7#".equals(content) || "#SM#8#".equals(content)) kid.put("quiet", "#SM#7#".equals(content) ? 1 : 0);
                return ok(null);
            }
            case "watch/commands": {
                JSONArray l = commands.get(p.getString("imei"));
                return ok(l == null ? null : obj("list", l));
            }
            case "watch/report": {
                JSONObject kid = first(kids.values(), "imei", p.getString("imei"));
                if (kid == null || empty(p.getString("lat")) || empty(p.getString("lng"))) return fail(-1);
                JSONObject pt = obj("id", ++seq);
                pt.put("kidid", kid.getString("id"));
                pt.put("latitude", p.getString("lat"));
                pt.put("longitude", p.getString("lng"));
                pt.put("preci", p.getString("preci") == null ? "" : p.getString("preci"));
                pt.put("pointType", p.getString("pointType") == null ? "3" : p.getString("pointType"));
                pt.put("createDate", p.getString("time") == null ? now() : p.getString("time"));
                pt.put("electricity", p.getString("battery"));
                pt.put("intensity", p.getString("signal"));
                pt.put("shifting", p.containsKey("shifting") ? p.getIntValue("shifting") : 1);
                points.add(pt);
                return ok(null);
            }
            case "watch/alarm": {
                JSONObject kid = first(kids.values(), "imei", p.getString("imei"));
                String kind = p.getString("kind");
                if (kid == null) return fail(-1);
                JSONObject d = obj("id", kid.get("id"));
                d.put("kidName", kid.getString("kidName"));
                int type;
                if ("sos".equals(kind)) {
                    type = 8;
                } else if ("lowbattery".equals(kind)) {
                    type = 7;
                } else if ("leave".equals(kind)) {
                    type = 6;
                    JSONObject rail = first(where(rails.values(), "kidId", kid.get("id")), "enableFlag", 1);
                    if (rail == null) return fail(-1);
                    d.put("railName", rail.getString("railName"));
                    d.put("railId", rail.get("id"));
                } else {
                    return fail(-1);
                }
                List<Integer> family = new ArrayList<>();
                for (JSONObject b : where(binds, "kidId", kid.get("id"))) {
                    family.add(b.getIntValue("userId"));
                }
                push(family, type, d);
                return ok(null);
            }
            default:
                return null;
        }
    }

    // ---- the WebSocket

    /** One /testWS connection; user is -1 for a token that is unknown or was replaced by a later login. */
    final class Sock implements WebSocketListener {
        final int user;
        Session session;

        Sock(int user) {
            this.user = user;
        }

        @Override
        public void onWebSocketConnect(Session s) {
            synchronized (Api.this) {
                session = s;
                if (user < 0) {
                    offline(this, "unknown token");
                    return;
                }
                if (!socks.containsKey(user)) socks.put(user, new ArrayList<Sock>());
                socks.get(user).add(this);
            }
        }

        @Override
        public void onWebSocketText(String text) {
            synchronized (Api.this) {
                received(this, text);
            }
        }

        @Override
        public void onWebSocketClose(int code, String reason) {
            synchronized (Api.this) {
                if (socks.containsKey(user)) socks.get(user).remove(this);
            }
        }

        @Override
        public void onWebSocketError(Throwable e) {
        }

        @Override
        public void onWebSocketBinary(byte[] b, int off, int len) {
        }
    }

    /** Type 1: a message for a group the sender belongs to, stored and sent to its members (sender too). Type 2: read up to msgId. */
    private void received(Sock from, String text) {
        JSONObject m;
        JSONObject d;
        try {
            m = JSON.parseObject(text);
            d = JSON.parseObject(m.getString("data"));
        } catch (RuntimeException e) {
            return;
        }
        if (d == null) return;
        if (m.getIntValue("type") == 1) {
            int gid = d.getIntValue("groupId");
            if (where(members.values(), "groupId", gid, "memberType", USER, "memberId", from.user).isEmpty()) return;
            JSONObject msg = obj("id", (long) ++seq);
            msg.put("groupId", gid);
            msg.put("sendId", from.user);
            msg.put("senderType", 1);
            msg.put("sendTime", empty(d.getString("sendTime")) ? now() : d.getString("sendTime"));
            msg.put("msgType", d.containsKey("msgType") ? d.getIntValue("msgType") : 1);
            msg.put("content", d.getString("content") == null ? "" : d.getString("content"));
            msg.put("audioLength", String.valueOf(d.getIntValue("audioLength")));
            msg.put("fileUrl", d.getString("fileUrl"));
            messages.add(msg);
            push(groupUsers(gid), 1, msg);
        } else if (m.getIntValue("type") == 2) {
            JSONObject row = members.get(d.getIntValue("id"));
            if (row != null && row.getIntValue("memberId") == from.user && row.getIntValue("memberType") == USER) {
                Long had = lastRead.get(row.getIntValue("id"));
                lastRead.put(row.getIntValue("id"), Math.max(had == null ? 0 : had, d.getLongValue("msgId")));
            }
        }
    }

    /** The user logged in on another device: its open connections are sent offline. */
    private void kick(int user) {
        List<Sock> l = socks.remove(user);
        if (l == null) return;
        for (Sock s : l) {
            offline(s, "logged in elsewhere");
        }
    }

    /** Type 3 (forced offline), then a normal close, after which the app does not reconnect. */
    private void offline(Sock s, String why) {
        if (s.session.isOpen()) {
            s.session.getRemote().sendStringByFuture(JSON.toJSONString(frame(3, obj("time", now()))));
            s.session.close(1000, why);
        }
    }

    private void push(Collection<Integer> users, int type, Object data) {
        String text = JSON.toJSONString(frame(type, data));
        for (Integer u : new LinkedHashSet<>(users)) {
            if (!socks.containsKey(u)) continue;
            for (Sock s : socks.get(u)) {
                if (s.session.isOpen()) s.session.getRemote().sendStringByFuture(text);
            }
        }
    }

    /** Type 5 to the group's users: method 1 added, 2 removed, 3 changed. */
    private void pushMember(JSONObject member, int method) {
        JSONObject e = new JSONObject(true);
        e.put("method", method);
        e.putAll(member);
        JSONArray l = new JSONArray();
        l.add(e);
        push(groupUsers(member.getIntValue("groupId")), 5, obj("list", l));
    }

    private static JSONObject frame(int type, Object data) {
        JSONObject f = obj("type", type);
        f.put("data", data);
        return f;
    }

    // ---- helpers

    private List<Integer> groupUsers(int gid) {
        List<Integer> l = new ArrayList<>();
        for (JSONObject m : where(members.values(), "groupId", gid, "memberType", USER)) {
            l.add(m.getIntValue("memberId"));
        }
        return l;
    }

    private JSONObject addMember(int gid, int memberId, int type, String nickName, String icon) {
        JSONObject m = obj("id", ++seq);
        m.put("icon", icon);
        m.put("nickName", nickName);
        m.put("memberId", memberId);
        m.put("memberType", type);
        m.put("groupId", gid);
        members.put(seq, m);
        return m;
    }

    private static JSONObject kidView(JSONObject kid, JSONObject bind) {
        JSONObject v = new JSONObject(true);
        v.putAll(kid);
        v.put("kidRel", bind.get("kidRel"));
        return v;
    }

    private static String rel(int code) {
        return code > 0 && code < REL.length ? REL[code] : "";
    }

    private static void setRail(JSONObject rail, JSONObject p, JSONArray pts) {
        copy(p, rail, "railName", "beginTime", "endTime");
        if (p.containsKey("enableFlag")) rail.put("enableFlag", p.getIntValue("enableFlag"));
        if (p.containsKey("repeatType")) rail.put("repeatType", p.getIntValue("repeatType"));
        if (!pts.isEmpty()) rail.put("points", pts);
    }

    private static JSONArray railPoints(JSONArray in) {
        JSONArray out = new JSONArray();
        for (int i = 0; in != null && i < in.size(); i++) {
            JSONObject pt = obj("latitude", in.getJSONObject(i).getString("latitude"));
            pt.put("longitude", in.getJSONObject(i).getString("longitude"));
            out.add(pt);
        }
        return out;
    }

    private static void setClock(JSONObject c, JSONObject p) {
        copy(p, c, "clockName", "clockTime");
        if (p.containsKey("enableFlag")) c.put("enableFlag", p.getIntValue("enableFlag"));
        if (p.containsKey("repeatType")) c.put("repeatType", p.getIntValue("repeatType"));
    }

    private static JSONObject flag(JSONObject o, JSONObject p) {
        if (o == null) return fail(-1);
        o.put("enableFlag", p.getIntValue("enableFlag"));
        return ok(null);
    }

    private void images(JSONObject e, List<Backend.Upload> up) {
        for (int i = 0; i < up.size(); i++) {
            e.put("imgUrl" + (i + 1), save(up.get(i)).substring(1));
        }
    }

    /** Keeps the file; its path ends with the uploaded name (the chat matches clips by it). */
    private String save(Backend.Upload u) {
        String name = u.name == null ? "" : u.name.replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "/files/" + (++seq) + "/" + (name.isEmpty() ? "file" : name);
        files.put(path, u.bytes);
        return path;
    }

    private static JSONObject pub(JSONObject user) {
        JSONObject v = new JSONObject(true);
        v.putAll(user);
        v.remove("password");
        return v;
    }

    private static JSONObject ok(Object data) {
        JSONObject r = obj("status", 0);
        r.put("data", data);
        return r;
    }

    private static JSONObject fail(int status) {
        return obj("status", status);
    }

    private static JSONObject list(List<JSONObject> l) {
        return l.isEmpty() ? null : obj("list", l);
    }

    private static JSONObject obj(String k, Object v) {
        JSONObject o = new JSONObject(true);
        o.put(k, v);
        return o;
    }

    private static JSONObject pick(JSONObject src, String... keys) {
        JSONObject o = new JSONObject(true);
        for (String k : keys) {
            o.put(k, src.get(k));
        }
        return o;
    }

    /** Copies the given keys that the request carries (non-null) as strings. */
    private static void copy(JSONObject p, JSONObject to, String... keys) {
        for (String k : keys) {
            if (p.getString(k) != null) to.put(k, p.getString(k));
        }
    }

    /** Rows whose keys equal the values (compared as text, so 7 matches "7"): key1, value1, key2, value2 ... */
    private static List<JSONObject> where(Collection<JSONObject> rows, Object... kv) {
        List<JSONObject> l = new ArrayList<>();
        outer:
        for (JSONObject r : rows) {
            for (int i = 0; i < kv.length; i += 2) {
                if (!String.valueOf(kv[i + 1]).equals(String.valueOf(r.get(kv[i])))) continue outer;
            }
            l.add(r);
        }
        return l;
    }

    private static JSONObject first(Collection<JSONObject> rows, String k, Object v) {
        List<JSONObject> l = where(rows, k, v);
        return l.isEmpty() ? null : l.get(0);
    }

    private static JSONObject other(Collection<JSONObject> rows, String k, Object v, JSONObject self) {
        for (JSONObject r : where(rows, k, v)) {
            if (r != self) return r;
        }
        return null;
    }

    private static String arg(String[] s, int i) {
        return i < s.length ? s[i] : "";
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
