package com.caltavio.app.event;

import com.caltavio.app.model.Address;

/**
 * Posted when an address was picked for the order.
 */
public class PickAddressEvent {
    private Address address;

    public PickAddressEvent(Address address) {
        this.address = address;
    }

    public Address getAddress() {
        return address;
    }
}
