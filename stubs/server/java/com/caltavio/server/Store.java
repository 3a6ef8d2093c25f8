/*
 * Stand-in for the shop's API server (not the real one): the in-memory store behind StubServer.
 * Tables are lists of JSON rows seeded from stubs/server/data/*.json; region names and warehouse
 * ids come from the app's own region table (src/main/assets/regions.tsv). Seed keys ending in
 * "_days" are turned into unix seconds relative to the start time (e.g. "end_date_days": 30).
 * Callers hold the store's lock (synchronized on it) while they read or change it.
 */
package com.caltavio.server;

import com.caltavio.app.model.ApiError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String VERSION = "1504081";
    static final long TOKEN_LIFE = 30L * 86400;
    static final long TS_WINDOW = 86400;
    static final long SMS_LIFE = 600;
    static final SecureRandom RANDOM = new SecureRandom();

    JsonObject config;
    final List<JsonObject> tags, products, comments, keywords;
    final List<JsonObject> ads, notices, shareContents, campaigns, promotions;
    final List<JsonObject> bonusTypes, bonusCodes, bonuses, giftCards, shareRewards;
    final List<JsonObject> users, addresses, orders, accountLogs, feedbacks = new ArrayList<>();
    final Map<Integer, LinkedHashMap<Integer, Integer>> carts = new HashMap<>();
    final Map<Integer, Set<Integer>> follows = new HashMap<>();
    final Map<String, long[]> tokens = new HashMap<>();         // token -> {uid, expires}
    final Map<String, String[]> sms = new HashMap<>();          // mobile -> {code, sent at}
    final Set<String> sharedOnce = new LinkedHashSet<>();       // osn or uid:activityType:tid already rewarded
    final Set<String> cookies = new LinkedHashSet<>();          // express-query cookies handed out
    final Map<String, byte[]> uploads = new HashMap<>();        // image path -> uploaded bytes
    final Map<Integer, String> regionNames = new HashMap<>();
    final Map<Integer, Integer> regionWids = new HashMap<>();
    String base = "http://localhost:8089";

    Store(File dataDir, File regionFile) {
        JsonObject catalog = load(dataDir, "catalog.json"), content = load(dataDir, "content.json");
        JsonObject coupons = load(dataDir, "coupons.json"), accounts = load(dataDir, "accounts.json");
        config = content.getAsJsonObject("config");
        tags = table(catalog, "tags");
        products = table(catalog, "products");
        comments = table(catalog, "comments");
        keywords = table(catalog, "keywords");
        ads = table(content, "ads");
        notices = table(content, "notices");
        shareContents = table(content, "share_contents");
        campaigns = table(content, "campaigns");
        promotions = table(content, "promotions");
        bonusTypes = table(coupons, "bonus_types");
        bonusCodes = table(coupons, "bonus_codes");
        giftCards = table(coupons, "gift_cards");
        shareRewards = table(coupons, "share_rewards");
        bonuses = table(accounts, "bonuses");
        users = table(accounts, "users");
        addresses = table(accounts, "addresses");
        orders = table(accounts, "orders");
        accountLogs = table(accounts, "account_logs");
        for (JsonObject u : users) {
            Set<Integer> followed = new LinkedHashSet<>();
            LinkedHashMap<Integer, Integer> cart = new LinkedHashMap<>();
            if (u.has("follows")) for (JsonElement e : u.remove("follows").getAsJsonArray()) followed.add(e.getAsInt());
            if (u.has("cart")) for (JsonElement e : u.remove("cart").getAsJsonArray())
                cart.put(i(e.getAsJsonObject(), "pid"), i(e.getAsJsonObject(), "goods_number"));
            follows.put(i(u, "uid"), followed);
            carts.put(i(u, "uid"), cart);
        }
        if (regionFile.isFile()) try {
            for (String line : Files.readAllLines(regionFile.toPath(), StandardCharsets.UTF_8)) {
                String[] columns = line.split("\t");
                if (columns.length < 5) continue;
                regionNames.put(Integer.parseInt(columns[0].trim()), columns[3].trim());
                regionWids.put(Integer.parseInt(columns[0].trim()), Integer.parseInt(columns[4].trim()));
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + regionFile, e);
        }
    }

    private static JsonObject load(File dir, String name) {
        try {
            String text = new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
            JsonObject o = JsonParser.parseString(text).getAsJsonObject();
            relativeDays(o, now());
            return o;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed data " + new File(dir, name).getAbsolutePath(), e);
        }
    }

    private static void relativeDays(JsonElement e, long now) {
        if (e.isJsonArray()) for (JsonElement c : e.getAsJsonArray()) relativeDays(c, now);
        if (!e.isJsonObject()) return;
        JsonObject o = e.getAsJsonObject();
        for (String k : new ArrayList<>(o.keySet())) {
            if (k.endsWith("_days") && o.get(k).isJsonPrimitive()) {
                o.addProperty(k.substring(0, k.length() - 5), now + Math.round(o.remove(k).getAsDouble() * 86400));
            } else relativeDays(o.get(k), now);
        }
    }

    private static List<JsonObject> table(JsonObject file, String key) {
        List<JsonObject> rows = new ArrayList<>();
        if (file.has(key)) for (JsonElement e : file.getAsJsonArray(key)) rows.add(e.getAsJsonObject());
        return rows;
    }

    // ---- small helpers ----

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static int i(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static long l(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A yuan amount held in the row as a number, read as whole cents. */
    static long cents(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : Math.round(e.getAsDouble() * 100);
    }

    static double yuan(long cents) {
        return cents / 100.0;
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return String.format("%0" + bytes * 2 + "x", new BigInteger(1, b));
    }

    static JsonObject find(List<JsonObject> rows, String key, Object value) {
        for (JsonObject r : rows) if (s(r, key).equals(String.valueOf(value))) return r;
        return null;
    }

    static List<JsonObject> all(List<JsonObject> rows, String key, Object value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) if (s(r, key).equals(String.valueOf(value))) out.add(r);
        return out;
    }

    static int nextId(List<JsonObject> rows, String key) {
        int max = 0;
        for (JsonObject r : rows) max = Math.max(max, i(r, key));
        return max + 1;
    }

    /** Sets key, value pairs on a JSON object (values as Gson writes them). */
    static JsonObject put(JsonObject o, Object... kv) {
        for (int k = 0; k < kv.length; k += 2) o.add((String) kv[k], GSON.toJsonTree(kv[k + 1]));
        return o;
    }

    static JsonObject obj(Object... kv) {
        return put(new JsonObject(), kv);
    }

    static JsonArray array(List<? extends JsonElement> rows) {
        JsonArray a = new JsonArray();
        for (JsonElement r : rows) a.add(r);
        return a;
    }

    /** Keeps only the comma-separated keys in fields; an empty or absent list keeps every key. */
    static JsonObject pick(JsonObject o, String fields) {
        if (fields == null || fields.trim().isEmpty()) return o;
        JsonObject out = new JsonObject();
        for (String k : fields.split(",")) if (o.has(k.trim())) out.add(k.trim(), o.get(k.trim()));
        return out;
    }

    static boolean active(JsonObject row, long now) {
        return (!row.has("is_active") || i(row, "is_active") == 1)
                && (!row.has("start_date") || l(row, "start_date") <= now)
                && (!row.has("end_date") || l(row, "end_date") > now);
    }

    // ---- regions ----

    /** The warehouse serving a region; 0 = not delivered. Without a region table every region is served by the default warehouse. */
    int widOf(int regionId) {
        if (regionWids.isEmpty()) return i(config, "default_wid");
        Integer w = regionWids.get(regionId);
        return w == null ? 0 : w;
    }

    String regionName(int regionId) {
        String n = regionNames.get(regionId);
        return n == null ? "" : n;
    }

    // ---- users, tokens, SMS ----

    JsonObject user(int uid) {
        return find(users, "uid", uid);
    }

    JsonObject userBy(String login) {
        if (login == null || login.isEmpty()) return null;
        for (JsonObject u : users)
            if (login.equals(s(u, "username")) || login.equals(s(u, "mobile")) || login.equalsIgnoreCase(s(u, "email")) || login.equals(s(u, "nid")))
                return u;
        return null;
    }

    JsonObject newUser(String username, String nickname) {
        int uid = nextId(users, "uid");
        JsonObject u = obj("uid", uid, "username", username, "nickname", nickname, "password", "", "mobile", "", "email", "",
                "gender", 0, "birthday", "0000-00-00", "avatar", "", "default_addr", 0, "pay_points", 0, "reg_time", now());
        users.add(u);
        follows.put(uid, new LinkedHashSet<>());
        carts.put(uid, new LinkedHashMap<>());
        return u;
    }

    /** The UserToken body: a fresh token for the account. */
    JsonObject issueToken(JsonObject u) {
        String token = randomHex(16);
        tokens.put(token, new long[]{i(u, "uid"), now() + TOKEN_LIFE});
        return obj("uid", i(u, "uid"), "token", token, "expire", now() + TOKEN_LIFE);
    }

    /**
     * Unlike a real SMS sender, nothing reaches the phone here: the six-digit code is only stored
     * with its send time and printed to the server console, where a tester reads it.
     */
    String sendSms(String mobile) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        sms.put(mobile, new String[]{code, String.valueOf(now())});
        System.out.println("[stub-server] SMS code for " + mobile + ": " + code);
        return code;
    }

    boolean smsMatches(String mobile, String code) {
        String[] c = sms.get(mobile);
        return c != null && c[0].equals(code) && now() - Long.parseLong(c[1]) <= SMS_LIFE;
    }

    /**
     * Checks the signed group app_id, device_id, token, ts, v, sign (sign = md5(app_id + device_id +
     * token + ts + v)) and gives the token's uid. With an empty token it gives 0 when the call allows
     * guests, else TOKEN_NOT_EXIST.
     */
    int auth(StubServer.Req r, boolean required) {
        String token = r.str("token"), ts = r.str("ts"), v = r.str("v"), sign = r.str("sign");
        if (ts.isEmpty() || v.isEmpty() || sign.isEmpty())
            throw new StubServer.Fail(ApiError.ILLEGAL_REQUEST, "缺少签名参数");
        if (!VERSION.equals(v)) throw new StubServer.Fail(ApiError.ILLEGAL_REQUEST, "版本号不符");
        long t;
        try {
            t = Long.parseLong(ts);
        } catch (NumberFormatException e) {
            throw new StubServer.Fail(ApiError.ILLEGAL_REQUEST, "时间戳错误");
        }
        if (Math.abs(now() - t) > TS_WINDOW) throw new StubServer.Fail(ApiError.ILLEGAL_REQUEST, "请求已过期");
        if (!md5(r.str("app_id") + r.str("device_id") + token + ts + v).equalsIgnoreCase(sign))
            throw new StubServer.Fail(ApiError.TOKEN_AUTH_FAIL, "签名错误");
        if (token.isEmpty()) {
            if (required) throw new StubServer.Fail(ApiError.TOKEN_NOT_EXIST, "请先登录");
            return 0;
        }
        long[] held = tokens.get(token);
        if (held == null) throw new StubServer.Fail(ApiError.ILLEGAL_TOKEN, "token无效，请重新登录");
        if (held[1] < now()) {
            tokens.remove(token);
            throw new StubServer.Fail(ApiError.TOKEN_EXPIRE_FAIL, "登录已过期，请重新登录");
        }
        if (r.has("uid") && r.n("uid") != held[0]) throw new StubServer.Fail(ApiError.TOKEN_AUTH_FAIL, "token与用户不符");
        return (int) held[0];
    }

    void addPoints(int uid, int points, String desc, int oid) {
        JsonObject u = user(uid);
        u.addProperty("pay_points", i(u, "pay_points") + points);
        accountLogs.add(obj("log_id", nextId(accountLogs, "log_id"), "uid", uid, "pay_points", points, "change_desc", desc,
                "change_time", now(), "change_type", points >= 0 ? 1 : 2, "oid", oid));
    }

    // ---- views sent to the client ----

    JsonObject product(int pid) {
        return find(products, "pid", pid);
    }

    /** Stock of a product in a warehouse (each product is kept in one warehouse, "wid"). */
    int stock(JsonObject p, int wid) {
        return p != null && wid != 0 && i(p, "wid") == wid ? i(p, "keep_number") : 0;
    }

    JsonObject productView(JsonObject p, int wid, int uid, boolean detail) {
        JsonObject v = new JsonObject();
        v.addProperty("id", i(p, "pid"));
        for (String k : new String[]{"pid", "goods_id", "display_name", "brief", "imageurl", "thumburl", "market_price",
                "stock_price", "specname", "sales", "add_time"})
            v.add(k, p.get(k));
        v.addProperty("keep_number", stock(p, wid));
        Set<Integer> followed = follows.get(uid);
        v.addProperty("intrest", followed != null && followed.contains(i(p, "pid")) ? 1 : 0);
        if (detail) v.add("description", p.get("description"));
        return v;
    }

    /** A user's coupon with its type's fields (use_image/expire_image are never null). */
    JsonObject bonusView(JsonObject b) {
        JsonObject t = find(bonusTypes, "tid", i(b, "tid"));
        JsonObject v = new JsonObject();
        for (String k : new String[]{"type_name", "type_money", "min_goods_amount", "pid", "use_range", "free_shipping"})
            v.add(k, t.get(k));
        v.addProperty("use_image", s(t, "use_image"));
        v.addProperty("expire_image", s(t, "expire_image"));
        for (Map.Entry<String, JsonElement> e : b.entrySet()) v.add(e.getKey(), e.getValue());
        v.addProperty("id", i(b, "ubid"));
        return v;
    }

    boolean bonusUsable(JsonObject b, long now) {
        return i(b, "used_time") == 0 && l(b, "use_start_date") <= now && l(b, "use_end_date") > now;
    }

    /** Gives the user a coupon of a type; money overrides the type's amount (random share coupons). */
    JsonObject grantBonus(int uid, JsonObject type, long moneyCents, String code, String osn) {
        JsonObject b = obj("ubid", nextId(bonuses, "ubid"), "tid", i(type, "tid"), "uid", uid, "bonus_code", code, "osn", osn,
                "activate_date", now(), "used_time", 0, "use_start_date", now(), "use_end_date", now() + Math.max(1, i(type, "validity")) * 86400L);
        if (moneyCents > 0) b.addProperty("type_money", yuan(moneyCents));
        bonuses.add(b);
        return b;
    }

    long bonusMoney(JsonObject b) {
        return b.has("type_money") ? cents(b, "type_money") : cents(find(bonusTypes, "tid", i(b, "tid")), "type_money");
    }

    JsonObject userView(JsonObject u) {
        JsonObject v = new JsonObject();
        v.addProperty("id", i(u, "uid"));
        for (String k : new String[]{"uid", "username", "nickname", "mobile", "email", "gender", "birthday", "avatar",
                "default_addr", "pay_points", "reg_time"})
            v.add(k, u.get(k));
        return v;
    }

    /** Order as the client reads it: a copy without the tracking events. */
    JsonObject orderView(JsonObject o) {
        JsonObject v = o.deepCopy();
        v.remove("track");
        v.addProperty("id", i(o, "oid"));
        return v;
    }
}
