package com.caltavio.app.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A share text template, saved locally (one row per type and text); type 4 is the product
 * template with PRODUCT_NAME and PRODUCT_PRICE placeholders.
 */
@Table(name = "share_content")
public class ShareContent extends Model {
    @Column(name = "type", uniqueGroups = {"content"})
    private int type;
    @Column(name = "text", uniqueGroups = {"content"})
    private String text;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
