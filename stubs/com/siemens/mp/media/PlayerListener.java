package com.siemens.mp.media;

/**
 * Stand-in for the Siemens media API's PlayerListener (com.siemens.mp.media.PlayerListener).
 */
public interface PlayerListener {
    String STARTED = "started";
    String STOPPED = "stopped";
    String END_OF_MEDIA = "endOfMedia";

    void playerUpdate(Player player, String event, Object eventData);
}
