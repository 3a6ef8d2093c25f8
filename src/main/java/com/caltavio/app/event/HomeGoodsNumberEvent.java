package com.caltavio.app.event;

/**
 * Posted with the number of goods in the cart, for the home screen's badge.
 */
public class HomeGoodsNumberEvent {
    private int goodsNumbers;

    public HomeGoodsNumberEvent(int goodsNumbers) {
        this.goodsNumbers = goodsNumbers;
    }

    public int getGoodsNumbers() {
        return goodsNumbers;
    }
}
