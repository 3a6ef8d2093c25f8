package com.caltavio.app.model;

/**
 * The address of the credits shop page.
 */
public class JifenUrl extends Model {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
