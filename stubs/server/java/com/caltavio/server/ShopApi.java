/*
 * Stand-in for the shop's API server (not the real one): catalogue, follows, comments, cart,
 * order pricing, orders and payment charges, computed on the Store. Prices are handled in cents;
 * points are worth one cent each (100 points = 1 yuan). Payments are never completed here: a charge
 * only describes the order to pay.
 */
package com.caltavio.server;

import com.caltavio.app.model.ApiError;
import com.caltavio.server.StubServer.Api;
import com.caltavio.server.StubServer.Fail;
import com.caltavio.server.StubServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.caltavio.server.Store.cents;
import static com.caltavio.server.Store.find;
import static com.caltavio.server.Store.i;
import static com.caltavio.server.Store.l;
import static com.caltavio.server.Store.now;
import static com.caltavio.server.Store.obj;
import static com.caltavio.server.Store.put;
import static com.caltavio.server.Store.s;
import static com.caltavio.server.Store.yuan;

final class ShopApi {
    private static final ApiError FAIL = ApiError.DATABASE_OPERATION_FAIL;
    private final Store db;

    ShopApi(Store store) {
        this.db = store;
    }

    void register(Map<String, Api> r) {
        r.put("/Product/getProductDetail", this::productDetail);
        r.put("/Product/getProductComment", this::productComments);
        r.put("/Product/getUserPreferences", q -> page(sorted(inRegion(q.n("region_id")), "sales", true), q, q.n("region_id")));
        r.put("/Product/getRecommend", q -> page(sorted(recommended(q.n("region_id")), "add_time", true), q, q.n("region_id")));
        r.put("/Product/getStocklist", q -> page(q.n("sort") == 0 ? inRegion(q.n("region_id"))
                : sorted(inRegion(q.n("region_id")), "sales", true), q, q.n("region_id")));
        r.put("/Product/UserSearch", this::search);
        r.put("/Product/stocklist", this::stockList);
        r.put("/Product/UserGencomment", this::addComment);
        r.put("/Keyword/getlist", q -> sorted(db.keywords, "sort", true));
        r.put("/Tags/taglist", this::tagList);
        r.put("/Tags/productsByTag", this::productsByTag);
        r.put("/Users/UserAddIntrest", q -> follow(q, true));
        r.put("/Users/delUserIntrest", q -> follow(q, false));
        r.put("/Users/getUserIntrest", this::followed);
        r.put("/Order/UsersCart", q -> {
            int uid = db.auth(q, true);
            return cartBody(calc(uid, db.carts.get(uid), q.n("wid"), null, null));
        });
        r.put("/Order/UseraddTocart", q -> changeCart(q, true));
        r.put("/Order/Usermodifycart", q -> changeCart(q, false));
        r.put("/Order/Userdelcart", q -> {
            if (db.carts.get(db.auth(q, true)).remove(q.n("pid")) == null) throw new Fail(FAIL, "购物车中没有该商品");
            return null;
        });
        r.put("/Order/UserClearCart", q -> {
            db.carts.get(db.auth(q, true)).clear();
            return null;
        });
        r.put("/Activities/updateCartStatus", q -> {
            Calc c = calc(db.auth(q, true), items(q.str("product_list")), q.n("wid"), q.str("cart_chosen_activity"), null);
            if (!c.shortOf.isEmpty()) throw new Fail(FAIL, "库存不足：" + String.join(",", c.shortOf));
            return cartBody(c);
        });
        r.put("/Activities/getActivityOnProduct", this::activityOnProduct);
        r.put("/Order/updateOrderDetail", this::updateOrderDetail);
        r.put("/Order/UserSubmitOrder", this::submitOrder);
        r.put("/Order/userOrderList", this::orderList);
        r.put("/Order/Usergetorders", this::userGetOrders);
        r.put("/Order/orderDetail", q -> db.orderView(ownOrder(db.auth(q, true), q.n("oid"))));
        r.put("/Order/cancel", this::cancel);
        r.put("/Order/getChargeAlipayApp", this::alipayCharge);
        r.put("/Order/getChargeWxpayApp", this::wechatCharge);
        r.put("/Order/pingGetCharge", this::pingCharge);
    }

