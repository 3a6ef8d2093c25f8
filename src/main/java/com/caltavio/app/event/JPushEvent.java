/*
 * Carries the arrived push message from the receiver to subscribers; the message is not copied.
 */
package com.caltavio.app.event;

import com.caltavio.app.model.JPushMessage;

/**
 * Posted when a push message arrived.
 */
public class JPushEvent {
    private JPushMessage jPushMessage;

    public JPushEvent(JPushMessage jPushMessage) {
        this.jPushMessage = jPushMessage;
    }

    public JPushMessage getjPushMessage() {
        return jPushMessage;
    }
}
