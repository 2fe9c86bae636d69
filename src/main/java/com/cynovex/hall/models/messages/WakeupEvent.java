/*
 * Holds the wake-up URI string that MainActivity forwards to the game.
 */
package com.cynovex.hall.models.messages;

public class WakeupEvent {
    public String uri;
}
