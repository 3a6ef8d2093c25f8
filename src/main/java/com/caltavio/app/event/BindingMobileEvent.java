package com.caltavio.app.event;

/**
 * Posted when a mobile number was bound to the account.
 */
public class BindingMobileEvent {
}
