package com.caltavio.app.event;

/**
 * Asks the cart screen to reload (after an order was submitted).
 */
public class UpdateShoppingCartEvent {
}
