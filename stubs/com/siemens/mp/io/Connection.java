package com.siemens.mp.io;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the Siemens phone's SMS port (com.siemens.mp.io.Connection), on a spool folder of
 * this machine: "sms" under the working directory unless the system property siemens.sms names
 * another. Every message for port P is one file in the folder P, whatever the number it was sent
 * to, so a message sent to any number comes back to this phone; files starting with '.' are
 * still being written.
 */
public class Connection implements Runnable {

    private static int sent;
    private java.io.File portFolder;
    private ConnectionListener listener;
    private Thread thread;

    /// address is "SMS:<number>:<port>"
    public Connection(String address) {
        int i = address.lastIndexOf(':');
        if (!address.startsWith("SMS:") || i < 4) throw new IllegalArgumentException(address);
        String d = System.getProperty("siemens.sms");
        portFolder = new java.io.File(d != null ? d : "sms", address.substring(i + 1));
    }

    /// Delivers the bytes as one message to the port
    public void send(byte[] data) throws IOException {
        portFolder.mkdirs();
        String name;
        synchronized (Connection.class) {
            name = System.currentTimeMillis() + "-" + (sent++) + ".sms";
        }
        java.io.File part = new java.io.File(portFolder, "." + name);
        FileOutputStream out = new FileOutputStream(part);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        if (!part.renameTo(new java.io.File(portFolder, name))) throw new IOException("Cannot send " + name);
    }

    /// Hands every message arriving at the port to l; null stops listening
    public synchronized void setListener(ConnectionListener l) {
        listener = l;
        if (l != null && thread == null) {
            portFolder.mkdirs();
            thread = new Thread(this);
            thread.setDaemon(true);
            thread.start();
        }
    }

    public void run() {
        while (true) {
            ConnectionListener l;
            synchronized (this) {
                l = listener;
                if (l == null) {
                    thread = null;
                    return;
                }
            }
            String[] names = portFolder.list();
            if (names != null) {
                java.util.Arrays.sort(names);
                for (int i = 0; i < names.length; i++) {
                    if (names[i].startsWith(".")) continue;
                    java.io.File f = new java.io.File(portFolder, names[i]);
                    try {
                        byte[] data = new byte[(int) f.length()];
                        java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(f));
                        try {
                            in.readFully(data);
                        } finally {
                            in.close();
                        }
                        f.delete();
                        l.receiveData(data);
                    } catch (IOException e) {
                        System.err.println("SMS " + names[i] + ": " + e.getMessage());
                    }
                }
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
