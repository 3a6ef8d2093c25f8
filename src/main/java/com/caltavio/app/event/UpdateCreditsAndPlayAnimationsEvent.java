package com.caltavio.app.event;

/**
 * Signals that the credit amount should be updated and
 * animations played. Does not have a payload.
 */
public class UpdateCreditsAndPlayAnimationsEvent {

  /**
   * Empty no-arg constructor; instances carry no data, only the signal itself.
   */
  public UpdateCreditsAndPlayAnimationsEvent() {
  }

}
