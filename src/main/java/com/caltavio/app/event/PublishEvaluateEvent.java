package com.caltavio.app.event;

/**
 * Posted when a review was published.
 */
public class PublishEvaluateEvent {
}
