package com.caltavio.app.event;

/**
 * Posted when the user signed out or the session ended.
 */
public class UserLogoutEvent {
}
