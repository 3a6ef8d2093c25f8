/*
 * Model subclass holding four int values with plain getters and setters. Each value reads 0 until
 * set, and nothing here keeps them non-negative or relates them to each other or to the inherited
 * id_.
 */
package com.caltavio.app.model;

public class CenterStates extends Model {

    private int order_to_pay;
    private int bonus_to_use;
    private int order_to_comment;
    private int my_events;

    public int getOrder_to_pay() {
        return order_to_pay;
    }

    public void setOrder_to_pay(int order_to_pay) {
        this.order_to_pay = order_to_pay;
    }

    public int getBonus_to_use() {
        return bonus_to_use;
    }

    public void setBonus_to_use(int bonus_to_use) {
        this.bonus_to_use = bonus_to_use;
    }

    public int getOrder_to_comment() {
        return order_to_comment;
    }

    public void setOrder_to_comment(int order_to_comment) {
        this.order_to_comment = order_to_comment;
    }

    public int getMy_events() {
        return my_events;
    }

    public void setMy_events(int my_events) {
        this.my_events = my_events;
    }
}
