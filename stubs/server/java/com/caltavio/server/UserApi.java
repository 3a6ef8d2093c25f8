/*
 * Stand-in for the shop's API server (not the real one): accounts and sign-in (password, SMS code,
 * third-party), profile, addresses, coupons, gift cards, credits, campaigns, share rewards, and the
 * app-wide content (config, ads, notice, share templates, feedback), computed on the Store.
 * Passwords are kept as the hex md5 the client sends.
 */
package com.caltavio.server;

import com.caltavio.app.model.ApiError;
import com.caltavio.server.StubServer.Api;
import com.caltavio.server.StubServer.Fail;
import com.caltavio.server.StubServer.Out;
import com.caltavio.server.StubServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.caltavio.server.Store.cents;
import static com.caltavio.server.Store.find;
import static com.caltavio.server.Store.i;
import static com.caltavio.server.Store.l;
import static com.caltavio.server.Store.md5;
import static com.caltavio.server.Store.now;
import static com.caltavio.server.Store.obj;
import static com.caltavio.server.Store.put;
import static com.caltavio.server.Store.s;

final class UserApi {
    private static final ApiError FAIL = ApiError.DATABASE_OPERATION_FAIL;
    private static final String[] CONFIG_KEYS = {"service_phone", "force_upgrade_city_info", "force_upgrade", "token_expire_periode",
            "active_comment", "active_welcome_page", "activite_message_push", "min_amount_force_free_shipping", "version", "welcome_img"};
    private final Store db;

    UserApi(Store store) {
        this.db = store;
    }

    void register(Map<String, Api> r) {
        r.put("/Users/updateToken", this::login);
        r.put("/Users/UserMobileCheck", this::mobileLogin);
        r.put("/Users/tpLogin", this::tpLogin);
        r.put("/Users/ClientAccessParMobile", q -> {
            if (!q.str("mobile").matches("1\\d{10}")) throw new Fail(FAIL, "手机号格式不正确");
            db.sendSms(q.str("mobile"));
            return null;
        });
        r.put("/Users/getUserbase", q -> db.userView(db.user(db.auth(q, true))));
        r.put("/Users/updateTokenLife", q -> {
            db.auth(q, true);
            db.tokens.get(q.str("token"))[1] = now() + Store.TOKEN_LIFE;
            return null;
        });
        r.put("/Users/userLogout", q -> {
            db.auth(q, true);
            db.tokens.remove(q.str("token"));
            return null;
        });
        r.put("/Users/UserModifypassword", this::modifyPassword);
        r.put("/Users/UserModifybaseinfo", this::modifyBaseInfo);
        r.put("/Users/UserPasswordForgettedCheckCode", q -> {
            db.sendSms(s(byMobile(q.str("mobile")), "mobile"));
            return null;
        });
        r.put("/Users/UserPasswordForgetted", this::resetPassword);
        r.put("/Users/userCenterStats", this::centerStats);
        r.put("/Users/userReg", this::register);
        r.put("/Users/Usercheckin", this::checkIn);
        r.put("/Users/UserAddresslist", this::addressList);
        r.put("/Users/UserGenaddress", q -> saveAddress(q, null));
        r.put("/Users/UserModifyaddress", q -> saveAddress(q, ownAddress(db.auth(q, true), q.n("adr_id"))));
        r.put("/Users/UserDelMoreAddress", this::deleteAddresses);
        r.put("/Users/getBonus", this::bonusList);
        r.put("/Users/Userbonuslist", this::bonusList);
        r.put("/Bonus/activate", this::activateBonus);
        r.put("/Users/UserGiftcardList", this::giftCards);
        r.put("/Giftcard/activate", this::activateGiftCard);
        r.put("/Users/UserIntegral", q -> i(db.user(db.auth(q, true)), "pay_points"));
        r.put("/Users/accountlog", this::accountLog);
        r.put("/Jifen/makeurl", this::jifenUrl);
        r.put("/UsersMission/getUserMissionList", this::campaigns);
        r.put("/MobAds/newAdList", q -> active(db.ads, "position", "place"));
        r.put("/Notice/activeNotice", q -> {
            List<JsonObject> notices = active(db.notices, "start_date", "id");
            if (notices.isEmpty()) throw new Fail(FAIL, "暂无公告");
            return notices.get(notices.size() - 1);
        });
        r.put("/AppConfig/getAppConfig", q -> List.of(config()));
        r.put("/MobileContent/getMobileContent", q -> db.shareContents);
        r.put("/Feedback/UserGenFeedback", this::feedback);
        r.put("/Users/GrantUserRandomCoupon", this::grantRandomCoupon);
        r.put("/Users/DistributUserControlCoupon", this::distributeCoupon);
        r.put("/Users/getUserShareStatus", this::shareStatus);
    }

