package com.caltavio.app.event;

/**
 * Posted when the order list of a type (MyOrdersFragment.ORDERS_TYPE_*) changed.
 */
public class MyOrderListChangeEvent {
    private int type;

    public MyOrderListChangeEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
