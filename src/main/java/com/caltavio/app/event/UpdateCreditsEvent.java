/*
 * An empty event type; instances carry no data beyond their class.
 */
package com.caltavio.app.event;

/**
 * 更新积分事件
 */
public class UpdateCreditsEvent {
    /**
     * Takes no arguments and sets no state.
     */
    public UpdateCreditsEvent () {

    }
}
