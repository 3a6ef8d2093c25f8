package com.caltavio.app.event;

/**
 * Posted when the number of goods in the cart changed.
 */
public class UpdateCartListNumberEvent {
}
