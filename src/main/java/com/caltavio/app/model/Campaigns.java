/*
 * Holds one campaign entry: an image and the address a tap leads to, as the server sends them.
 */
package com.caltavio.app.model;

/**
 * A campaign of the user's mission list.
 */
public class Campaigns extends Model {
    private String img;
    private String url_redirect;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl_redirect() {
        return url_redirect;
    }

    public void setUrl_redirect(String url_redirect) {
        this.url_redirect = url_redirect;
    }
}
