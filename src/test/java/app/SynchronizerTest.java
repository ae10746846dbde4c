package app;

import static org.junit.Assert.*;

import org.junit.Test;

/** Synchronizer: bar, beat and the elapsed part of the beat from the time since start */
public class SynchronizerTest {
    /// Starts s as if it had been started ms milliseconds ago and reads the time
    static void startedAgo(Synchronizer s, long ms) {
        s.start();
        s.systemStart = System.currentTimeMillis() - ms;
        s.updateTime();
    }

    @Test
    public void barBeatAndRemainder() {
        Synchronizer s = new Synchronizer();
        s.tempo = 120;
        s.numerator = 4;
        s.denominator = 4;
        startedAgo(s, 2750);
        assertEquals(1, s.currentBar);
        assertEquals(1, s.currentBeat);
        assertTrue(s.remainder >= 50 && s.remainder < 60);
        s.numerator = 3;
        startedAgo(s, 2750);
        assertEquals(1, s.currentBar);
        assertEquals(2, s.currentBeat);
    }
}
