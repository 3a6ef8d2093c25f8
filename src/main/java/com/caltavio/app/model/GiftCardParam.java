/*
 * Pairs an int gcid with a float amount. It is not a Model subclass, and its only constructor
 * requires both values.
 */
package com.caltavio.app.model;

public class GiftCardParam {

    public GiftCardParam(int gcid, float amount) {
        this.gcid = gcid;
        this.amount = amount;
    }

    private int gcid;
    private float amount;

    public int getGcid() {
        return gcid;
    }

    public void setGcid(int gcid) {
        this.gcid = gcid;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }
}
