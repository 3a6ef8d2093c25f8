package com.caltavio.app.event;

/**
 * Posted when the user signed in.
 */
public class UserLoginEvent {
}
