/*
 * Describes an activity on a single cart product; it is Serializable so it can travel inside a
 * serialized Product.
 */
package com.caltavio.app.model;

import java.io.Serializable;

/**
 * An activity attached to one product in the cart; only is_active 1 is shown.
 */
public class CartActivityOnProduct extends Model implements Serializable {
    private int is_active;
    private String comment;
    /**
     * The product this activity belongs to, which lists its own activities in turn, so a product
     * and its activities may refer to each other.
     */
    private Product product;

    public int getIs_active() {
        return is_active;
    }

    public void setIs_active(int is_active) {
        this.is_active = is_active;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }
}
