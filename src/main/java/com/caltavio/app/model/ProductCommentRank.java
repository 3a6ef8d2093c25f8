/*
 * Holds five int tallies, rank5 down to rank1, each with a getter and setter; it has no logic, and
 * every tally is 0 until set.
 */
package com.caltavio.app.model;

public class ProductCommentRank {
    /**
     * The five fields are independent, and nothing here keeps their sum equal to any total count.
     */
    private int rank5;
    private int rank4;
    private int rank3;
    private int rank2;
    private int rank1;

    public int getRank5() {
        return rank5;
    }

    public void setRank5(int rank5) {
        this.rank5 = rank5;
    }

    public int getRank4() {
        return rank4;
    }

    public void setRank4(int rank4) {
        this.rank4 = rank4;
    }

    public int getRank3() {
        return rank3;
    }

    public void setRank3(int rank3) {
        this.rank3 = rank3;
    }

    public int getRank2() {
        return rank2;
    }

    public void setRank2(int rank2) {
        this.rank2 = rank2;
    }

    public int getRank1() {
        return rank1;
    }

    public void setRank1(int rank1) {
        this.rank1 = rank1;
    }
}
