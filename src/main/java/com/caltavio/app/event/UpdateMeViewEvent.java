package com.caltavio.app.event;

/**
 * Asks the me screen to refresh.
 */
public class UpdateMeViewEvent {
}
