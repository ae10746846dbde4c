package app;

import static org.junit.Assert.*;

import java.nio.file.Files;

import org.junit.Test;

/** Previewer: its states over the phone's player */
public class PreviewerTest {
    @Test
    public void stopPauseAndContinue() throws Exception {
        System.setProperty("siemens.drive", Files.createTempDirectory("drive").toString());
        Session s = new Session();
        s.readFactorySession("Pop");
        s.decode();
        Previewer p = new Previewer();
        p.cont();
        assertEquals(Previewer.STOPPED, p.getState());
        p.play(s.encodeMidiFile(4), "audio/x-mid", true);
        assertEquals(Previewer.RUNNING, p.getState());
        p.pause();
        assertEquals(Previewer.PAUSED, p.getState());
        p.pause();
        assertEquals(Previewer.PAUSED, p.getState());
        p.cont();
        assertEquals(Previewer.RUNNING, p.getState());
        p.stop();
        assertEquals(Previewer.STOPPED, p.getState());
        p.stop();
        try {
            p.play("file://absent.mid", false);
            fail();
        } catch (Exception e) {
            assertEquals(Previewer.STOPPED, p.getState());
        }
    }
}
