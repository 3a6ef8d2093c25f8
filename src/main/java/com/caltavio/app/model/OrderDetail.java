/*
 * Holds the parameters of an order being placed: the user and address ids, the bonus, gift cards
 * and points being applied, a note, and a set of invoice fields. It is a plain bean of private
 * fields with one getter and setter each, plus a static parseObject that builds an instance
 * through the two-argument parseObject inherited from Model. Fields hold exactly what was set or
 * parsed, and no method here validates or derives a value.
 */
package com.caltavio.app.model;

import java.util.ArrayList;

public class OrderDetail extends Model {
    private int uid;
    private int address_id;
    private int bonus;
    /**
     * The list is stored and returned by reference, so a caller that edits the list from
     * getGift_card changes this object too; it stays null until set or parsed.
     */
    private ArrayList<GiftCardParam> gift_card;
    private int points;
    private String postscript;
    /**
     * Held as an int rather than a boolean; nothing here limits it to particular values, and
     * need_seperate_invoice below works the same way.
     */
    private int need_invoice;
    private String invoice_title;
    /**
     * These inv_ fields are separate from invoice_title, so inv_title and invoice_title can hold
     * different strings at once.
     */
    private String inv_consignee;
	private String inv_title;
	private String inv_type;
    private String inv_phone;
    private String inv_full_address;
    private int need_seperate_invoice;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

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

    public int getAddress_id() {
        return address_id;
    }

    public void setAddress_id(int address_id) {
        this.address_id = address_id;
    }

    public String getPostscript() {
        return postscript;
    }

    public void setPostscript(String postscript) {
        this.postscript = postscript;
    }

    public int getNeed_invoice() {
        return need_invoice;
    }

    public void setNeed_invoice(int need_invoice) {
        this.need_invoice = need_invoice;
    }

    public String getInvoice_title() {
        return invoice_title;
    }

    public void setInvoice_title(String invoice_title) {
        this.invoice_title = invoice_title;
    }

    public int getNeed_seperate_invoice() {
        return need_seperate_invoice;
    }

    public void setNeed_seperate_invoice(int need_seperate_invoice) {
        this.need_seperate_invoice = need_seperate_invoice;
    }

    /**
     * Passes OrderDetail.class so the inherited parser returns this type, letting callers write
     * OrderDetail.parseObject(content) without a class argument.
     */
    public static OrderDetail parseObject(String content) {
        return parseObject(content, OrderDetail.class);
    }

    public String getInv_consignee() {
        return inv_consignee;
    }

    public void setInv_consignee(String inv_consignee) {
        this.inv_consignee = inv_consignee;
    }

    public String getInv_title() {
        return inv_title;
    }

    public void setInv_title(String inv_title) {
        this.inv_title = inv_title;
    }

    public String getInv_type() {
        return inv_type;
    }

    public void setInv_type(String inv_type) {
        this.inv_type = inv_type;
    }

    public String getInv_phone() {
        return inv_phone;
    }

    public void setInv_phone(String inv_phone) {
        this.inv_phone = inv_phone;
    }

    public String getInv_full_address() {
        return inv_full_address;
    }

    public void setInv_full_address(String inv_full_address) {
        this.inv_full_address = inv_full_address;
    }
}
