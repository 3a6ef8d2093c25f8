/*
 * Holds one order with its money, points, shipping and goods. It is used both as the server
 * returns it and as it passes between screens, either serialized or as fastjson text rebuilt
 * through parseObject.
 */
package com.caltavio.app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An order as the server sends it; also carried between screens as fastjson text.
 * add_time is in unix seconds.
 */
public class Order extends Model implements Serializable {
    private int oid;
    private String osn;
    /**
     * The order status and the shipping status are separate int codes, and the server defines
     * their values.
     */
    private int o_status;
    private int sp_status;
    /**
     * Seconds, not milliseconds: multiply as a long before building a Date, e.g. 1400000000 *
     * 1000L, because multiplying as int overflows.
     */
    private int add_time;
    private String city_name;
    /**
     * Amounts are float, so a sum of several can carry rounding error; format them for display
     * instead of comparing them for equality.
     */
    private float order_amount;
    private float final_amount;
    private float shipping_fee;
    /**
     * Points are whole numbers, kept apart from the float money fields.
     */
    private int pay_point;
    private int max_points;
    private int shipping_id;
    private String invoice_no;
    private int goods_id;
    /**
     * The goods of the order; GoodItem pairs one of them with this order for the list of goods
     * awaiting a review. The field is null when the reply has no such field.
     */
    private ArrayList<Good> goodslist;

    public int getOid() {
        return oid;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public String getOsn() {
        return osn;
    }

    public void setOsn(String osn) {
        this.osn = osn;
    }

    public int getO_status() {
        return o_status;
    }

    public void setO_status(int o_status) {
        this.o_status = o_status;
    }

    public int getSp_status() {
        return sp_status;
    }

    public void setSp_status(int sp_status) {
        this.sp_status = sp_status;
    }

    public int getAdd_time() {
        return add_time;
    }

    public void setAdd_time(int add_time) {
        this.add_time = add_time;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public float getOrder_amount() {
        return order_amount;
    }

    public void setOrder_amount(float order_amount) {
        this.order_amount = order_amount;
    }

    public float getFinal_amount() {
        return final_amount;
    }

    public void setFinal_amount(float final_amount) {
        this.final_amount = final_amount;
    }

    public float getShipping_fee() {
        return shipping_fee;
    }

    public void setShipping_fee(float shipping_fee) {
        this.shipping_fee = shipping_fee;
    }

    public int getPay_point() {
        return pay_point;
    }

    public void setPay_point(int pay_point) {
        this.pay_point = pay_point;
    }

    public int getMax_points() {
        return max_points;
    }

    public void setMax_points(int max_points) {
        this.max_points = max_points;
    }

    public int getShipping_id() {
        return shipping_id;
    }

    public void setShipping_id(int shipping_id) {
        this.shipping_id = shipping_id;
    }

    public String getInvoice_no() {
        return invoice_no;
    }

    public void setInvoice_no(String invoice_no) {
        this.invoice_no = invoice_no;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public ArrayList<Good> getGoodslist() {
        return goodslist;
    }

    public void setGoodslist(ArrayList<Good> goodslist) {
        this.goodslist = goodslist;
    }

    /**
     * Rebuilds an order passed as fastjson text; a typed shortcut for Model.parseObject.
     */
    public static Order parseObject(String json) {
        return Model.parseObject(json, Order.class);
    }
}
