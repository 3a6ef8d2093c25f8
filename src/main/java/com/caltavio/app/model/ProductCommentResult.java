/*
 * Groups a list of ProductComment objects with a count and a ProductCommentRank breakdown; unlike
 * the Model subclasses nearby, it has no parseObject of its own.
 */
package com.caltavio.app.model;

import java.util.ArrayList;

public class ProductCommentResult {
    /**
     * count is stored separately and is not derived from comments.size().
     */
    private int count;
    private ArrayList<ProductComment> comments;
    private ProductCommentRank rank;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<ProductComment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<ProductComment> comments) {
        this.comments = comments;
    }

    public ProductCommentRank getRank() {
        return rank;
    }

    public void setRank(ProductCommentRank rank) {
        this.rank = rank;
    }
}
