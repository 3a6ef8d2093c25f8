/*
 * Turns user actions into analytics events through MobclickAgent. Events with details build a
 * string map through onEvent, and product events go through onProductEvent, so each product event
 * carries the same two attributes. The events without details call the library directly.
 */
package com.caltavio.app.logic;

import android.content.Context;

import com.caltavio.app.model.Ads;
import com.caltavio.app.model.Product;
import com.caltavio.app.model.Tag;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 统计事件: each user action is recorded as an analytics event with its details.
 */
public class AnalyticsEventLogic {

    /**
     * No attributes, so the map-less form of onEvent is used.
     */
    public static void JPushClick(Context context) {
        MobclickAgent.onEvent(context, "jpush_click");
    }

    public static void adsClick(Context context, Ads ad) {
        // The numeric id is turned into a String because all attribute values in the map are
        // strings.
        onEvent(context, "ads_click", "id", String.valueOf(ad.getId_()), "title", ad.getTitle(),
                "jump_type", ad.getJump_type(), "target", ad.getTarget());
    }

    public static void backHomeClick(Context context, String from) {
        onEvent(context, "back_home_click", "from", from);
    }

    public static void buyNowClick(Context context, Product product) {
        onProductEvent(context, "buy_now_click", product);
    }

    public static void clearShoppingCart(Context context) {
        MobclickAgent.onEvent(context, "clear_shopping_cart");
    }

    public static void contactCustomerService(Context context, String where) {
        onEvent(context, "contact_customer_service", "where", where);
    }

    public static void followClick(Context context, Product product) {
        onProductEvent(context, "follow_click", product);
    }

    public static void unfollowClick(Context context, Product product) {
        onProductEvent(context, "unfollow_click", product);
    }

    public static void searchClick(Context context, String keyword) {
        onEvent(context, "search_click", "keyword", keyword);
    }

    public static void shareToWeixin(Context context, Product product) {
        onProductEvent(context, "share_to_weixin", product);
    }

    public static void shareToWeixinCircle(Context context, Product product) {
        onProductEvent(context, "share_to_weixin_circle", product);
    }

    public static void shareToQq(Context context, Product product) {
        onProductEvent(context, "share_to_qq", product);
    }

    public static void shareToWeibo(Context context, Product product) {
        onProductEvent(context, "share_to_weibo", product);
    }

    public static void tagClick(Context context, Tag tag) {
        onEvent(context, "tag_click", "id", String.valueOf(tag.getId_()), "tag_name", tag.getTag_name());
    }

    /**
     * Every product event carries the same two attributes, pid and name, so they can be grouped
     * across event ids.
     */
    private static void onProductEvent(Context context, String eventId, Product product) {
        onEvent(context, eventId, "pid", String.valueOf(product.getPid()), "name", product.getDisplay_name());
    }

    /**
     * keyValues are pairs: key, value, key, value ...
     */
    private static void onEvent(Context context, String eventId, String... keyValues) {
        HashMap<String, String> map = new HashMap<>();
        // Stepping by two with i + 1 < length pairs the keys with their values and drops an odd
        // trailing key: ("a", "1", "b") gives {a=1}, and a repeated key keeps its last value.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        MobclickAgent.onEvent(context, eventId, map);
    }
}
