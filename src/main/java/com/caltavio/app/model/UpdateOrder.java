/*
 * Holds a recalculated order: the product list, the cart activities and the chosen ones, a string
 * code and an UpdateOrderOutput carrying the amounts. parseObject builds it through the inherited
 * Model parser.
 */
package com.caltavio.app.model;

import java.util.ArrayList;

public class UpdateOrder extends Model {

    private ArrayList<Product> product_list;
    private ArrayList<CartActivity> cart_activites;
    /**
     * Kept as an int array here, whereas UpdateShoppingCartList holds a field of the same name as
     * ArrayList<Integer>; the array is stored and returned by reference.
     */
    private int[] cart_chosen_activity;

    /**
     * A String, unlike the int code in Result.
     */
    private String code;

    private UpdateOrderOutput order_detail;

    public ArrayList<Product> getProduct_list() {
        return product_list;
    }

    public void setProduct_list(ArrayList<Product> product_list) {
        this.product_list = product_list;
    }

    public ArrayList<CartActivity> getCart_activites() {
        return cart_activites;
    }

    public void setCart_activites(ArrayList<CartActivity> cart_activites) {
        this.cart_activites = cart_activites;
    }

    public int[] getCart_chosen_activity() {
        return cart_chosen_activity;
    }

    public void setCart_chosen_activity(int[] cart_chosen_activity) {
        this.cart_chosen_activity = cart_chosen_activity;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public UpdateOrderOutput getOrder_detail() {
        return order_detail;
    }

    public void setOrder_detail(UpdateOrderOutput order_detail) {
        this.order_detail = order_detail;
    }

    public static UpdateOrder parseObject(String content) {
        return parseObject(content, UpdateOrder.class);
    }
}
