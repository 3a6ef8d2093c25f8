/*
 * Holds one product comment as private fields, each with a getter and a setter, and adds no
 * behaviour of its own.
 */
package com.caltavio.app.model;

/**
 * A comment on a product; rank is the star count, add_time in unix seconds.
 */
public class ProductComment extends Model {
    private String username;
    private String re_username;
    private String content;
    private int content_type;
    /**
     * Stored as given; nothing here limits it to a range, so a view drawing stars should bound it
     * itself.
     */
    private int rank;
    /**
     * To build a java.util.Date from it, multiply by 1000 first: 1500000000 becomes
     * 1500000000000L, which only a long holds.
     */
    private long add_time;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRe_username() {
        return re_username;
    }

    public void setRe_username(String re_username) {
        this.re_username = re_username;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getContent_type() {
        return content_type;
    }

    public void setContent_type(int content_type) {
        this.content_type = content_type;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public long getAdd_time() {
        return add_time;
    }

    public void setAdd_time(long add_time) {
        this.add_time = add_time;
    }
}
