/*
 * Carries the amounts computed for an order: goods, order and final amounts, shipping fee, the
 * bonus discount, gift card and credit amounts, and rank and pay points. It also holds the bonus,
 * gift cards and points that were applied. Each field has a plain getter and setter, and nothing
 * here derives one amount from another, so final_amount is whatever was set or parsed.
 */
package com.caltavio.app.model;

import java.util.ArrayList;

public class UpdateOrderOutput extends Model {
    private int bonus;
    private ArrayList<GiftCardParam> gift_card;
    private int points;
    /**
     * Amounts are float, so decimal prices are held as the nearest binary value; for example,
     * 19.99 is not exact, so round sums before comparing or displaying them.
     */
    private float goods_amount;
    private float order_amount;
    private float final_amount;
    private float shipping_fee;
    private float bonus_disc;
    /**
     * rank_point and pay_point are floats, even though points above is an int.
     */
    private float rank_point;
    private float pay_point;
    /**
     * inv_shipping_fee is an int while shipping_fee is a float, so a fractional value cannot be
     * held here.
     */
    private int inv_shipping_fee;
    private float credit_amount;
    private float giftcard_amount;

    public int getBonus() {
        return bonus;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public ArrayList<GiftCardParam> getGift_card() {
        return gift_card;
    }

    public void setGift_card(ArrayList<GiftCardParam> gift_card) {
        this.gift_card = gift_card;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public float getGoods_amount() {
        return goods_amount;
    }

    public void setGoods_amount(float goods_amount) {
        this.goods_amount = goods_amount;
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

    public float getRank_point() {
        return rank_point;
    }

    public void setRank_point(float rank_point) {
        this.rank_point = rank_point;
    }

    public float getPay_point() {
        return pay_point;
    }

    public void setPay_point(float pay_point) {
        this.pay_point = pay_point;
    }

    public int getInv_shipping_fee() {
        return inv_shipping_fee;
    }

    public void setInv_shipping_fee(int inv_shipping_fee) {
        this.inv_shipping_fee = inv_shipping_fee;
    }

    public float getCredit_amount() {
        return credit_amount;
    }

    public void setCredit_amount(float credit_amount) {
        this.credit_amount = credit_amount;
    }

    public float getGiftcard_amount() {
        return giftcard_amount;
    }

    public void setGiftcard_amount(float giftcard_amount) {
        this.giftcard_amount = giftcard_amount;
    }

    public float getBonus_disc() {
        return bonus_disc;
    }

    public void setBonus_disc(float bonus_disc) {
        this.bonus_disc = bonus_disc;
    }
}
