package com.siemens.mp.media;

/**
 * Stand-in for the Siemens media API's Controllable (com.siemens.mp.media.Controllable).
 */
public interface Controllable {
    /// The control of that name ("VolumeControl"), or null
    Object getControl(String controlType);
}
