package com.siemens.mp.io;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;

/**
 * Stand-in for the Siemens phone's file API (com.siemens.mp.io.File): the phone's flash drive
 * "a:" is a folder of this machine, "drive" under the working directory unless the system
 * property siemens.drive names another. A name starting with "a:" is a path on the drive ('/' or
 * '\'); any other name is a file in the MIDlet's storage folder, the one its appPath names.
 */
public class File {

    /// The MIDlet's storage folder on the drive (CubasisMobile.appPath)
    static final String STORAGE = "java/jam/CubasisMobile/storage/";

    /// Open files by descriptor
    private static Hashtable files = new Hashtable();
    private static int nextDescriptor = 1;

    /// The drive's folder on this machine
    static java.io.File drive() {
        String d = System.getProperty("siemens.drive");
        return new java.io.File(d != null ? d : "drive");
    }

    /// The file of this machine that a phone name stands for
    static java.io.File resolve(String name) {
        name = name.replace('\\', '/');
        if (name.startsWith("a:")) return new java.io.File(drive(), name.substring(2));
        return new java.io.File(new java.io.File(drive(), STORAGE), name);
    }

    /// Opens the file for read and write at its start, creating it and its folders when missing
    public int open(String name) throws IOException {
        java.io.File f = resolve(name);
        java.io.File parent = f.getParentFile();
        if (parent != null) parent.mkdirs();
        synchronized (files) {
            int fd = nextDescriptor++;
            files.put(new Integer(fd), new RandomAccessFile(f, "rw"));
            return fd;
        }
    }

    private static RandomAccessFile get(int fd) throws IOException {
        RandomAccessFile f = (RandomAccessFile) files.get(new Integer(fd));
        if (f == null) throw new IOException("Bad file descriptor " + fd);
        return f;
    }

    public int read(int fd, byte[] buf, int offset, int length) throws IOException {
        RandomAccessFile f = get(fd);
        int total = 0;
        while (total < length) {
            int n = f.read(buf, offset + total, length - total);
            if (n < 0) break;
            total += n;
        }
        return total;
    }

    public int write(int fd, byte[] buf, int offset, int length) throws IOException {
        get(fd).write(buf, offset, length);
        return length;
    }

    public int length(int fd) throws IOException {
        return (int) get(fd).length();
    }

    public int close(int fd) throws IOException {
        get(fd).close();
        files.remove(new Integer(fd));
        return 0;
    }

    /// >= 0 when the file is there, < 0 when it is not
    public static int exists(String name) {
        return resolve(name).isFile() ? 1 : -1;
    }

    public static int delete(String name) throws IOException {
        if (!resolve(name).delete()) throw new IOException("Cannot delete " + name);
        return 1;
    }

    /// The bare names of the files in a folder
    public static String[] list(String folder) throws IOException {
        String[] names = resolve(folder).list();
        return names != null ? names : new String[0];
    }
}
