package com.siemens.mp.media.control;

/**
 * Stand-in for the Siemens media API's volume control (com.siemens.mp.media.control.VolumeControl).
 */
public interface VolumeControl {
    /// Sets the level, 0 to 100, and returns the level set
    int setLevel(int level);
}
