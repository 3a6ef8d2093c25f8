/*
 * Holds the state of a shopping cart: its products, NeedCondition entries, order info, the
 * available and chosen cart activities, and an OrderDetail. parseObject builds it through the
 * inherited Model parser, and toString prints every field.
 */
package com.caltavio.app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Being Serializable, an instance can be written with Java serialization only if the runtime type
 * of each non-null field is Serializable too; otherwise NotSerializableException is thrown.
 */
public class UpdateShoppingCartList extends Model implements Serializable {

    private ArrayList<Product> product_list;

    private ArrayList<NeedCondition> needCondition;

    private Order order_info;

    private ArrayList<CartActivity> cart_activities;
    /**
     * Holds boxed Integers, while UpdateOrder uses int[] for a field of the same name; elements
     * may therefore be null.
     */
    private ArrayList<Integer> cart_chosen_activity;
	private OrderDetail order_detail;

    public OrderDetail getOrder_detail() {
        return order_detail;
    }

    public void setOrder_detail(OrderDetail order_detail) {
        this.order_detail = order_detail;
    }

    public ArrayList<Product> getProduct_list() {
        return product_list;
    }

    public void setProduct_list(ArrayList<Product> cart_goods) {
        this.product_list = cart_goods;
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

    public ArrayList<Integer> getCart_chosen_activity() {
        return cart_chosen_activity;
    }

    public void setCart_chosen_activity(ArrayList<Integer> cart_chosen_activity) {
        this.cart_chosen_activity = cart_chosen_activity;
    }

    public static UpdateShoppingCartList parseObject(String content) {
        return parseObject(content, UpdateShoppingCartList.class);
    }

    public ArrayList<NeedCondition> getNeedCondition() {
        return needCondition;
    }

    public void setNeedCondition(ArrayList<NeedCondition> need_condition) {
        this.needCondition = need_condition;
    }

    @Override
    public String toString() {
        // Built by string concatenation, so null fields print as "null" and lists print through
        // their own toString; the printed order differs from the declaration order.
        return "UpdateShoppingCartList{" +
                "product_list=" + product_list +
                ", order_info=" + order_info +
                ", cart_activities=" + cart_activities +
                ", cart_chosen_activity=" + cart_chosen_activity +
                ", order_detail=" + order_detail +
                ", needCondition=" + needCondition +
                '}';
    }
}
