/*
 * Maps the product table through ActiveAndroid, with the server's fields as columns, and offers
 * lookup by pid and parsing from fastjson text. Because it is Serializable, a product and its
 * activities can also be handed between screens.
 */
package com.caltavio.app.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A product of the catalogue. Each fetched copy is saved in the local table (one row per pid),
 * so a screen can show the cached copy before a fresh one arrives.
 */
@Table(name = "product")
public class Product extends Model implements Serializable {
    /**
     * pid alone forms a unique group, so the table holds at most one row per product. Saving
     * another object with a pid that is already stored runs into that constraint instead of adding
     * a row.
     */
    @Column(name = "pid", uniqueGroups = {"pid"})
    private int pid;
    @Column(name = "goods_id")
    private int goods_id;
    @Column(name = "display_name")
    private String display_name;
    @Column(name = "brief")
    private String brief;
    @Column(name = "description")
    private String description;
    @Column(name = "imageurl")
    private String imageurl;
    @Column(name = "thumburl")
    private String thumburl;
    /**
     * Both prices are float, so compare or sum them with a tolerance, or format them for display.
     */
    @Column(name = "market_price")
    private float market_price;
    @Column(name = "stock_price")
    private float stock_price;
    @Column(name = "specname")
    private String specname;
    @Column(name = "keep_number")
    private int keep_number;
    @Column(name = "intrest")
    private int intrest;
    @Column(name = "goods_number")
    private int goods_number;
    private ArrayList<CartActivityOnProduct> activities;

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getThumburl() {
        return thumburl;
    }

    public void setThumburl(String thumburl) {
        this.thumburl = thumburl;
    }

    public float getMarket_price() {
        return market_price;
    }

    public void setMarket_price(float market_price) {
        this.market_price = market_price;
    }

    public float getStock_price() {
        return stock_price;
    }

    public void setStock_price(float stock_price) {
        this.stock_price = stock_price;
    }

    public String getSpecname() {
        return specname;
    }

    public void setSpecname(String specname) {
        this.specname = specname;
    }

    public int getKeep_number() {
        return keep_number;
    }

    public void setKeep_number(int keep_number) {
        this.keep_number = keep_number;
    }

    public int getIntrest() {
        return intrest;
    }

    public void setIntrest(int intrest) {
        this.intrest = intrest;
    }

    public int getGoods_number() {
        return goods_number;
    }

    public void setGoods_number(int goods_number) {
        this.goods_number = goods_number;
    }

    public ArrayList<CartActivityOnProduct> getActivities() {
        return activities;
    }

    public void setActivities(ArrayList<CartActivityOnProduct> activities) {
        this.activities = activities;
    }

    /**
     * The locally saved copy, or null when the product was never fetched.
     */
    public static Product getProductById(int pid) {
        // executeSingle gives the stored row or null; the unique pid limits the match to at most
        // one row, and that copy lacks activities.
        return new Select().from(Product.class).where("pid = ?", pid).executeSingle();
    }

    public static Product parseObject(String json) {
        // Parses fastjson text into a Product and fills activities when the text has them, unlike
        // a copy loaded from the table.
        return Model.parseObject(json, Product.class);
    }
}
