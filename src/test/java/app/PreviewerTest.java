/*
 * Steps a Previewer through its state changes on the Java Sound player. Repeated pause or stop
 * must keep the same state, continue must do nothing while stopped, and replaying without stopping
 * must not leave extra sequencer threads.
 */
package app;

import static org.junit.Assert.*;

import java.nio.file.Files;

import org.junit.Test;

/** Previewer: its states over the phone's player */
public class PreviewerTest {
    /**
     * Counts live threads whose names start with Java Sound's sequencer prefix. This shows whether
     * an earlier player was closed.
     */
    static int sequencerThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.isAlive() && t.getName().startsWith("Java Sound Sequencer")) n++;
        return n;
    }

    @Test
    public void stopPauseAndContinue() throws Exception {
        System.setProperty("siemens.drive", Files.createTempDirectory("drive").toString());
        Session s = new Session();
        s.readFactorySession("Pop");
        s.decode();
        Previewer p = new Previewer();
        // Continue while nothing is loaded must leave the state STOPPED.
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
        // Two plays in a row with no stop between them must close the first player. Otherwise the
        // sequencer thread count after the final stop would rise.
        int sequencers = sequencerThreads();
        p.play(s.encodeBar(0, 0), "audio/x-mid", false);
        p.play(s.encodeBar(1, 0), "audio/x-mid", false);
        p.stop();
        assertEquals(sequencers, sequencerThreads());
        try {
            // A play that fails must still leave the state STOPPED.
            p.play("file://absent.mid", false);
            fail();
        } catch (Exception e) {
            assertEquals(Previewer.STOPPED, p.getState());
        }
    }
}
