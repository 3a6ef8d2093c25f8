/*
 * Wraps one page of orders together with the total count across all pages.
 */
package com.caltavio.app.model;

import java.util.ArrayList;

/**
 * One page of orders with the total count.
 */
public class OrderSum extends Model {
    /**
     * count can exceed orders.size(); paging can stop once the loaded total reaches count.
     */
    private int count;
    private ArrayList<Order> orders;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<Order> getOrders() {
        return orders;
    }

    public void setOrders(ArrayList<Order> orders) {
        this.orders = orders;
    }
}
