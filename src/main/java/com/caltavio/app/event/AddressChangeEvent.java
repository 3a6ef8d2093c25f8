package com.caltavio.app.event;

/**
 * Posted when an address was added, changed or deleted; addr_id is 0 when not given.
 */
public class AddressChangeEvent {
    private int addr_id;

    public AddressChangeEvent() {
    }

    public AddressChangeEvent(int addr_id) {
        this.addr_id = addr_id;
    }

    public int getAddr_id() {
        return addr_id;
    }
}
