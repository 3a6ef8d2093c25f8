package com.caltavio.app.model;

/**
 * One row of the list of goods waiting for a review: a good with the order it belongs to.
 */
public class GoodItem {
    private final Good good;
    private final Order order;

    public GoodItem(Good good, Order order) {
        this.good = good;
        this.order = order;
    }

    public Good getGood() {
        return good;
    }

    public Order getOrder() {
        return order;
    }
}
