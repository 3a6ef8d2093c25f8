package com.caltavio.app.event;

/**
 * Posted when the content of the cart changed.
 */
public class ShoppingCartChangeEvent {
}
