package com.caltavio.app.model;

/**
 * A coupon granted for sharing; amount is its value.
 */
public class RandomCoupon extends Model {
    private int amount;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
