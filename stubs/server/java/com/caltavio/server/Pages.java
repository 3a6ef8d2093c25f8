/*
 * Stand-in for the shop's web pages (not the real ones): the small HTML pages behind the config's
 * page URLs, made from the Store. Links with the hosts the app's browser screen intercepts
 * (productdetail, addtoshoppingcart, inerbuy, ShareToWeiXinTimeLine) use the "app://" scheme.
 */
package com.caltavio.server;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static com.caltavio.server.Store.cents;
import static com.caltavio.server.Store.i;
import static com.caltavio.server.Store.md5;
import static com.caltavio.server.Store.now;
import static com.caltavio.server.Store.s;
import static com.caltavio.server.Store.yuan;

final class Pages {
    private final Store db;

    Pages(Store store) {
        this.db = store;
    }

    /** The page for a /Pages/... request, or null when there is none. */
    String render(StubServer.Req q) {
        String[] path = q.path.substring("/Pages/".length()).split("/");
        switch (path[0]) {
            case "Product.html": return product(db.product(q.n("product")));
            case "about.html": return page("关于我们", "<p>" + esc(s(db.config, "about_text")) + "</p><p>客服电话：" + esc(s(db.config, "service_phone")) + "</p>");
            case "shipping.html": return shipping();
            case "campaign": return path.length > 1 ? campaign(Store.find(db.campaigns, "id", path[1]), path.length > 3 && path[2].equals("uid") ? path[3] : "0") : null;
            case "jifen.html": return jifen(q);
            case "member.html": return member(q);
            default: return null;
        }
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    private String img(String path) {
        return path.startsWith("http") ? path : db.base + "/img" + (path.startsWith("/") ? "" : "/") + path;
    }

    private String product(JsonObject p) {
        if (p == null) return null;
        int pid = i(p, "pid"), count = 0, sum = 0;
        for (JsonObject c : Store.all(db.comments, "goods_id", i(p, "goods_id"))) {
            count++;
            sum += i(c, "rank");
        }
        return page(s(p, "display_name"), "<img src=\"" + img(s(p, "imageurl")) + "\" width=\"100%\">"
                + "<p>" + esc(s(p, "brief")) + "</p><p>￥" + yuan(cents(p, "stock_price")) + " <del>￥" + yuan(cents(p, "market_price"))
                + "</del> " + esc(s(p, "specname")) + "</p><p>" + (count == 0 ? "暂无评价" : count + "条评价，平均" + String.format("%.1f", sum / (double) count) + "星")
                + "</p>" + s(p, "description") + "<p><a href=\"app://productdetail?pid=" + pid + "\">查看详情</a> | <a href=\"app://addtoshoppingcart?pid="
                + pid + "\">加入购物车</a> | <a href=\"app://inerbuy?pid=" + pid + "\">立即购买</a></p>");
    }

    private String shipping() {
        long cities = db.regionWids.entrySet().stream().filter(e -> e.getValue() != 0 && db.regionNames.containsKey(e.getKey())).count();
        return page("配送说明", "<p>订单满" + i(db.config, "min_amount_force_free_shipping") + "元免运费，不满收取运费"
                + yuan(cents(db.config, "shipping_fee")) + "元。</p><p>" + (db.regionWids.isEmpty() ? "" : "目前可配送" + cities + "个地区。")
                + "付款后24小时内发货。</p>");
    }

    private String campaign(JsonObject c, String uid) {
        if (c == null) return null;
        String url = db.base + "/Pages/campaign/" + i(c, "id");
        StringBuilder body = new StringBuilder("<img src=\"" + img(s(c, "img")) + "\" width=\"100%\"><p>" + esc(s(c, "description")) + "</p>");
        if (!Store.active(c, now())) {
            body.append("<p>活动已结束</p>");
        } else {
            String share = "app://ShareToWeiXinTimeLine?url=" + enc(url) + "&image=" + enc(img(s(c, "img"))) + "&text=" + enc(s(c, "title"));
            share += c.has("coupon_type") ? "&type=" + i(c, "coupon_type") + "&amount=" + i(c, "coupon_amount")
                    : "&activityType=" + i(c, "activity_type") + "&tid=" + s(c, "tid") + "&effective=1";
            boolean shared = db.sharedOnce.contains(uid + ":" + i(c, "activity_type") + ":" + s(c, "tid"));
            body.append("<p><a href=\"").append(esc(share)).append("\">").append(shared ? "再次分享" : "分享到朋友圈领奖励").append("</a></p>");
        }
        if (c.has("pids")) for (com.google.gson.JsonElement e : c.getAsJsonArray("pids")) {
            JsonObject p = db.product(e.getAsInt());
            if (p != null) body.append("<p><a href=\"app://productdetail?pid=").append(i(p, "pid")).append("\">")
                    .append(esc(s(p, "display_name"))).append(" ￥").append(yuan(cents(p, "stock_price"))).append("</a></p>");
        }
        return page(s(c, "title"), body.toString());
    }

    private String jifen(StubServer.Req q) {
        JsonObject u = db.user(q.n("uid"));
        boolean signed = u != null && q.str("timestamp").matches("\\d{1,12}") && md5(q.str("uid") + q.str("credits") + q.str("timestamp") + s(db.config, "pay_secret")).equals(q.str("sign"))
                && Math.abs(now() - Long.parseLong(q.str("timestamp"))) < Store.TS_WINDOW;
        if (!signed) return page("积分商城", "<p>链接无效或已过期，请从应用重新进入。</p>");
        StringBuilder body = new StringBuilder("<p>" + esc(s(u, "nickname")) + "，您有" + i(u, "pay_points") + "积分。</p><ul>");
        for (JsonObject p : db.products) {
            long points = cents(p, "stock_price");
            if (i(p, "is_on_sale") == 1) body.append("<li>").append(esc(s(p, "display_name"))).append("：").append(points).append("积分")
                    .append(points <= i(u, "pay_points") ? "（可兑换）" : "").append("</li>");
        }
        return page("积分商城", body.append("</ul>").toString());
    }

    private String member(StubServer.Req q) {
        long[] t = db.tokens.get(q.str("token"));
        JsonObject u = t == null || t[0] != q.n("uid") || t[1] < now() ? null : db.user(q.n("uid"));
        if (u == null) return page("会员中心", "<p>登录已失效，请重新登录。</p>");
        int coupons = 0;
        for (JsonObject b : Store.all(db.bonuses, "uid", i(u, "uid"))) coupons += db.bonusUsable(b, now()) ? 1 : 0;
        return page("会员中心", "<p>" + esc(s(u, "nickname")) + "，您好！</p><p>积分：" + i(u, "pay_points") + "</p><p>可用优惠券："
                + coupons + "张</p><p>来源：" + esc(q.str("src")) + " " + esc(q.str("version")) + "</p>");
    }
}
