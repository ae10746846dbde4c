package com.siemens.mp.media;

/**
 * Stand-in for the Siemens media API's error (com.siemens.mp.media.MediaException).
 */
public class MediaException extends Exception {
    public MediaException(String reason) {
        super(reason);
    }
}
