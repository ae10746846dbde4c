package com.siemens.mp.media;

import com.siemens.mp.io.File;

import java.io.IOException;

/**
 * Stand-in for the Siemens media API's Manager (com.siemens.mp.media.Manager): "file://<name>"
 * names a MIDI file by com.siemens.mp.io.File's rules.
 */
public class Manager {
    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (!locator.startsWith("file://")) throw new MediaException("Unsupported locator " + locator);
        String name = locator.substring(7);
        if (File.exists(name) < 0) throw new MediaException("No file " + name);
        File file = new File();
        int fd = file.open(name);
        byte[] data = new byte[file.length(fd)];
        file.read(fd, data, 0, data.length);
        file.close(fd);
        return new MidiPlayer(data);
    }
}
