/*
 * Carries four Order lists and five int counts as independent fields with plain accessors, and
 * does not extend Model. No setter updates a count when a list changes, and orders_total_cnt is
 * not computed from the others.
 */
package com.caltavio.app.model;

import java.util.ArrayList;

public class OrderBody {

    /**
     * The lists are null until set, and each setter keeps the caller's reference rather than
     * copying it.
     */
    private ArrayList<Order> orders_to_pay;
    private ArrayList<Order> orders_to_receive;
    private ArrayList<Order> orders_cancelled;
    private ArrayList<Order> orders_done;
    /**
     * Counts are stored, not derived from list sizes, so getOrders_to_pay().size() and
     * getOrders_to_pay_cnt() can differ.
     */
    private int orders_to_pay_cnt;
    private int orders_to_receive_cnt;
    private int orders_cancelled_cnt;
    private int orders_done_cnt;
    /**
     * Set separately from the other counts. With to_pay 2, to_receive 1, cancelled 0 and done 3,
     * this still reads whatever value was set, not 6.
     */
    private int orders_total_cnt;

    public int getOrders_to_pay_cnt() {
        return orders_to_pay_cnt;
    }

    public void setOrders_to_pay_cnt(int orders_to_pay_cnt) {
        this.orders_to_pay_cnt = orders_to_pay_cnt;
    }

    public int getOrders_to_receive_cnt() {
        return orders_to_receive_cnt;
    }

    public void setOrders_to_receive_cnt(int orders_to_receive_cnt) {
        this.orders_to_receive_cnt = orders_to_receive_cnt;
    }

    public int getOrders_total_cnt() {
        return orders_total_cnt;
    }

    public void setOrders_total_cnt(int orders_total_cnt) {
        this.orders_total_cnt = orders_total_cnt;
    }

    public ArrayList<Order> getOrders_to_pay() {
        return orders_to_pay;
    }

    public void setOrders_to_pay(ArrayList<Order> orders_to_pay) {
        this.orders_to_pay = orders_to_pay;
    }

    public ArrayList<Order> getOrders_to_receive() {
        return orders_to_receive;
    }

    public void setOrders_to_receive(ArrayList<Order> orders_to_receive) {
        this.orders_to_receive = orders_to_receive;
    }

    public ArrayList<Order> getOrders_cancelled() {
        return orders_cancelled;
    }

    public void setOrders_cancelled(ArrayList<Order> orders_cancelled) {
        this.orders_cancelled = orders_cancelled;
    }

    public int getOrders_cancelled_cnt() {
        return orders_cancelled_cnt;
    }

    public void setOrders_cancelled_cnt(int orders_cancelled_cnt) {
        this.orders_cancelled_cnt = orders_cancelled_cnt;
    }

    public ArrayList<Order> getOrders_done() {
        return orders_done;
    }

    public void setOrders_done(ArrayList<Order> orders_done) {
        this.orders_done = orders_done;
    }

    public int getOrders_done_cnt() {
        return orders_done_cnt;
    }

    public void setOrders_done_cnt(int orders_done_cnt) {
        this.orders_done_cnt = orders_done_cnt;
    }
}
