package com.siemens.mp.media;

/**
 * Stand-in for the Siemens media API's Player (com.siemens.mp.media.Player).
 */
public interface Player extends Controllable {
    void addPlayerListener(PlayerListener listener);

    /// -1 loops until stopped; n plays n times
    void setLoopCount(int count);

    void realize() throws MediaException;

    void start() throws MediaException;

    void stop() throws MediaException;

    /// Releases the player's device
    void close();
}
