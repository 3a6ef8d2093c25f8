package com.caltavio.app.event;

import com.caltavio.app.model.GiftCard;

/**
 * Posted when a gift card was picked.
 */
public class SelectGiftCardEvent {
    private GiftCard giftCard;

    public SelectGiftCardEvent(GiftCard giftCard) {
        this.giftCard = giftCard;
    }

    public GiftCard getGiftCard() {
        return giftCard;
    }
}
