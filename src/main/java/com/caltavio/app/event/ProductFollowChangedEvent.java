package com.caltavio.app.event;

/**
 * Posted when a product was followed or unfollowed.
 */
public class ProductFollowChangedEvent {
}