    /** Courier code of a shipping_id, as the app maps it for the tracking query. */
    static String courier(int shippingId) {
        switch (shippingId) {
            case 3: return "huitongkuaidi";
            case 4: return "yunda";
            case 5: return "yuantong";
            case 6: return "wanxiangwuliu";
            case 7: return "shentong";
            case 9: return "zhongtong";
            case 10: return "youzhengguonei";
            default: return "shunfeng";
        }
    }

    // ---- catalogue ----

    private List<JsonObject> inRegion(int regionId) {
        int wid = db.widOf(regionId);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : db.products) if (wid != 0 && i(p, "wid") == wid && i(p, "is_on_sale") == 1) out.add(p);
        return out;
    }

    private List<JsonObject> recommended(int regionId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : inRegion(regionId)) if (i(p, "is_recommend") == 1) out.add(p);
        return out;
    }

    private static List<JsonObject> sorted(List<JsonObject> rows, String key, boolean desc) {
        List<JsonObject> out = new ArrayList<>(rows);
        Comparator<JsonObject> c = Comparator.comparingDouble(o -> o.has(key) ? o.get(key).getAsDouble() : 0);
        out.sort(desc ? c.reversed() : c);
        return out;
    }

    private List<JsonObject> views(List<JsonObject> products, int regionId, int uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : products) out.add(db.productView(p, db.widOf(regionId), uid, false));
        return out;
    }

    /** page (from 1) and limits (page size; 0 = all). */
    private List<JsonObject> page(List<JsonObject> products, Req q, int regionId) {
        int size = q.n("limits"), from = size <= 0 ? 0 : (Math.max(1, q.n("page")) - 1) * size;
        int to = size <= 0 ? products.size() : Math.min(products.size(), from + size);
        return views(from >= to ? new ArrayList<>() : products.subList(from, to), regionId, 0);
    }

    private Object productDetail(Req q) {
        JsonObject p = db.product(q.n("pid"));
        if (p == null || i(p, "is_on_sale") != 1) throw new Fail(FAIL, "商品不存在或已下架");
        return db.productView(p, db.widOf(q.n("city")), q.n("uid"), true);
    }

    private Object productComments(Req q) {
        List<JsonObject> list = sorted(Store.all(db.comments, "goods_id", q.n("goods_id")), "add_time", true);
        JsonObject rank = new JsonObject();
        int[] ranks = new int[6];
        for (JsonObject c : list) ranks[Math.max(1, Math.min(5, i(c, "rank")))]++;
        for (int k = 5; k >= 1; k--) rank.addProperty("rank" + k, ranks[k]);
        return obj("count", list.size(), "comments", q.n("limits") > 0 && list.size() > q.n("limits") ? list.subList(0, q.n("limits")) : list,
                "rank", rank);
    }

    private Object search(Req q) {
        String words = q.str("key_words");
        if (words.isEmpty()) throw new Fail(FAIL, "请输入搜索关键字");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject p : inRegion(q.n("region_id"))) {
            StringBuilder text = new StringBuilder(s(p, "display_name") + " " + s(p, "brief") + " " + s(p, "specname"));
            for (JsonElement t : p.getAsJsonArray("tags")) text.append(' ').append(s(find(db.tags, "id", t.getAsInt()), "tag_name"));
            boolean all = true;
            for (String w : words.toLowerCase(Locale.ROOT).split("\\s+")) all &= text.toString().toLowerCase(Locale.ROOT).contains(w);
            if (all) hits.add(p);
        }
        JsonObject kw = null;
        for (JsonObject k : db.keywords) if (s(k, "keyword").equalsIgnoreCase(words)) kw = k;
        if (kw == null && !hits.isEmpty()) {
            kw = obj("id", Store.nextId(db.keywords, "id"), "keyword", words, "sort", 0);
            db.keywords.add(kw);
        }
        if (kw != null) kw.addProperty("sort", i(kw, "sort") + 1);
        return views(sorted(hits, "sales", true), q.n("region_id"), 0);
    }

    private Object stockList(Req q) {
        List<JsonObject> rows = new ArrayList<>();
        for (String pid : q.str("pid").split(",")) {
            if (pid.trim().isEmpty()) continue;
            JsonObject p = db.product(Integer.parseInt(pid.trim()));
            rows.add(Store.pick(obj("pid", pid.trim(), "display_name", s(p, "display_name"), "keep_number", db.stock(p, q.n("wid"))), q.str("fields")));
        }
        return rows;
    }

    private Object tagList(Req q) {
        List<JsonObject> tags = new ArrayList<>();
        for (JsonObject t : db.tags) if (q.n("is_show") != 1 || i(t, "is_show") == 1) tags.add(t);
        String[] order = q.str("orderby").isEmpty() ? new String[]{"sort"} : q.str("orderby").split("\\s+");
        tags.sort(Comparator.comparing(t -> s(t, order[0]), (a, b) -> a.matches("-?\\d+(\\.\\d+)?") && b.matches("-?\\d+(\\.\\d+)?")
                ? Double.compare(Double.parseDouble(a), Double.parseDouble(b)) : a.compareTo(b)));
        if (order.length > 1 && order[1].equalsIgnoreCase("desc")) java.util.Collections.reverse(tags);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : tags) out.add(Store.pick(t, q.str("fields")));
        return out;
    }

    private Object productsByTag(Req q) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : inRegion(q.n("region_id")))
            for (JsonElement t : p.getAsJsonArray("tags")) if (t.getAsInt() == q.n("id")) list.add(p);
        switch (q.n("orderby")) {
            case 1: list = sorted(list, "stock_price", false); break;
            case 2: list = sorted(list, "stock_price", true); break;
            case 3: list = sorted(list, "sales", true); break;
            case 4: list = sorted(list, "sales", false); break;
            case 5: list = sorted(list, "add_time", true); break;
            default: break;
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : views(list, q.n("region_id"), 0)) out.add(Store.pick(v, q.str("fields")));
        return out;
    }

    private Object follow(Req q, boolean add) {
        int uid = db.auth(q, true);
        if (db.product(q.n("pid")) == null) throw new Fail(FAIL, "商品不存在");
        Set<Integer> followed = db.follows.get(uid);
        if (add ? !followed.add(q.n("pid")) : !followed.remove(q.n("pid"))) throw new Fail(FAIL, add ? "已经关注过了" : "没有关注该商品");
        return null;
    }

    private Object followed(Req q) {
        int uid = db.auth(q, true);
        List<JsonObject> out = new ArrayList<>();
        for (int pid : db.follows.get(uid)) out.add(db.productView(db.product(pid), db.widOf(q.n("region_id")), uid, false));
        return out;
    }

    private Object addComment(Req q) {
        int uid = db.auth(q, true);
        JsonObject order = ownOrder(uid, q.n("oid")), good = null;
        if (i(order, "o_status") != 4) throw new Fail(FAIL, "订单完成后才能评价");
        for (JsonElement g : order.getAsJsonArray("goodslist"))
            if (i(g.getAsJsonObject(), "pid") == q.n("pid") && i(g.getAsJsonObject(), "is_gift") == 0) good = g.getAsJsonObject();
        if (good == null) throw new Fail(FAIL, "订单中没有该商品");
        if (i(good, "is_commented") == 1) throw new Fail(FAIL, "已经评价过了");
        if (q.str("content").isEmpty()) throw new Fail(FAIL, "请填写评价内容");
        JsonObject u = db.user(uid);
        JsonObject c = obj("id", Store.nextId(db.comments, "id"), "goods_id", i(db.product(q.n("pid")), "goods_id"), "uid", uid,
                "oid", q.n("oid"), "username", s(u, "nickname").isEmpty() ? s(u, "username") : s(u, "nickname"),
                "content", q.str("content"), "rank", Math.max(1, Math.min(5, q.n("rank"))), "content_type", q.n("content_type"),
                "re_username", "", "add_time", now());
        db.comments.add(c);
        good.addProperty("is_commented", 1);
        return null;
    }

    // ---- cart and pricing ----

    private Object changeCart(Req q, boolean add) {
        int uid = db.auth(q, true), pid = q.n("pid");
        JsonObject p = db.product(pid);
        if (p == null || i(p, "is_on_sale") != 1) throw new Fail(FAIL, "商品不存在或已下架");
        LinkedHashMap<Integer, Integer> cart = db.carts.get(uid);
        int number = add ? cart.getOrDefault(pid, 0) + q.n("goods_number") : q.n("goods_number");
        if (number <= 0) {
            cart.remove(pid);
            return null;
        }
        int stock = db.stock(p, db.widOf(q.n("region_id")));
        if (number > stock) throw new Fail(FAIL, stock == 0 ? "该商品在当前城市已售罄" : "库存不足，最多还能购买" + stock + "件");
        cart.put(pid, number);
        return null;
    }

    private static LinkedHashMap<Integer, Integer> items(String productList) {
        LinkedHashMap<Integer, Integer> items = new LinkedHashMap<>();
        if (productList.isEmpty()) return items;
        for (JsonElement e : JsonParser.parseString(productList).getAsJsonArray()) {
            int pid = i(e.getAsJsonObject(), "pid");
            items.put(pid, items.getOrDefault(pid, 0) + i(e.getAsJsonObject(), "goods_number"));
        }
        return items;
    }

    /** Everything a cart or order totals: lines, promotions, coupon, points, gift cards, shipping. */
    private final class Calc {
        final List<JsonObject> lines = new ArrayList<>(), activities = new ArrayList<>(), needs = new ArrayList<>(), gifts = new ArrayList<>();
        final List<String> shortOf = new ArrayList<>();
        final JsonArray chosen = new JsonArray(), cardsUsed = new JsonArray();
        long goods, shipping, bonusDisc, credit, giftCard;
        int points, maxPoints, ubid;

        long order() {
            return goods + shipping;
        }

        long fin() {
            return Math.max(0, order() - bonusDisc - credit - giftCard);
        }
    }

    private Calc calc(int uid, Map<Integer, Integer> items, int wid, String chosenText, JsonObject detail) {
        Calc c = new Calc();
        for (Map.Entry<Integer, Integer> e : items.entrySet()) {
            JsonObject p = db.product(e.getKey());
            if (p == null || e.getValue() <= 0) continue;
            JsonObject line = db.productView(p, wid, uid, false);
            line.addProperty("goods_number", e.getValue());
            line.add("activities", new JsonArray());
            c.lines.add(line);
            c.goods += cents(p, "stock_price") * e.getValue();
            if (db.stock(p, wid) < e.getValue()) c.shortOf.add(s(p, "display_name"));
        }
        JsonArray asked = chosenText == null || chosenText.isEmpty() || chosenText.equals("null") ? null
                : JsonParser.parseString(chosenText).getAsJsonArray();
        for (JsonObject promo : db.promotions) {
            if (!Store.active(promo, now()) || c.goods == 0) continue;
            long missing = cents(promo, "min_amount") - c.goods;
            JsonObject gift = db.product(i(promo, "gift_pid")), row = obj("id", i(promo, "id"), "is_active", 1, "abrev_icon", i(promo, "abrev_icon"));
            if (missing > 0) {
                row.addProperty("comment", "再买" + yuan(missing) + "元，" + s(promo, "comment"));
                c.needs.add(row);
            } else if (db.stock(gift, wid) > 0) {
                JsonObject g = db.productView(gift, wid, uid, false);
                g.addProperty("goods_number", 1);
                row.addProperty("comment", s(promo, "comment"));
                row.add("product", Store.array(List.of(g)));
                c.activities.add(row);
                if (asked == null || asked.contains(promo.get("id"))) {
                    c.chosen.add(i(promo, "id"));
                    c.gifts.add(gift);
                }
            }
        }
        long free = i(db.config, "min_amount_force_free_shipping") * 100L;
        c.shipping = c.goods == 0 || c.goods >= free ? 0 : cents(db.config, "shipping_fee");
        if (c.goods > 0 && c.goods < free) {
            c.needs.add(obj("id", 0, "is_active", 1, "abrev_icon", 1, "comment", "再买" + yuan(free - c.goods) + "元即可免运费"));
        }
        JsonObject user = db.user(uid);
        if (detail != null && user != null) {
            JsonObject b = find(db.bonuses, "ubid", i(detail, "bonus"));
            if (b != null && i(b, "uid") == uid && db.bonusUsable(b, now())) {
                JsonObject type = find(db.bonusTypes, "tid", i(b, "tid"));
                long base = c.goods;
                if (i(type, "pid") != 0) base = cents(db.product(i(type, "pid")), "stock_price") * items.getOrDefault(i(type, "pid"), 0);
                if (base > 0 && base >= cents(type, "min_goods_amount")) {
                    c.ubid = i(b, "ubid");
                    c.bonusDisc = Math.min(db.bonusMoney(b), base);
                }
            }
        }
        boolean productCoupon = c.ubid != 0 && i(find(db.bonusTypes, "tid", i(find(db.bonuses, "ubid", c.ubid), "tid")), "pid") != 0;
        c.maxPoints = productCoupon ? 0 : (int) (Math.min(i(user, "pay_points"), (c.order() - c.bonusDisc) / 2) / 100 * 100);
        if (detail != null && user != null) {
            c.points = Math.max(0, Math.min(i(detail, "points"), c.maxPoints) / 100 * 100);
            c.credit = c.points;
            long left = c.order() - c.bonusDisc - c.credit;
            if (detail.has("gift_card") && detail.get("gift_card").isJsonArray())
                for (JsonElement e : detail.getAsJsonArray("gift_card")) {
                    JsonObject card = find(db.giftCards, "gcid", i(e.getAsJsonObject(), "gcid"));
                    if (card == null || i(card, "uid") != uid || l(card, "end_date") <= now()) continue;
                    long use = Math.min(cents(card, "balance"), left);
                    if (use <= 0) continue;
                    c.cardsUsed.add(obj("gcid", i(card, "gcid"), "amount", yuan(use)));
                    c.giftCard += use;
                    left -= use;
                }
        }
        return c;
    }

    private JsonObject orderInfo(Calc c) {
        return obj("goods_amount", yuan(c.goods), "order_amount", yuan(c.order()), "final_amount", yuan(c.fin()),
                "shipping_fee", yuan(c.shipping), "pay_point", c.fin() / 100, "max_points", c.maxPoints);
    }

    private JsonObject cartBody(Calc c) {
        return obj("product_list", c.lines, "needCondition", c.needs, "cart_activities", c.activities,
                "cart_chosen_activity", c.chosen, "order_info", orderInfo(c));
    }

    private Object activityOnProduct(Req q) {
        int uid = db.auth(q, false);
        LinkedHashMap<Integer, Integer> items = new LinkedHashMap<>();
        for (String pid : q.str("pids").split(",")) if (!pid.trim().isEmpty()) items.put(Integer.parseInt(pid.trim()), 1);
        return cartBody(calc(uid, items, q.n("wid"), null, null));
    }

    private Object updateOrderDetail(Req q) {
        int uid = db.auth(q, true);
        JsonObject detail = JsonParser.parseString(q.str("order_detail")).getAsJsonObject();
        Calc c = calc(uid, items(q.str("product_list")), q.n("wid"), q.str("cart_chosen_activity"), detail);
        JsonObject out = obj("bonus", c.ubid, "gift_card", c.cardsUsed, "points", c.points, "goods_amount", yuan(c.goods),
                "order_amount", yuan(c.order()), "final_amount", yuan(c.fin()), "shipping_fee", yuan(c.shipping),
                "bonus_disc", yuan(c.bonusDisc), "rank_point", c.fin() / 100, "pay_point", c.fin() / 100, "inv_shipping_fee", 0,
                "credit_amount", yuan(c.credit), "giftcard_amount", yuan(c.giftCard));
        return obj("product_list", c.lines, "cart_activites", c.activities, "cart_chosen_activity", c.chosen, "order_detail", out);
    }

    // ---- orders ----

    private JsonObject ownOrder(int uid, int oid) {
        JsonObject o = find(db.orders, "oid", oid);
        if (o == null || i(o, "uid") != uid) throw new Fail(FAIL, "订单不存在");
        return o;
    }

    private Object submitOrder(Req q) {
        int uid = db.auth(q, true);
        JsonObject detail = JsonParser.parseString(q.str("order_detail")).getAsJsonObject();
        if (detail.has("uid") && i(detail, "uid") != 0 && i(detail, "uid") != uid) throw new Fail(ApiError.TOKEN_AUTH_FAIL, "token与用户不符");
        JsonObject adr = find(db.addresses, "adr_id", i(detail, "address_id"));
        if (adr == null || i(adr, "uid") != uid) throw new Fail(FAIL, "请选择收货地址");
        int wid = db.widOf(i(adr, "city"));
        if (wid == 0) throw new Fail(FAIL, "该地址暂不支持配送");
        LinkedHashMap<Integer, Integer> items = items(q.str("product_list"));
        Calc c = calc(uid, items, wid, q.has("cart_chosen_activity") ? q.str("cart_chosen_activity") : null, detail);
        if (c.lines.isEmpty()) throw new Fail(FAIL, "没有要购买的商品");
        if (!c.shortOf.isEmpty()) throw new Fail(FAIL, "库存不足：" + String.join(",", c.shortOf));
        long now = now();
        int oid = Store.nextId(db.orders, "oid");
        String osn = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date(now * 1000)) + String.format("%06d", oid);
        JsonObject o = obj("oid", oid, "osn", osn, "uid", uid, "o_status", c.fin() == 0 ? 2 : 1, "sp_status", 0, "add_time", now,
                "address_id", i(adr, "adr_id"), "consignee", s(adr, "consignee"), "mobile", s(adr, "mobile"),
                "address", db.regionName(i(adr, "province")) + db.regionName(i(adr, "city")) + db.regionName(i(adr, "district")) + s(adr, "address"),
                "city_name", db.regionName(i(adr, "city")), "wid", wid, "goods_amount", yuan(c.goods), "order_amount", yuan(c.order()),
                "final_amount", yuan(c.fin()), "shipping_fee", yuan(c.shipping), "bonus", c.ubid, "bonus_disc", yuan(c.bonusDisc),
                "points", c.points, "credit_amount", yuan(c.credit), "giftcard_amount", yuan(c.giftCard), "gift_card", c.cardsUsed,
                "pay_point", c.fin() / 100, "max_points", c.maxPoints, "shipping_id", i(db.config, "default_shipping_id"), "invoice_no", "",
                "postscript", s(detail, "postscript"), "invoice_title", s(detail, "invoice_title"), "need_invoice", i(detail, "need_invoice"),
                "referer", q.n("referer"));
        JsonArray goods = new JsonArray();
        int next = 1;
        for (JsonObject order : db.orders) for (JsonElement g : order.getAsJsonArray("goodslist")) next = Math.max(next, i(g.getAsJsonObject(), "order_goods_id") + 1);
        List<JsonObject> lines = new ArrayList<>();
        for (JsonObject line : c.lines) lines.add(db.product(i(line, "pid")));
        lines.addAll(c.gifts);
        for (int k = 0; k < lines.size(); k++) {
            JsonObject p = lines.get(k);
            boolean gift = k >= c.lines.size();
            int number = gift ? 1 : i(c.lines.get(k), "goods_number");
            JsonObject g = obj("order_goods_id", next++, "oid", oid, "pid", i(p, "pid"), "goods_id", i(p, "goods_id"),
                    "pname", s(p, "display_name"), "psn", "P" + i(p, "pid"), "specname", s(p, "specname"), "pnumber", number,
                    "price", gift ? 0 : yuan(cents(p, "stock_price")), "market_price", yuan(cents(p, "market_price")),
                    "thumburl", s(p, "thumburl"), "is_gift", gift ? 1 : 0, "is_real", 1, "is_commented", 0);
            goods.add(g);
            put(p, "keep_number", i(p, "keep_number") - number, "sales", i(p, "sales") + number);
            if (!gift) {
                LinkedHashMap<Integer, Integer> cart = db.carts.get(uid);
                int left = cart.getOrDefault(i(p, "pid"), 0) - number;
                if (left > 0) cart.put(i(p, "pid"), left); else cart.remove(i(p, "pid"));
            }
        }
        o.add("goodslist", goods);
        if (c.ubid != 0) {
            put(find(db.bonuses, "ubid", c.ubid), "used_time", now, "osn", osn);
        }
        for (JsonElement e : c.cardsUsed) {
            JsonObject card = find(db.giftCards, "gcid", i(e.getAsJsonObject(), "gcid"));
            card.addProperty("balance", yuan(cents(card, "balance") - cents(e.getAsJsonObject(), "amount")));
        }
        if (c.points > 0) db.addPoints(uid, -c.points, "订单" + osn + "积分抵现", oid);
        if (c.fin() == 0) o.addProperty("pay_time", now);
        db.orders.add(o);
        return db.orderView(o);
    }

    private Object cancel(Req q) {
        int uid = db.auth(q, true);
        JsonObject o = ownOrder(uid, q.n("oid"));
        if (i(o, "o_status") != 1) throw new Fail(FAIL, "只有待付款的订单可以取消");
        for (JsonElement e : o.getAsJsonArray("goodslist")) {
            JsonObject p = db.product(i(e.getAsJsonObject(), "pid"));
            put(p, "keep_number", i(p, "keep_number") + i(e.getAsJsonObject(), "pnumber"), "sales", Math.max(0, i(p, "sales") - i(e.getAsJsonObject(), "pnumber")));
        }
        JsonObject b = find(db.bonuses, "ubid", i(o, "bonus"));
        if (b != null) b.addProperty("used_time", 0);
        if (o.has("gift_card")) for (JsonElement e : o.getAsJsonArray("gift_card")) {
            JsonObject card = find(db.giftCards, "gcid", i(e.getAsJsonObject(), "gcid"));
            card.addProperty("balance", yuan(cents(card, "balance") + cents(e.getAsJsonObject(), "amount")));
        }
        if (i(o, "points") > 0) db.addPoints(uid, i(o, "points"), "取消订单" + s(o, "osn") + "退还积分", i(o, "oid"));
        o.addProperty("o_status", 3);
        return null;
    }

    private List<JsonObject> ordersOf(int uid, int status) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : sorted(Store.all(db.orders, "uid", uid), "add_time", true))
            if (status == 0 || i(o, "o_status") == status) out.add(db.orderView(o));
        return out;
    }

    /** Done orders with a bought (not gift) line not yet commented. */
    List<JsonObject> waitingReview(int uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : ordersOf(uid, 4)) {
            boolean open = false;
            for (JsonElement g : o.getAsJsonArray("goodslist"))
                open |= i(g.getAsJsonObject(), "is_gift") == 0 && i(g.getAsJsonObject(), "is_commented") == 0;
            if (open) out.add(o);
        }
        return out;
    }

    private Object orderList(Req q) {
        int uid = db.auth(q, true);
        JsonObject body = new JsonObject();
        String[] names = {"orders_to_pay", "orders_to_receive", "orders_cancelled", "orders_done"};
        for (int k = 0; k < names.length; k++) {
            List<JsonObject> list = ordersOf(uid, k + 1);
            body.add(names[k], Store.array(list));
            body.addProperty(names[k] + "_cnt", list.size());
        }
        body.addProperty("orders_total_cnt", ordersOf(uid, 0).size());
        return body;
    }

    /** is_review=0 gives the orders waiting for a review, else o_status picks the orders (0 = all); 10 a page. */
    private Object userGetOrders(Req q) {
        int uid = db.auth(q, true);
        List<JsonObject> list = q.has("is_review") ? waitingReview(uid) : ordersOf(uid, q.n("o_status"));
        int from = (Math.max(1, q.n("page")) - 1) * 10;
        JsonObject body = new JsonObject();
        body.add("orders", Store.array(from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + 10))));
        body.addProperty("count", list.size());
        return body;
    }

    // ---- payment charges (never completed here) ----

    private JsonObject unpaid(JsonObject o) {
        if (o == null) throw new Fail(FAIL, "订单不存在");
        if (i(o, "o_status") != 1) throw new Fail(FAIL, "订单不是待付款状态");
        return o;
    }

    private static String subject(JsonObject o) {
        JsonArray goods = o.getAsJsonArray("goodslist");
        String first = s(goods.get(0).getAsJsonObject(), "pname");
        return goods.size() > 1 ? first + "等" + goods.size() + "件商品" : first;
    }

    private Object alipayCharge(Req q) {
        JsonObject o = unpaid(find(db.orders, "oid", q.n("oid")));
        o.addProperty("pay_id", q.n("pay_id"));
        String info = "partner=\"" + s(db.config, "alipay_partner") + "\"&seller_id=\"" + s(db.config, "alipay_seller")
                + "\"&out_trade_no=\"" + s(o, "osn") + "\"&subject=\"" + subject(o) + "\"&body=\"" + subject(o)
                + "\"&total_fee=\"" + String.format(Locale.ROOT, "%.2f", yuan(cents(o, "final_amount")))
                + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
        return info + "&sign=\"" + Store.md5(info + s(db.config, "pay_secret")) + "\"&sign_type=\"MD5\"";
    }

    private Object wechatCharge(Req q) {
        JsonObject o = unpaid(find(db.orders, "oid", q.n("oid")));
        // The prepay id is made up here from the current time and the order number, whereas WeChat
        // Pay issues a real prepay id from its own order call, so the WeChat client cannot
        // complete a payment with this one.
        JsonObject c = obj("appid", s(db.config, "wechat_appid"), "noncestr", Store.randomHex(16), "package", "Sign=WXPay",
                "partnerid", s(db.config, "wechat_partner"), "prepayid", "wx" + now() + s(o, "osn"), "timestamp", String.valueOf(now()));
        StringBuilder text = new StringBuilder();
        for (String k : c.keySet()) text.append(k).append('=').append(s(c, k)).append('&');
        c.addProperty("sign", Store.md5(text + "key=" + s(db.config, "pay_secret")).toUpperCase(Locale.ROOT));
        o.addProperty("pay_id", 2);
        return c;
    }

    private Object pingCharge(Req q) {
        int uid = db.auth(q, true);
        JsonObject o = find(db.orders, "osn", q.str("order_no"));
        if (o != null && i(o, "uid") != uid) o = null;
        unpaid(o);
        String channel = q.str("payType");
        if (!channel.equals("alipay") && !channel.equals("upmp") && !channel.equals("wx")) throw new Fail(FAIL, "不支持的支付方式");
        // The credential carries only its object type and no channel data, whereas a charge from
        // the payment gateway holds the parameters that the client SDK needs to open the chosen
        // channel.
        JsonObject charge = obj("id", "ch_" + Store.randomHex(12), "object", "charge", "created", now(), "livemode", q.n("useTestKey") == 0,
                "paid", false, "app", s(db.config, "ping_app"), "channel", channel, "order_no", s(o, "osn"),
                "amount", cents(o, "final_amount"), "currency", "cny", "subject", subject(o), "body", subject(o),
                "time_expire", now() + 1800, "credential", obj("object", "credential"));
        o.addProperty("pay_name", channel);
        return Store.GSON.toJson(charge);
    }
}
