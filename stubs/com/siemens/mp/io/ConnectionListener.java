package com.siemens.mp.io;

/**
 * Stand-in for the Siemens phone's SMS listener interface (com.siemens.mp.io.ConnectionListener).
 */
public interface ConnectionListener {
    void receiveData(byte[] data);
}
