/*
 * Checks how a Composition turns per-track events and a four-bar variant matrix into one event
 * stream. composition() fills four tracks and gives each a matrix of variant numbers, one per bar.
 * collect() walks the stream with first/next. The tests compare the walked positions and note
 * numbers against hand-traced strings, for the whole piece and for a single track-and-bar cell.
 */
package app;

import static org.junit.Assert.*;

import org.junit.Test;

/** Composition: the four tracks merged in time order bar by bar, or one cell alone */
public class CompositionTest {
    /**
     * Tracks are numbered from 1 here, but the matrices below go to tracks[0..3]. The expected
     * strings imply a bar length of 1920: the event at 1920 + 10 plays 10 ticks into bars holding
     * variant 2. The event at 9999 plays 399 ticks into bars holding variant 3, and 399 is 9999
     * mod 1920.
     */
    static Composition composition() throws Exception {
        Composition c = new Composition();
        c.addEvent(1, 0, (byte) 0x90, (byte) 61, (byte) 1);
        c.addEvent(1, 300, (byte) 0x90, (byte) 60, (byte) 1);
        c.addEvent(2, 100, (byte) 0x91, (byte) 62, (byte) 1);
        c.addEvent(3, 50, (byte) 0x92, (byte) 63, (byte) 1);
        c.addEvent(4, 1920 + 10, (byte) 0x93, (byte) 64, (byte) 1);
        c.addEvent(4, 9999, (byte) 0x93, (byte) 65, (byte) 1);
        // Variant 0 means the bar is silent. Track 0 plays variant 1 in bars 0, 1 and 3, so its
        // two events repeat at 0/300, 1920/2220 and 5760/6060.
        c.tracks[0].matrix = new byte[] {1, 1, 0, 1};
        c.tracks[1].matrix = new byte[] {1, 0, 0, 0};
        c.tracks[2].matrix = new byte[] {0, 0, 1, 0};
        c.tracks[3].matrix = new byte[] {2, 3, 3, 0};
        return c;
    }

    /**
     * first() and next() fill the same Event and return false once the stream is exhausted. The
     * trailing space is trimmed, so an empty stream gives "".
     */
    static String collect(Composition c) throws Exception {
        String s = "";
        Event e = new Event();
        for (boolean more = c.first(e); more; more = c.next(e)) s += e.position + ":" + e.value1 + " ";
        return s.trim();
    }

    @Test
    public void mergesTracksInTimeOrderBarByBar() throws Exception {
        // The events of all tracks are interleaved by absolute tick. For example, track 3's event
        // at 50 in variant 1, placed in bar 2, appears as 3840 + 50 = 3890.
        assertEquals("0:61 10:64 100:62 300:60 1920:61 2220:60 2319:65 3890:63 4239:65 5760:61 6060:60",
            collect(composition()));
    }

    @Test
    public void collectsOneCellOnly() throws Exception {
        Composition c = composition();
        // In cell-only mode the positions are relative to the cell. Track 3, bar 1 holds variant
        // 3, so the event comes out at 399, not at 2319.
        c.collectCellOnly = true;
        c.activeTrack = 3;
        c.activeBar = 1;
        assertEquals("399:65", collect(c));
        // Bar 3 of track 3 holds variant 0, so the cell yields nothing.
        c.activeBar = 3;
        assertEquals("", collect(c));
    }

    @Test
    public void refusesEventsOnTrackZeroAndReadsOnlyTheSessionSysex() throws Exception {
        Composition c = new Composition();
        try {
            c.addEvent(0, 0, (byte) 0x90, (byte) 60, (byte) 1);
            fail();
        } catch (Exception e) {
        }
        // The sysex here is not the one that carries the session grid. The matrix of track 0 must
        // therefore keep its default of variant 1 in all four bars.
        byte[] other = new byte[23];
        other[0] = (byte) 0xF0;
        other[1] = 0x43;
        c.addSysex(0, 0, other);
        assertArrayEquals(new byte[] {1, 1, 1, 1}, c.tracks[0].matrix);
    }
}
