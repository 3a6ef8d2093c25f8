package com.caltavio.app.model;

/**
 * A topic tag; its id selects the tag's product list.
 */
public class Tag extends Model {
    private String tag_name;
    private String image;

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
