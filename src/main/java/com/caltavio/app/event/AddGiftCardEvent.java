package com.caltavio.app.event;

/**
 * Posted when a gift card was added to the account.
 */
public class AddGiftCardEvent {
}
