/*
 * Bundles a Product list, one Order and a CartActivity list in a Model subclass. Each setter keeps
 * the reference it is given, so later changes to that list show through the getter, and every
 * field is null until set.
 */
package com.caltavio.app.model;

import java.util.ArrayList;

public class ActivityOnProduct extends Model {

    private ArrayList<Product> product_list;// 满赠活动的商品数据
    private Order order_info;// 订单信息
    private ArrayList<CartActivity> cart_activities;// 活动类别信息

    public ArrayList<Product> getProduct_list() {
        return product_list;
    }

    public void setProduct_list(ArrayList<Product> product_list) {
        this.product_list = product_list;
    }

    public Order getOrder_info() {
        return order_info;
    }

    public void setOrder_info(Order order_info) {
        this.order_info = order_info;
    }

    public ArrayList<CartActivity> getCart_activities() {
        return cart_activities;
    }

    public void setCart_activities(ArrayList<CartActivity> cart_activities) {
        this.cart_activities = cart_activities;
    }
}