    private List<JsonObject> active(List<JsonObject> rows, String sortKey, String tieKey) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows) if (Store.active(row, now())) out.add(row);
        out.sort(Comparator.<JsonObject>comparingLong(o -> l(o, sortKey)).thenComparingLong(o -> l(o, tieKey)));
        return out;
    }

    /** The Config model's fields, with every URL on this server. */
    JsonObject config() {
        JsonObject c = new JsonObject();
        c.addProperty("id", 1);
        for (String k : CONFIG_KEYS) c.add(k, db.config.get(k));
        c.addProperty("base_imgurl", db.base + "/img");
        c.addProperty("base_pageurl", db.base);
        c.addProperty("about_us_url", db.base + "/Pages/about.html");
        c.addProperty("shipping_policy_url", db.base + "/Pages/shipping.html");
        return c;
    }

    // ---- sign-in ----

    private Object login(Req q) {
        if (q.str("username").isEmpty() || q.str("password").isEmpty()) throw new Fail(ApiError.TOKEN_UPDATE_NEED_PARAM, "请输入用户名和密码");
        JsonObject u = db.userBy(q.str("username"));
        if (u == null) throw new Fail(ApiError.TOKEN_UPDATE_USERNAME_FAIL, "用户名不存在");
        if (s(u, "password").isEmpty() || !s(u, "password").equalsIgnoreCase(q.str("password")))
            throw new Fail(ApiError.TOKEN_UPDATE_PASSWORD_FAIL, "密码错误");
        return db.issueToken(u);
    }

    private Object mobileLogin(Req q) {
        String mobile = q.str("mobile");
        if (mobile.isEmpty() || q.str("code").isEmpty()) throw new Fail(ApiError.TOKEN_UPDATE_NEED_PARAM, "请输入手机号和验证码");
        if (!db.smsMatches(mobile, q.str("code"))) throw new Fail(ApiError.TOKEN_UPDATE_AUTH_FAIL, "验证码错误或已过期");
        db.sms.remove(mobile);
        JsonObject u = find(db.users, "mobile", mobile);
        if (u == null) {
            u = put(db.newUser(mobile, "用户" + mobile.substring(Math.max(0, mobile.length() - 4))), "mobile", mobile);
        }
        return db.issueToken(u);
    }

    private Object tpLogin(Req q) {
        String nid = q.str("nid");
        if (nid.isEmpty() || q.str("access_token").isEmpty()) throw new Fail(ApiError.TOKEN_UPDATE_NEED_PARAM, "缺少登录参数");
        if (!md5(new StringBuilder(nid).reverse() + md5(q.str("access_token"))).equalsIgnoreCase(q.str("check")))
            throw new Fail(ApiError.TOKEN_UPDATE_AUTH_FAIL, "第三方登录验证失败");
        JsonObject u = find(db.users, "nid", nid);
        if (u == null) u = put(db.newUser(nid, q.str("nickname").isEmpty() ? nid : q.str("nickname")), "nid", nid,
                "avatar", q.str("avatar"), "gender", q.n("sex"), "reg_from", q.str("platform_source"));
        return db.issueToken(u);
    }

    private Object register(Req q) {
        String name = q.str("username"), password = q.str("password");
        if (name.isEmpty() || password.isEmpty()) throw new Fail(ApiError.TOKEN_UPDATE_NEED_PARAM, "请输入用户名和密码");
        if (!md5(new StringBuilder(name).reverse() + password).equalsIgnoreCase(q.str("check")))
            throw new Fail(ApiError.TOKEN_UPDATE_AUTH_FAIL, "注册验证失败");
        String[] keys = {"username", "mobile", "email"}, names = {"用户名", "手机号", "邮箱"};
        for (int k = 0; k < keys.length; k++)
            if (!q.str(keys[k]).isEmpty() && db.userBy(q.str(keys[k])) != null) throw new Fail(FAIL, "该" + names[k] + "已被注册");
        JsonObject u = put(db.newUser(name, q.str("nickname").isEmpty() ? name : q.str("nickname")), "password", password.toLowerCase(),
                "mobile", q.str("mobile"), "email", q.str("email"), "gender", q.n("gender"), "reg_from", q.str("reg_from"), "parent_id", q.n("parent_id"));
        saveAvatar(q, u);
        return db.userView(u);
    }

    // ---- profile ----

    private JsonObject byMobile(String mobile) {
        JsonObject u = mobile.isEmpty() ? null : find(db.users, "mobile", mobile);
        if (u == null) throw new Fail(ApiError.TOKEN_UPDATE_USERNAME_FAIL, "该手机号未注册");
        return u;
    }

    private Object modifyPassword(Req q) {
        JsonObject u = db.user(db.auth(q, true));
        if (s(u, "password").isEmpty()) throw new Fail(FAIL, "该账号未设置密码，请通过忘记密码设置");
        if (!s(u, "password").equalsIgnoreCase(q.str("oldpass"))) throw new Fail(ApiError.TOKEN_UPDATE_PASSWORD_FAIL, "原密码错误");
        if (q.str("newpass").isEmpty()) throw new Fail(FAIL, "请输入新密码");
        u.addProperty("password", q.str("newpass").toLowerCase());
        return null;
    }

    private Object resetPassword(Req q) {
        JsonObject u = byMobile(q.str("mobile"));
        if (!db.smsMatches(q.str("mobile"), q.str("code"))) throw new Fail(ApiError.TOKEN_UPDATE_AUTH_FAIL, "验证码错误或已过期");
        if (q.str("psd").isEmpty() || !q.str("psd").equals(q.str("psdcheck"))) throw new Fail(FAIL, "两次输入的密码不一致");
        db.sms.remove(q.str("mobile"));
        u.addProperty("password", q.str("psd").toLowerCase());
        return null;
    }

    private Object modifyBaseInfo(Req q) {
        JsonObject u = db.user(db.auth(q, true));
        for (String k : new String[]{"mobile", "email"}) {
            JsonObject other = q.str(k).isEmpty() ? null : db.userBy(q.str(k));
            if (other != null && other != u) throw new Fail(FAIL, k.equals("mobile") ? "该手机号已被其他账号绑定" : "该邮箱已被其他账号使用");
        }
        if (q.has("birthday") && !q.str("birthday").matches("\\d{4}-\\d{2}-\\d{2}")) throw new Fail(FAIL, "生日格式应为yyyy-MM-dd");
        boolean newMobile = q.has("mobile") && !q.str("mobile").equals(s(u, "mobile"));
        if (newMobile && !db.smsMatches(q.str("mobile"), q.str("code"))) throw new Fail(ApiError.TOKEN_UPDATE_AUTH_FAIL, "验证码错误或已过期");
        if (newMobile) db.sms.remove(q.str("mobile"));
        for (String k : new String[]{"nickname", "mobile", "email", "birthday"}) if (q.has(k)) u.addProperty(k, q.str(k));
        if (q.has("gender")) u.addProperty("gender", q.n("gender"));
        saveAvatar(q, u);
        return null;
    }

    private void saveAvatar(Req q, JsonObject u) {
        byte[] image = q.files.get("avatar");
        if (image == null || image.length == 0) return;
        String path = "/avatar/" + i(u, "uid") + "-" + now() + ".png";
        db.uploads.put(path, image);
        u.addProperty("avatar", path);
    }

    private Object checkIn(Req q) {
        JsonObject u = db.user(db.auth(q, true));
        String today = LocalDate.now().toString();
        if (today.equals(s(u, "last_checkin"))) throw new Fail(FAIL, "今天已经签到过了");
        db.addPoints(i(u, "uid"), i(db.config, "checkin_points"), "每日签到", 0);
        u.addProperty("last_checkin", today);
        return db.userView(u);
    }

    private Object centerStats(Req q) {
        int uid = db.auth(q, true), toPay = 0, toComment = 0, coupons = 0;
        for (JsonObject o : Store.all(db.orders, "uid", uid)) {
            toPay += i(o, "o_status") == 1 ? 1 : 0;
            boolean open = false;
            for (JsonElement g : o.getAsJsonArray("goodslist"))
                open |= i(g.getAsJsonObject(), "is_gift") == 0 && i(g.getAsJsonObject(), "is_commented") == 0;
            toComment += i(o, "o_status") == 4 && open ? 1 : 0;
        }
        for (JsonObject b : Store.all(db.bonuses, "uid", uid)) coupons += db.bonusUsable(b, now()) ? 1 : 0;
        return obj("order_to_pay", toPay, "bonus_to_use", coupons, "order_to_comment", toComment,
                "my_events", active(db.campaigns, "start_date", "id").size());
    }

    // ---- addresses ----

    private JsonObject ownAddress(int uid, int adrId) {
        JsonObject a = find(db.addresses, "adr_id", adrId);
        if (a == null || i(a, "uid") != uid) throw new Fail(FAIL, "地址不存在");
        return a;
    }

    private Object addressList(Req q) {
        int uid = db.auth(q, true);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : Store.all(db.addresses, "uid", uid)) if (!q.has("adr_id") || i(a, "adr_id") == q.n("adr_id")) out.add(a);
        out.sort(Comparator.comparingInt((JsonObject a) -> -i(a, "isdefault")).thenComparingInt(a -> -i(a, "adr_id")));
        return out;
    }

    private void setDefault(int uid, int adrId) {
        for (JsonObject a : Store.all(db.addresses, "uid", uid)) a.addProperty("isdefault", i(a, "adr_id") == adrId ? 1 : 0);
        db.user(uid).addProperty("default_addr", adrId);
    }

    private Object saveAddress(Req q, JsonObject a) {
        int uid = db.auth(q, true);
        if (q.str("consignee").isEmpty() || q.str("address").isEmpty()) throw new Fail(FAIL, "请填写收货人和详细地址");
        if (!q.str("mobile").matches("1\\d{10}|[\\d-]{7,}")) throw new Fail(FAIL, "请填写正确的联系电话");
        for (String k : new String[]{"province", "city", "district"})
            if (!db.regionNames.isEmpty() && !db.regionNames.containsKey(q.n(k)) && !(k.equals("district") && q.n(k) == 0))
                throw new Fail(FAIL, "请选择所在地区");
        boolean added = a == null;
        if (added) {
            a = obj("adr_id", Store.nextId(db.addresses, "adr_id"), "uid", uid, "isdefault", 0);
            db.addresses.add(a);
        }
        for (String k : new String[]{"province", "city", "district"}) a.addProperty(k, q.n(k));
        put(a, "consignee", q.str("consignee"), "mobile", q.str("mobile"), "address", q.str("address"));
        int adrId = i(a, "adr_id");
        if (q.n("isdefault") == 1 || Store.all(db.addresses, "uid", uid).size() == 1) setDefault(uid, adrId);
        else if (i(a, "isdefault") == 1) {
            a.addProperty("isdefault", 0);
            db.user(uid).addProperty("default_addr", 0);
        }
        return added ? adrId : null;
    }

    private Object deleteAddresses(Req q) {
        int uid = db.auth(q, true);
        for (String id : q.str("adr_id").split(",")) {
            if (id.trim().isEmpty()) continue;
            db.addresses.remove(ownAddress(uid, Integer.parseInt(id.trim())));
        }
        if (find(db.addresses, "adr_id", i(db.user(uid), "default_addr")) == null) {
            List<JsonObject> left = Store.all(db.addresses, "uid", uid);
            setDefault(uid, left.isEmpty() ? 0 : i(left.get(0), "adr_id"));
        }
        return null;
    }

    // ---- coupons, gift cards, credits ----

    /** req_type 4 = usable, 7 = used or expired, 3 = usable for an order of req_param yuan; anything else = all. */
    private Object bonusList(Req q) {
        int uid = db.auth(q, true), type = q.n("req_type");
        long now = now(), amount = q.str("req_param").isEmpty() ? 0 : Math.round(Double.parseDouble(q.str("req_param")) * 100);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : Store.all(db.bonuses, "uid", uid)) {
            JsonObject v = db.bonusView(b);
            boolean usable = db.bonusUsable(b, now);
            if (type == 4 && !usable || type == 7 && usable || type == 3 && (!usable || cents(v, "min_goods_amount") > amount)) continue;
            out.add(v);
        }
        out.sort(Comparator.comparingDouble((JsonObject v) -> -v.get("type_money").getAsDouble()));
        return out;
    }

    private Object activateBonus(Req q) {
        int uid = db.auth(q, true);
        JsonObject code = find(db.bonusCodes, "code", q.str("bonus_code"));
        if (code == null) throw new Fail(ApiError.BONUS_ID_NOT_EXIST, "优惠券不存在");
        if (i(code, "used_by") != 0) throw new Fail(FAIL, "该优惠券已被领取");
        db.grantBonus(uid, find(db.bonusTypes, "tid", i(code, "tid")), 0, q.str("bonus_code"), "");
        code.addProperty("used_by", uid);
        return null;
    }

    /** type "0" = every card of the user, anything else = the cards still usable (balance left, not expired). */
    private Object giftCards(Req q) {
        int uid = db.auth(q, true);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : Store.all(db.giftCards, "uid", uid)) {
            if (!q.str("type").equals("0") && (cents(c, "balance") <= 0 || l(c, "end_date") <= now())) continue;
            JsonObject v = c.deepCopy();
            v.addProperty("id", i(c, "gcid"));
            out.add(v);
        }
        return out;
    }

    private Object activateGiftCard(Req q) {
        int uid = db.auth(q, true);
        JsonObject card = find(db.giftCards, "gc_key", q.str("gc_key"));
        if (card == null) throw new Fail(ApiError.GIFTCARD_ID_NOT_EXIST, "礼品卡不存在");
        if (i(card, "uid") != 0) throw new Fail(FAIL, "该礼品卡已被激活");
        if (l(card, "end_date") <= now()) throw new Fail(FAIL, "该礼品卡已过期");
        put(card, "uid", uid, "is_confirmed", 1, "activate_date", now());
        return null;
    }

    /** type "1" = points gained, "2" = points spent, anything else = all. */
    private Object accountLog(Req q) {
        int uid = db.auth(q, true);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject log : Store.all(db.accountLogs, "uid", uid)) {
            int points = i(log, "pay_points");
            if (q.str("type").equals("1") && points <= 0 || q.str("type").equals("2") && points >= 0) continue;
            JsonObject v = log.deepCopy();
            v.addProperty("id", i(log, "log_id"));
            out.add(v);
        }
        out.sort(Comparator.comparingLong((JsonObject v) -> -l(v, "change_time")));
        return out;
    }

    private Object jifenUrl(Req q) {
        JsonObject u = db.user(q.n("appuser"));
        if (u == null) throw new Fail(FAIL, "用户不存在");
        String uid = String.valueOf(i(u, "uid")), credits = String.valueOf(i(u, "pay_points")), ts = String.valueOf(now());
        return obj("url", db.base + "/Pages/jifen.html?uid=" + uid + "&credits=" + credits + "&timestamp=" + ts
                + "&sign=" + md5(uid + credits + ts + s(db.config, "pay_secret")));
    }

    // ---- campaigns, share rewards, feedback ----

    private Object campaigns(Req q) {
        if (db.user(q.n("uid")) == null) throw new Fail(FAIL, "用户不存在");
        JsonArray activation = new JsonArray(), invalid = new JsonArray();
        for (JsonObject c : db.campaigns) {
            if (l(c, "start_date") > now()) continue;
            JsonObject v = obj("id", i(c, "id"), "title", s(c, "title"), "img", s(c, "img"), "url_redirect", "/Pages/campaign/" + i(c, "id"));
            (Store.active(c, now()) ? activation : invalid).add(v);
        }
        return obj("activation", activation, "invalid", invalid);
    }

    private static JsonObject amount(long yuan) {
        return obj("amount", yuan);
    }

    /** One random coupon per paid order shared: 70006 when this order's coupon was taken, 99 when the pool is empty. */
    private Object grantRandomCoupon(Req q) {
        int uid = db.auth(q, true);
        JsonObject order = find(db.orders, "osn", q.str("osn"));
        if (order == null || i(order, "uid") != uid) throw new Fail(FAIL, "订单不存在");
        if (i(order, "o_status") != 2 && i(order, "o_status") != 4) throw new Fail(FAIL, "订单支付后才能领取优惠券");
        if (db.sharedOnce.contains("osn:" + q.str("osn"))) throw new Fail(70006, "该订单优惠券已经领取过啦");
        JsonObject reward = find(db.shareRewards, "type", q.n("type"));
        if (reward == null || !s(reward, "kind").equals("random") || i(reward, "pool") <= 0) throw new Fail(99, "优惠券已发完");
        long yuan = i(reward, "min_amount") + Store.RANDOM.nextInt(i(reward, "max_amount") - i(reward, "min_amount") + 1);
        db.grantBonus(uid, find(db.bonusTypes, "tid", i(reward, "tid")), yuan * 100, "", q.str("osn"));
        reward.addProperty("pool", i(reward, "pool") - 1);
        db.sharedOnce.add("osn:" + q.str("osn"));
        return amount(yuan);
    }

    /** A coupon of a chosen amount from a web page: 70018 when type or amount does not apply, 70117 when the pool is empty. */
    private Object distributeCoupon(Req q) {
        int uid = db.auth(q, true);
        JsonObject reward = find(db.shareRewards, "type", q.n("type"));
        boolean applies = reward != null && s(reward, "kind").equals("control");
        if (applies) {
            applies = false;
            for (JsonElement a : reward.getAsJsonArray("amounts")) applies |= a.getAsInt() == q.n("amount");
        }
        if (!applies) throw new Fail(70018, "优惠券不适用");
        if (i(reward, "pool") <= 0) throw new Fail(70117, "优惠券已发完");
        db.grantBonus(uid, find(db.bonusTypes, "tid", i(reward, "tid")), q.n("amount") * 100L, "", "");
        reward.addProperty("pool", i(reward, "pool") - 1);
        return amount(q.n("amount"));
    }

    /** First effective share of a campaign (per user and tid) gives the coupon type tid, or else the campaign's share points; result 1 then. */
    private Object shareStatus(Req q) {
        int uid = db.auth(q, true);
        JsonObject campaign = find(db.campaigns, "activity_type", q.n("activityType"));
        String key = uid + ":" + q.n("activityType") + ":" + q.str("tid");
        if (campaign == null || !Store.active(campaign, now())) return new Out(0, "活动已结束", amount(0), 0);
        if (q.str("effective").equals("0")) return new Out(0, "分享成功", amount(0), 0);
        if (!db.sharedOnce.add(key)) return new Out(0, "您已经分享过了", amount(0), 0);
        JsonObject type = q.str("tid").matches("\\d+") ? find(db.bonusTypes, "tid", q.n("tid")) : null;
        if (type != null) {
            db.grantBonus(uid, type, 0, "", "");
            return new Out(0, "分享成功，" + s(type, "type_name") + "已放入您的账户", amount(cents(type, "type_money") / 100), 1);
        }
        db.addPoints(uid, i(campaign, "share_points"), "分享活动：" + s(campaign, "title"), 0);
        return new Out(0, "分享成功，获得" + i(campaign, "share_points") + "积分", amount(i(campaign, "share_points")), 1);
    }

    private Object feedback(Req q) {
        int uid = db.auth(q, true);
        if (q.str("content").isEmpty()) throw new Fail(FAIL, "请填写反馈内容");
        db.feedbacks.add(obj("id", db.feedbacks.size() + 1, "uid", uid, "content", q.str("content"), "add_time", now()));
        System.out.println("[stub-server] feedback from uid " + uid + ": " + q.str("content"));
        return null;
    }
}
