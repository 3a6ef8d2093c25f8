package com.caltavio.app.event;

/**
 * Posted when a coupon was added to the account.
 */
public class AddCouponEvent {
}
