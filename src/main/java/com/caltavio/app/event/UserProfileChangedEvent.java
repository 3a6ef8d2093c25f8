package com.caltavio.app.event;

/**
 * Posted when the user's profile changed.
 */
public class UserProfileChangedEvent {
}
