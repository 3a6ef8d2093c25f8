/*
 * Carries one cart-wide activity from the server; because it is Serializable it can travel between
 * screens in an Intent or Bundle.
 */
package com.caltavio.app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A cart-wide activity (e.g. a gift for a total); abrev_icon 0 hides the icon, only is_active 1 is shown.
 */
public class CartActivity extends Model implements Serializable {
    /**
     * An int flag rather than a boolean, so the value 1 must be compared explicitly.
     */
    private int is_active;
    private String comment;
    private int abrev_icon;
    /**
     * The products tied to the activity; Product is Serializable too, so the whole object graph
     * serializes.
     */
    private ArrayList<Product> product;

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

    public int getAbrev_icon() {
        return abrev_icon;
    }

    public void setAbrev_icon(int abrev_icon) {
        this.abrev_icon = abrev_icon;
    }

    public ArrayList<Product> getProduct() {
        return product;
    }

    public void setProduct(ArrayList<Product> product) {
        this.product = product;
    }
}
