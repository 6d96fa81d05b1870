package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers and the Aliyun OSS service: HTTP on port 80 and HTTPS on 443 of
 * the address that stubs/hosts gives the app's hosts, one handler. Any Host not ending in
 * aliyuncs.com is the API (routed by path); the bucket "zhenghun"
 * (zhenghun.oss-cn-hangzhou.aliyuncs.com, or path-style oss-cn-hangzhou.aliyuncs.com/zhenghun/)
 * stores, serves and deletes objects. The state is seeded
 * from stubs/backend/seed.json and stubs/backend/oss/, every reply is computed from it and every
 * write changes it. Values in the state are strings, as the app reads them.
 */
public final class Backend {
    /** The whole state: seed.json's lists (users, posts, forums, comments, jifen, ...) as changed since. */
    public static JSONObject state;
    /** OSS objects by key. */
    public static final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    static final String OSS = "https://zhenghun.oss-cn-hangzhou.aliyuncs.com/";
    static final Map<String, Api> API = new HashMap<>();

    interface Api {
        Object call(Map<String, String> p) throws Exception;
    }

    /** A refusal, answered as {"status":status,"msg":msg}. */
    static class No extends RuntimeException {
        final int status;

        No(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    static No no(String msg) {
        return new No(0, msg);
    }

    /**
     * Loads the seed and serves on ports 80 and 443; a second call does nothing. Each Robolectric
     * sandbox has its own copy of this class: the servers, kept JVM-wide, then route to the copy
     * that called last.
     */
    public static synchronized void start() {
        Object running = System.getProperties().get("backend.servers");
        if (running instanceof HttpServer[]) {
            if (System.getProperties().get("backend.owner") != Backend.class) {
                for (HttpServer s : (HttpServer[]) running) {
                    s.removeContext("/");
                    s.createContext("/", Backend::handle);
                }
                System.getProperties().put("backend.owner", Backend.class);
            }
            if (state != null) {
                return;
            }
        }
        try {
            load();
            if (running != null) {
                return;
            }
            char[] pw = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore"))) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            InetAddress address = InetAddress.getByName("api.app-backend.example");
            HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
            for (HttpServer s : new HttpServer[]{http, https}) {
                s.createContext("/", Backend::handle);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "backend");
                    t.setDaemon(true);
                    return t;
                }));
                s.start();
            }
            System.getProperties().put("backend.servers", new HttpServer[]{http, https});
            System.getProperties().put("backend.owner", Backend.class);
        } catch (Exception e) {
            throw new RuntimeException("backend stand-in could not start", e);
        }
    }

    /** (Re)loads the state from seed.json and the OSS objects from stubs/backend/oss/. */
    public static synchronized void load() throws IOException, JSONException {
        Path dir = Paths.get(System.getProperty("stubs.dir", "stubs"), "backend");
        state = new JSONObject(new String(Files.readAllBytes(dir.resolve("seed.json")), StandardCharsets.UTF_8));
        objects.clear();
        Path oss = dir.resolve("oss");
        try (Stream<Path> files = Files.walk(oss)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                objects.put(oss.relativize(f).toString().replace('\\', '/'), Files.readAllBytes(f));
            }
        }
    }

    public static void main(String[] args) {
        start();
    }

    /** The user with this uid, or null. */
    public static JSONObject user(String uid) {
        return find("users", "uid", uid);
    }

    /** One list of the state (created empty when missing). */
    public static JSONArray list(String name) {
        JSONArray a = state.optJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            put(state, name, a);
        }
        return a;
    }

    /** The first row of the list whose key equals value, or null. */
    public static JSONObject find(String list, String key, String value) {
        for (JSONObject r : rows(list, r -> String.valueOf(value).equals(r.optString(key)))) {
            return r;
        }
        return null;
    }

    static List<JSONObject> rows(String name, Predicate<JSONObject> keep) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = list(name);
        for (int i = 0; i < a.length(); i++) {
            JSONObject r = a.optJSONObject(i);
            if (r != null && keep.test(r)) {
                out.add(r);
            }
        }
        return out;
    }

    static List<JSONObject> newest(List<JSONObject> l) {
        l.sort(Comparator.comparingInt((JSONObject r) -> r.optInt("id")).reversed());
        return l;
    }

    static JSONObject add(String name, JSONObject r) {
        list(name).put(r);
        return r;
    }

    /** The next id after every id in the given lists (posts and forums share one sequence). */
    static String id(String... names) {
        int max = 0;
        for (String n : names) {
            for (JSONObject r : rows(n, r -> true)) {
                max = Math.max(max, r.optInt("id"));
            }
        }
        return String.valueOf(max + 1);
    }

    static JSONObject put(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    static JSONObject o(Object... kv) {
        JSONObject r = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            put(r, (String) kv[i], kv[i + 1]);
        }
        return r;
    }

    static JSONObject ok(String msg, Object... kv) {
        return put(put(o(kv), "status", 1), "msg", msg);
    }

    static JSONArray arr(List<JSONObject> l, Function<JSONObject, JSONObject> f) {
        JSONArray out = new JSONArray();
        l.forEach(r -> out.put(f.apply(r)));
        return out;
    }

    /** Page p.page (10 a page) of the rows; an empty later page is refused. */
    static JSONArray page(List<JSONObject> l, Map<String, String> p, Function<JSONObject, JSONObject> f) {
        int page = Math.max(1, num(p.get("page")));
        JSONArray out = arr(l.subList(Math.min(l.size(), (page - 1) * 10), Math.min(l.size(), page * 10)), f);
        if (out.length() == 0 && page > 1) {
            throw no("没有更多了");
        }
        return out;
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String s(Map<String, String> p, String key) {
        return p.getOrDefault(key, "").trim();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    /** The logged-in user named by uid+auth. */
    static JSONObject me(Map<String, String> p) {
        JSONObject u = user(s(p, "uid"));
        if (u == null || u.optString("auth").isEmpty() || !u.optString("auth").equals(s(p, "auth"))) {
            throw no("请先登录");
        }
        return u;
    }

    static JSONObject must(JSONObject r, String msg) {
        if (r == null) {
            throw no(msg);
        }
        return r;
    }

    /** Moves coins on a user and records the movement (type "1" in, "0" out). */
    static void coins(JSONObject u, int delta, String remark) {
        put(u, "jifen", String.valueOf(u.optInt("jifen") + delta));
        add("jifen", o("id", id("jifen"), "uid", u.optString("uid"), "type", delta > 0 ? "1" : "0",
                "number", String.valueOf(Math.abs(delta)), "remark", remark, "shijian", now()));
    }

    /** Kilometres between the lat/lng params and a row's lat/lng; 1e9 when either is unknown. */
    static double dist(Map<String, String> p, JSONObject r) {
        try {
            double la1 = Math.toRadians(Double.parseDouble(p.get("lat"))), lo1 = Math.toRadians(Double.parseDouble(p.get("lng")));
            double la2 = Math.toRadians(Double.parseDouble(r.optString("lat"))), lo2 = Math.toRadians(Double.parseDouble(r.optString("lng")));
            double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin((lo2 - lo1) / 2), 2);
            return 12742 * Math.asin(Math.sqrt(h));
        } catch (Exception e) {
            return 1e9;
        }
    }

    static String juli(Map<String, String> p, JSONObject r) {
        double d = dist(p, r);
        return d >= 1e9 ? "未知" : String.format(Locale.US, "%.1fkm", d);
    }

    /** "1"/"0" as stored, or "男"/"女" for callers that compare with "男". */
    static String gender(JSONObject u, boolean word) {
        String g = u.optString("gender");
        return word ? ("1".equals(g) ? "男" : "女") : g;
    }

    static String userinfo(JSONObject u) {
        String age = u.optString("nianling");
        return ((age.matches("\\d+") ? age + "岁 " : "") + u.optString("xueli").replace("未填", "")).trim();
    }

    static String cut(String s, int n) {
        return s.length() > n ? s.substring(0, n) + "…" : s;
    }

    /** OSS URLs of the keys in "k1,k2,". */
    static JSONArray photos(String keys) {
        JSONArray a = new JSONArray();
        for (String k : keys.split(",")) {
            if (!k.trim().isEmpty()) {
                a.put(OSS + k.trim());
            }
        }
        return a;
    }

    static JSONObject photosOf(JSONObject r) {
        return r.optJSONArray("photo") == null ? put(r, "photo", new JSONArray()) : r;
    }

    /** A post as the feeds and dongtai/view read it; word picks the gender form. */
    static JSONObject post(JSONObject d, Map<String, String> p, boolean word) {
        JSONObject u = user(d.optString("uid")), f = find("forums", "id", d.optString("goid"));
        String id = d.optString("id"), cover = "", title = "";
        if ("2".equals(d.optString("types")) && f != null) {
            cover = photosOf(f).optJSONArray("photo").optString(0, "");
            title = cut(f.optString("info"), 20);
        }
        JSONArray photo = photosOf(d).optJSONArray("photo");
        return o("id", id, "uid", u.optString("uid"), "types", d.optString("types"), "goid", d.optString("goid"),
                "info", d.optString("info"), "zan", d.optString("zan", "0"), "shang", d.optString("shang", "0"),
                "dashang", "已获打赏" + d.optString("shang", "0") + "金币",
                "comment", String.valueOf(rows("comments", c -> id.equals(c.optString("pid"))).size()),
                "address", d.optString("address"), "city", d.optString("city"), "district", d.optString("district"),
                "shijian", d.optString("shijian"), "avatar", u.optString("avatar"), "nickname", u.optString("nickname"),
                "vip", u.optString("vip"), "gender", gender(u, word), "userinfo", userinfo(u), "juli", juli(p, d),
                "thumb", photo, "photo", photo, "cover", cover, "title", title, "forum_cover", cover, "forum_title", title);
    }

    /** A user row for user/find and user/look. */
    static JSONObject card(JSONObject u) {
        return o("uid", u.optString("uid"), "nickname", u.optString("nickname"), "avatar", u.optString("avatar"),
                "city", u.optString("city"), "gender", gender(u, true), "nian", u.optString("nianling"),
                "xueli", u.optString("xueli"), "remark", u.optString("remark"));
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
    }

    static final String[] PROFILE = {"gender", "shouru", "xueli", "shengao", "tizhong", "fang", "che", "nianling", "nickname"};
    static final String[] MATE = {"xueli", "shengao", "che", "fang", "nianling", "shouru"};

    static {
        API.put("index/checkVer", p -> put(new JSONObject(state.optJSONObject("version").toString()), "status", 1));
        API.put("index/home", p -> {
            List<JSONObject> us = rows("users", r -> true);
            us.sort(Comparator.comparing((JSONObject u) -> !u.optString("city").equals(s(p, "city"))));
            List<JSONObject> articles = newest(rows("articles", r -> true)), posts = newest(rows("posts", r -> true));
            return ok("", "side", arr(rows("banners", r -> true), b -> o("cover", b.optString("cover"))),
                    "mx", list("mx"),
                    "baodian", arr(articles.subList(0, Math.min(3, articles.size())),
                            a -> o("id", a.optString("id"), "title", a.optString("title"), "info", a.optString("info"))),
                    "tongcheng", arr(us.subList(0, Math.min(9, us.size())), u -> o("uid", u.optString("uid"),
                            "info", u.optString("nickname"), "avatar", u.optString("avatar"), "gender", gender(u, true))),
                    "dongtai", arr(posts.subList(0, Math.min(10, posts.size())), d -> post(d, p, true)));
        });

        // users
        API.put("user/reg", p -> {
            String name = s(p, "username"), pw = s(p, "password");
            if (name.isEmpty() || pw.isEmpty()) {
                throw no("请输入用户名和密码");
            }
            if (find("users", "username", name) != null) {
                throw no("用户名已被注册");
            }
            JSONObject u = add("users", o("uid", String.valueOf(rows("users", r -> true).stream()
                            .mapToInt(r -> r.optInt("uid")).max().orElse(0) + 1),
                    "username", name, "password", pw, "auth", UUID.randomUUID().toString().replace("-", ""),
                    "imToken", UUID.randomUUID().toString(), "nickname", name, "avatar", OSS + "Data/seed/avatar0.png",
                    "vip", "0", "jifen", "0", "renzheng", "0", "city", "", "district", "", "lat", "", "lng", "",
                    "remark", "这个人很懒，什么都没有写", "mate", new JSONObject()));
            for (String f : PROFILE) {
                if (!u.has(f)) {
                    put(u, f, f.equals("gender") ? "1" : "未填");
                }
            }
            for (String f : MATE) {
                put(u.optJSONObject("mate"), f, "不限");
            }
            return ok("注册成功", "uid", u.optString("uid"), "auth", u.optString("auth"), "imToken", u.optString("imToken"));
        });
        API.put("user/login", p -> {
            JSONObject u = find("users", "username", s(p, "username"));
            if (u == null || !u.optString("password").equals(s(p, "password"))) {
                throw no("用户名或密码错误");
            }
            return ok("登录成功", "uid", u.optString("uid"), "auth", u.optString("auth"), "imToken", u.optString("imToken"));
        });
        API.put("user/view_user_info", p -> {
            JSONObject u = must(user(s(p, "uid")), "用户不存在");
            return ok("", "result", o("thumb", u.optString("avatar"), "nickname", u.optString("nickname")));
        });
        API.put("user/view_user", p -> {
            JSONObject u = me(p), r = o("uid", u.optString("uid"), "username", u.optString("username"),
                    "avatar", u.optString("avatar"), "jifen", u.optString("jifen"), "vip", u.optString("vip"));
            for (String f : PROFILE) {
                put(r, f, u.optString(f));
            }
            return ok("", "result", r);
        });
        for (String f : PROFILE) {
            API.put("user/set_" + f, p -> {
                JSONObject u = me(p);
                String v = s(p, "val");
                if (v.isEmpty() || f.equals("gender") && !v.matches("[01]")) {
                    throw no("请填写正确的内容");
                }
                put(u, f, v);
                return ok("修改成功");
            });
        }
        API.put("user/set_avatar", p -> {
            JSONObject u = me(p);
            if (s(p, "avatar").isEmpty()) {
                throw no("请选择头像");
            }
            put(u, "avatar", OSS + s(p, "avatar"));
            return ok("修改头像成功");
        });
        API.put("user/viewhome", p -> {
            JSONObject u = must(user(s(p, "uid")), "用户不存在"), viewer = user(s(p, "lookuid"));
            String uid = u.optString("uid");
            Map<String, String> at = new HashMap<>();
            if (viewer != null && !viewer.optString("uid").equals(uid)) {
                String look = viewer.optString("uid");
                at.put("lat", viewer.optString("lat"));
                at.put("lng", viewer.optString("lng"));
                JSONArray keep = new JSONArray();
                rows("visits", v -> !(v.optString("uid").equals(uid) && v.optString("lookuid").equals(look))).forEach(keep::put);
                put(state, "visits", keep);
                add("visits", o("id", id("visits"), "uid", uid, "lookuid", look, "shijian", now()));
            }
            List<JSONObject> got = rows("liwu", g -> g.optString("userid").equals(uid));
            JSONObject user = o("thumb", u.optString("avatar"), "gender", gender(u, false), "liwu", String.valueOf(got.size()),
                    "follow", String.valueOf(rows("follows", f -> f.optString("userid").equals(uid)).size()));
            for (String f : new String[]{"renzheng", "nickname", "vip", "nianling", "jifen", "remark", "shengao", "tizhong",
                    "xueli", "shouru", "fang", "che"}) {
                put(user, f, u.optString(f));
            }
            JSONArray gifts = new JSONArray();
            for (JSONObject g : rows("gifts", r -> true)) {
                long n = got.stream().filter(r -> r.optString("gid").equals(g.optString("id"))).count();
                if (n > 0) {
                    gifts.put(o("name", g.optString("name"), "jifen", g.optString("jifen"), "cover", g.optString("cover"),
                            "number", String.valueOf(n)));
                }
            }
            return ok("", "user", user, "mate", u.optJSONObject("mate"),
                    "dongtai", arr(newest(rows("posts", d -> d.optString("uid").equals(uid))), d -> post(d, at, true)),
                    "liwu", gifts.length() > 0 ? o("status", 1, "result", gifts) : o("status", 0, "msg", "还没有收到礼物"));
        });
        API.put("user/follow", p -> {
            JSONObject u = me(p), to = must(user(s(p, "userid")), "用户不存在");
            String uid = u.optString("uid"), userid = to.optString("uid");
            if (uid.equals(userid)) {
                throw no("不能关注自己");
            }
            if (!rows("follows", f -> f.optString("uid").equals(uid) && f.optString("userid").equals(userid)).isEmpty()) {
                throw no("已经关注过了");
            }
            add("follows", o("id", id("follows"), "uid", uid, "userid", userid, "shijian", now()));
            return ok("关注成功");
        });
        API.put("user/checkChat", p -> {
            if (!"1".equals(me(p).optString("vip"))) {
                throw no("只有VIP会员才能发起聊天，请先升级VIP");
            }
            return ok("可以聊天");
        });
        API.put("user/look", p -> {
            JSONObject u = me(p);
            if (!"1".equals(u.optString("vip"))) {
                throw new No(3, "开通VIP会员后才能查看谁看过我");
            }
            JSONArray a = page(newest(rows("visits", v -> v.optString("uid").equals(u.optString("uid")))), p,
                    v -> put(card(user(v.optString("lookuid"))), "shijian", v.optString("shijian")));
            return ok("", "result", a, "visitors", a);
        });
        API.put("user/find", p -> {
            List<JSONObject> us = rows("users", r -> true);
            us.sort(Comparator.comparingDouble((JSONObject u) -> dist(p, u)));
            JSONArray a = page(us, p, u -> put(card(u), "juli", juli(p, u)));
            return ok("", "users", a, "result", a);
        });
        API.put("user/tixian", p -> {
            JSONObject u = me(p);
            int n = num(p.get("number"));
            if (n <= 0) {
                throw no("请选择兑换金币数量");
            }
            if (s(p, "name").length() < 2 || s(p, "account").length() < 2) {
                throw no("请输入支付宝收款人和账户");
            }
            if (u.optInt("jifen") < n) {
                throw no("金币不足");
            }
            coins(u, -n, "提现");
            add("tixian", o("id", id("tixian"), "uid", u.optString("uid"), "name", s(p, "name"), "account", s(p, "account"),
                    "number", String.valueOf(n), "price", new BigDecimal(n * 8L).movePointLeft(3).stripTrailingZeros().toPlainString(),
                    "shijian", now(), "status", "0"));
            return ok("提现申请已提交，请等待打款");
        });
        API.put("user/tixian_list", p -> {
            String uid = me(p).optString("uid");
            return ok("", "result", arr(newest(rows("tixian", t -> t.optString("uid").equals(uid))), t -> t));
        });
        API.put("jifen/getlist", p -> {
            String uid = me(p).optString("uid");
            return ok("", "result", page(newest(rows("jifen", j -> j.optString("uid").equals(uid))), p, j -> j));
        });
        API.put("mate/get_mate", p -> ok("", "result", me(p).optJSONObject("mate")));
        for (String f : MATE) {
            API.put("mate/set_" + f, p -> {
                JSONObject u = me(p);
                if (s(p, "id").isEmpty()) {
                    throw no("请选择条件");
                }
                put(u.optJSONObject("mate"), f, s(p, "id"));
                return ok("设置成功");
            });
        }

        // posts
        API.put("dongtai/get_list", p -> {
            List<JSONObject> l = newest(rows("posts", r -> true));
            if ("near".equals(s(p, "type"))) {
                l.sort(Comparator.comparingDouble((JSONObject d) -> dist(p, d)));
            }
            return ok("", "result", page(l, p, d -> post(d, p, false)));
        });
        API.put("dongtai/add", p -> {
            JSONObject u = me(p);
            if (s(p, "info").isEmpty()) {
                throw no("请输入动态内容");
            }
            JSONArray photo = photos(s(p, "photo"));
            add("posts", o("id", id("posts", "forums"), "uid", u.optString("uid"), "types", photo.length() > 0 ? "1" : "0",
                    "goid", "0", "info", s(p, "info"), "photo", photo, "lat", s(p, "lat"), "lng", s(p, "lng"),
                    "city", s(p, "city"), "district", s(p, "district"), "address", s(p, "address"),
                    "zan", "0", "shang", "0", "shijian", now()));
            return ok("发布成功");
        });
        API.put("dongtai/view", p -> ok("", "result", post(must(find("posts", "id", s(p, "id")), "动态不存在"), p, false)));
        API.put("dongtai/comment", p -> {
            String pid = must(find("posts", "id", s(p, "id")), "动态不存在").optString("id");
            return ok("", "result", page(newest(rows("comments", c -> c.optString("pid").equals(pid))), p, c -> {
                JSONObject u = user(c.optString("uid"));
                return o("id", c.optString("id"), "uid", u.optString("uid"), "avatar", u.optString("avatar"),
                        "nickname", u.optString("nickname"), "gender", gender(u, true), "info", c.optString("info"),
                        "city", c.optString("city"), "district", c.optString("district"), "shijian", c.optString("shijian"));
            }));
        });
        API.put("dongtai/add_comment", p -> {
            JSONObject u = me(p), d = must(find("posts", "id", s(p, "id")), "动态不存在");
            if (s(p, "info").isEmpty()) {
                throw no("请输入评论内容");
            }
            add("comments", o("id", id("comments"), "pid", d.optString("id"), "uid", u.optString("uid"), "info", s(p, "info"),
                    "city", s(p, "city"), "district", s(p, "district"), "lat", s(p, "lat"), "lng", s(p, "lng"), "shijian", now()));
            return ok("评论成功");
        });
        API.put("dongtai/dashang", p -> {
            JSONObject u = me(p), d = find("posts", "id", s(p, "id")), t = d != null ? d : must(find("forums", "id", s(p, "id")), "内容不存在");
            JSONObject author = user(t.optString("uid"));
            int n = num(p.get("number"));
            if (n <= 0) {
                throw no("请输入打赏金币数量");
            }
            if (author.optString("uid").equals(u.optString("uid"))) {
                throw no("不能打赏自己");
            }
            if (u.optInt("jifen") < n) {
                throw no("金币不足");
            }
            coins(u, -n, "打赏" + author.optString("nickname"));
            coins(author, n, "收到" + u.optString("nickname") + "的打赏");
            String key = d != null ? "shang" : "dafu";
            put(t, key, String.valueOf(t.optInt(key) + n));
            if (d != null) {
                add("comments", o("id", id("comments"), "pid", d.optString("id"), "uid", u.optString("uid"),
                        "info", "打赏了" + n + "金币", "city", u.optString("city"), "district", u.optString("district"), "shijian", now()));
            }
            return ok("打赏成功，感谢您的支持");
        });
        for (String kind : new String[]{"dongtai", "forum"}) {
            API.put(kind + "/jubao", p -> {
                JSONObject u = me(p);
                must(find(kind.equals("dongtai") ? "posts" : "forums", "id", s(p, "id")), "内容不存在");
                add("reports", o("id", id("reports"), "type", kind, "tid", s(p, "id"), "uid", u.optString("uid"), "info", s(p, "info"), "shijian", now()));
                return ok("举报成功，感谢您的反馈");
            });
        }

        // forums
        API.put("forum/cate", p -> ok("", "result", arr(rows("cates", r -> true), c -> o("id", c.optString("id"), "name", c.optString("name")))));
        API.put("forum/get_list", p -> {
            List<JSONObject> l = newest(rows("forums", f -> f.optString("cid").equals(s(p, "cid"))));
            l.sort(Comparator.comparing((JSONObject f) -> !"1".equals(f.optString("top"))));
            return ok("", "result", page(l, p, f -> {
                JSONObject u = user(f.optString("uid"));
                return o("id", f.optString("id"), "top", f.optString("top"), "nickname", u.optString("nickname"),
                        "nianling", u.optString("nianling"), "gender", gender(u, false), "city", f.optString("city"),
                        "avatar", u.optString("avatar"), "thumb", photosOf(f).optJSONArray("photo"), "info", f.optString("info"),
                        "number", String.valueOf(rows("replies", r -> r.optString("fid").equals(f.optString("id"))).size()),
                        "shijian", f.optString("shijian"));
            }));
        });
        API.put("forum/add", p -> {
            JSONObject u = me(p);
            if (s(p, "info").isEmpty()) {
                throw no("请输入帖子内容");
            }
            must(find("cates", "id", s(p, "cid")), "版块不存在");
            String fid = id("posts", "forums");
            add("forums", o("id", fid, "cid", s(p, "cid"), "uid", u.optString("uid"), "info", s(p, "info"),
                    "photo", photos(s(p, "photo")), "lat", s(p, "lat"), "lng", s(p, "lng"), "city", s(p, "city"),
                    "district", s(p, "district"), "address", s(p, "address"), "top", "0", "dafu", "0", "shijian", now()));
            if ("1".equals(s(p, "ifshow"))) {
                add("posts", o("id", id("posts", "forums"), "uid", u.optString("uid"), "types", "2", "goid", fid,
                        "info", s(p, "info"), "photo", new JSONArray(), "lat", s(p, "lat"), "lng", s(p, "lng"),
                        "city", s(p, "city"), "district", s(p, "district"), "address", s(p, "address"),
                        "zan", "0", "shang", "0", "shijian", now()));
            }
            return ok("发布成功");
        });
        API.put("forum/view", p -> {
            JSONObject f = must(find("forums", "id", s(p, "id")), "帖子不存在"), u = user(f.optString("uid"));
            List<JSONObject> replies = newest(rows("replies", r -> r.optString("fid").equals(f.optString("id"))));
            Collections.reverse(replies);
            JSONArray photo = new JSONArray();
            JSONArray urls = photosOf(f).optJSONArray("photo");
            for (int i = 0; num(p.get("page")) <= 1 && i < urls.length(); i++) {
                photo.put(o("photo", urls.optString(i), "thumb", urls.optString(i)));
            }
            return ok("", "result", o("avatar", u.optString("avatar"), "nickname", u.optString("nickname"),
                    "city", f.optString("city"), "nianling", u.optString("nianling"), "gender", gender(u, false),
                    "dafu", "已获打赏" + f.optString("dafu", "0") + "金币", "shijian", f.optString("shijian"),
                    "info", f.optString("info"), "photo", photo, "reply", arr(replies, r -> {
                        JSONObject ru = user(r.optString("uid"));
                        return o("id", r.optString("id"), "avatar", ru.optString("avatar"), "nickname", ru.optString("nickname"),
                                "info", r.optString("info"), "shijian", r.optString("shijian"));
                    })));
        });
        API.put("forum/reply", p -> {
            JSONObject u = me(p), f = must(find("forums", "id", s(p, "forum_id")), "帖子不存在");
            if (s(p, "info").isEmpty()) {
                throw no("请输入回复内容");
            }
            add("replies", o("id", id("replies"), "fid", f.optString("id"), "uid", u.optString("uid"), "info", s(p, "info"), "shijian", now()));
            return ok("回复成功");
        });
        API.put("video/add", p -> {
            JSONObject u = me(p);
            if (s(p, "info").isEmpty() || s(p, "videourl").isEmpty()) {
                throw no("请上传视频并填写描述");
            }
            add("videos", o("id", id("videos"), "uid", u.optString("uid"), "info", s(p, "info"), "video", OSS + s(p, "videourl"),
                    "cover", OSS + s(p, "cover"), "videoheight", s(p, "videoheight"), "videowidth", s(p, "videowidth"),
                    "lat", s(p, "lat"), "lng", s(p, "lng"), "city", s(p, "city"), "district", s(p, "district"),
                    "status", "0", "shijian", now()));
            return ok("发布成功，等待审核");
        });

        // gifts, articles, VIP
        API.put("liwu/get_list", p -> ok("", "result", arr(rows("gifts", r -> true), g -> o("id", g.optString("id"),
                "name", g.optString("name"), "jifen", g.optString("jifen"), "cover", g.optString("cover")))));
        API.put("liwu/send", p -> {
            JSONObject u = me(p), to = must(user(s(p, "userid")), "用户不存在"), g = must(find("gifts", "id", s(p, "id")), "礼物不存在");
            int price = g.optInt("jifen");
            if (to.optString("uid").equals(u.optString("uid"))) {
                throw no("不能给自己送礼物");
            }
            if (u.optInt("jifen") < price) {
                throw no("金币不足");
            }
            coins(u, -price, "送出礼物" + g.optString("name"));
            coins(to, price, "收到礼物" + g.optString("name"));
            add("liwu", o("id", id("liwu"), "uid", u.optString("uid"), "userid", to.optString("uid"), "gid", g.optString("id"), "shijian", now()));
            return ok("赠送成功");
        });
        API.put("liwu/index", p -> {
            StringBuilder b = new StringBuilder("<ul>");
            String uid = s(p, "uid");
            for (JSONObject r : newest(rows("liwu", r -> uid.isEmpty() || uid.equals(r.optString("uid")) || uid.equals(r.optString("userid"))))) {
                JSONObject g = find("gifts", "id", r.optString("gid"));
                b.append("<li>").append(esc(user(r.optString("uid")).optString("nickname"))).append(" 送给 ")
                        .append(esc(user(r.optString("userid")).optString("nickname"))).append(" ").append(esc(g.optString("name")))
                        .append("（").append(g.optString("jifen")).append("金币） ").append(r.optString("shijian")).append("</li>");
            }
            return html("送礼物记录", b.length() > 4 ? b + "</ul>" : "<p>还没有送礼物记录</p>");
        });
        API.put("article/get_list", p -> ok("", "result", page(newest(rows("articles", r -> true)), p,
                a -> o("id", a.optString("id"), "title", a.optString("title"), "info", a.optString("info")))));
        API.put("article/view", p -> {
            JSONObject a = find("articles", "id", s(p, "id"));
            return a == null ? html("文章不存在", "") : html(a.optString("title"), "<p>" + esc(a.optString("content")) + "</p>");
        });
        API.put("vip/index", p -> {
            JSONObject u = user(s(p, "uid"));
            return html("开通VIP会员", (u == null ? "" : "<p>" + esc(u.optString("nickname")) + "："
                    + ("1".equals(u.optString("vip")) ? "已是VIP会员" : "还不是VIP会员") + "</p>")
                    + "<p>VIP会员可以：与任何会员聊天、查看谁看过我。</p><p>30元/月</p><p><a href=\"/vip/buy\">立即开通</a></p>");
        });
        API.put("vip/buy", p -> html("订单未支付", "<p>没有可用的支付服务，订单未支付，VIP未开通。</p>"));
    }

    static void form(String s, Map<String, String> p) {
        if (s == null) {
            return;
        }
        for (String kv : s.split("&")) {
            if (!kv.isEmpty()) {
                int i = kv.indexOf('=');
                p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }

    static void handle(HttpExchange x) throws IOException {
        try {
            String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = x.getRequestURI().getPath();
            byte[] body = x.getRequestBody().readAllBytes();
            if (host.endsWith("aliyuncs.com")) {
                // The bucket is state too: it takes the lock that the API and load() take.
                synchronized (Backend.class) {
                    // No Authorization signature is checked here. OSS checks each request's
                    // signature unless the bucket's ACL allows anonymous access.
                    oss(x, host.startsWith("zhenghun.") ? path.substring(1) : path.replaceFirst("^/zhenghun/", ""), body);
                }
                return;
            }
            Map<String, String> p = new HashMap<>();
            form(x.getRequestURI().getRawQuery(), p);
            form(new String(body, StandardCharsets.UTF_8), p);
            for (String h : new String[]{"uid", "auth"}) {
                if (!p.containsKey(h) && x.getRequestHeaders().getFirst(h) != null) {
                    p.put(h, x.getRequestHeaders().getFirst(h));
                }
            }
            Api api = API.get(path.replaceAll("^/+|/+$", ""));
            Object out;
            synchronized (Backend.class) {
                try {
                    out = api == null ? new No(0, "接口不存在") : api.call(p);
                } catch (No n) {
                    out = n;
                }
            }
            if (out instanceof No) {
                out = o("status", ((No) out).status, "msg", ((No) out).getMessage());
            }
            send(x, api == null ? 404 : 200, out instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
                    out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            x.close();
        }
    }

    /** The OSS bucket: PUT stores, DELETE removes, GET/HEAD serve (404 when missing). */
    static void oss(HttpExchange x, String key, byte[] body) throws Exception {
        x.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT));
        // Only PUT and DELETE are told apart, so any other method, POST included, is served as a
        // GET. OSS gives POST its own meanings, such as form uploads. The query string is never
        // read, so a multipart part upload (a PUT carrying partNumber and uploadId) replaces the
        // whole object here.
        switch (x.getRequestMethod()) {
            case "PUT":
                // Only the bytes are kept. OSS also keeps the Content-Type sent with the upload
                // and returns it on later reads.
                objects.put(key, body);
                StringBuilder md5 = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
                    md5.append(String.format("%02X", b));
                }
                x.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
                send(x, 200, null, null);
                return;
            case "DELETE":
                objects.remove(key);
                send(x, 204, null, null);
                return;
            default:
                byte[] data = objects.get(key);
                if (data == null) {
                    // OSS's error XML also carries Message, RequestId, HostId and Key; this stub
                    // sends only Code.
                    send(x, 404, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code></Error>"
                            .getBytes(StandardCharsets.UTF_8));
                } else {
                    // The type is guessed from the key's extension, with png, jpg/jpeg and mp4
                    // known and all else sent as octet-stream. OSS instead returns the type stored
                    // when the object was uploaded.
                    String ext = key.substring(key.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
                    send(x, 200, ext.equals("png") ? "image/png" : ext.matches("jpe?g") ? "image/jpeg"
                            : ext.equals("mp4") ? "video/mp4" : "application/octet-stream", data);
                }
        }
    }

    static void send(HttpExchange x, int code, String type, byte[] data) throws IOException {
        if (type != null) {
            x.getResponseHeaders().set("Content-Type", type);
        }
        boolean head = x.getRequestMethod().equals("HEAD");
        x.sendResponseHeaders(code, data == null || data.length == 0 ? -1 : head ? -1 : data.length);
        if (data != null && data.length > 0 && !head) {
            try (OutputStream os = x.getResponseBody()) {
                os.write(data);
            }
        }
    }
}
