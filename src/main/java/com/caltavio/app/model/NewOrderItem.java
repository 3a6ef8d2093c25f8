/*
 * Wraps one list row. dataType selects header, product or footer through the constants 0, 1 and 2,
 * and the row also carries an order, a good and an orderType.
 */
package com.caltavio.app.model;

public class NewOrderItem {

    public static final int DATA_TYPE_HEADER = 0;
    public static final int DATA_TYPE_PRODUCT = 1;
    public static final int DATA_TYPE_FOOTER = 2;

    private int dataType;
    private int orderType;
    private Order order;
    private Good good;

    /**
     * Stores all four arguments as given; it does not check dataType against the three constants
     * or require order or good to be non-null.
     */
    public NewOrderItem(int dataType, int orderType, Order order, Good good) {
        this.dataType = dataType;
        this.orderType = orderType;
        this.order = order;
        this.good = good;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public Good getGood() {
        return good;
    }

    public void setGood(Good good) {
        this.good = good;
    }
}
