/*
 * Tests MidiFile in both directions. A hand-built Standard MIDI File is parsed into a Composition,
 * bad input is rejected, and the factory Techno session is written as format 0 and read back with
 * javax.sound.midi. smf() assembles a format 1 file at 480 ticks per quarter note, with one MTrk
 * chunk for each int array passed in. The round-trip test compares event lists pass by pass.
 */
package app;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.BeforeClass;
import org.junit.Test;

/** MidiFile: reading a session file into a Composition, writing a Composition as format 0 */
public class MidiFileTest {
    @BeforeClass
    public static void english() {
        // Loads the message strings, which rejectsAFileThatIsNoMidiFile compares against the
        // exception message.
        new Translation();
    }

    static int[] bytes(int... b) {
        return b;
    }

    static byte[] smf(int[]... tracks) {
        java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
        // The header declares format 1 with 0x01E0, which is 480 ticks per quarter note. The track
        // count is a single byte, so at most 255 tracks fit.
        int[] header = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 1, 0, tracks.length, 0x01, 0xE0};
        for (int b : header) o.write(b);
        for (int[] t : tracks) {
            // Only the low two bytes of the chunk length are filled in, so each track must stay
            // under 65536 bytes.
            int[] chunk = {'M', 'T', 'r', 'k', 0, 0, t.length >> 8, t.length & 0xFF};
            for (int b : chunk) o.write(b);
            for (int b : t) o.write(b);
        }
        return o.toByteArray();
    }

    static void assertEvent(Event e, int position, int status, int value1) {
        assertEquals(position, e.position);
        assertEquals((byte) status, e.status);
        assertEquals((byte) value1, e.value1);
    }

    @Test
    public void readsTimeSignatureTempoSysexRunningStatusAndLongDeltas() throws Exception {
        byte[] file = smf(
            bytes(0, 0xFF, 0x58, 4, 3, 3, 0x18, 8,
                0, 0xFF, 0x51, 3, 0x07, 0xA1, 0x20,
                0, 0xF0, 22, 0xF0, 0x11, 0x11, 0x10, 1,
                1, 2, 3, 0, 9, 0xFF, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 0xF7,
                0, 0xFF, 0x2F, 0),
            bytes(0, 0xFF, 0x03, 4, 'B', 'a', 's', 's',
                0, 0xC0, 5,
                0, 0x90, 0x3C, 0x64,
                0x81, 0x48, 0x3E, 0x64,
                0, 0x80, 0x3C, 0,
                0x85, 0x3C, 0x90, 0x40, 0x50,
                0, 0xFF, 0x2F, 0));
        Composition c = new Composition();
        new MidiFile(new DataInputStream(new ByteArrayInputStream(file)), c).read();

        assertEquals(120, c.tempo);
        assertEquals(3, c.nom);
        assertEquals(8, c.denom);
        // A variation is one bar of 3/8 at 480 ticks per quarter note: 3 × 240 = 720.
        assertEquals(720, c.variationLength);
        assertEquals(5, c.tracks[0].program);
        assertArrayEquals(new byte[] {1, 2, 3, 0}, c.tracks[0].matrix);
        assertArrayEquals(new byte[] {3, 0, 1, 1}, c.tracks[1].matrix);

        Event e = c.tracks[0].variations[0].firstEvent;
        assertEvent(e, 0, 0xC0, 5);
        assertEvent(e = e.next, 0, 0x90, 0x3C);
        assertEvent(e = e.next, 200, 0x90, 0x3E);
        assertEvent(e = e.next, 200, 0x80, 0x3C);
        assertNull(e.next);
        // The note at tick 900 falls past the first variation of 720 ticks. It is stored in
        // variation 1 at 900 - 720 = 180.
        assertEvent(c.tracks[0].variations[1].firstEvent, 180, 0x90, 0x40);
    }

    @Test
    public void rejectsAFileThatIsNoMidiFile() throws Exception {
        try {
            // Data that does not start with an MThd header must fail with the format error text.
            new MidiFile(new DataInputStream(new ByteArrayInputStream("RIFF0000WAVE".getBytes())), new Composition()).read();
            fail();
        } catch (Exception e) {
            assertEquals(Translation.strings.FORMAT_ERROR, e.getMessage());
        }
        byte[] truncated = smf(bytes(0, 0xFF, 0x2F, 0), bytes(0, 0x90, 0x3C, 0x64, 0, 0xFF, 0x2F, 0));
        try {
            // Cutting the last four bytes leaves the second track's chunk shorter than its length
            // field, so reading runs out of input.
            new MidiFile(new DataInputStream(new ByteArrayInputStream(truncated, 0, truncated.length - 4)), new Composition()).read();
            fail();
        } catch (java.io.EOFException e) {
        }
    }

    static Composition techno() throws Exception {
        Session s = new Session();
        s.readFactorySession("Techno");
        s.decode();
        return s.composition;
    }

    @Test
    public void writesFormat0ThatReadsBackWithTheCompositionsEventsInEveryPass() throws Exception {
        Composition c = techno();
        java.util.List<String> expected = new java.util.ArrayList<String>();
        Event e = new Event();
        // The expected list holds one entry for each event of one pass, in stream order, as status
        // and first data byte.
        for (boolean more = c.first(e); more; more = c.next(e)) {
            expected.add((e.status & 0xFF) + " " + e.value1);
        }
        int passLength = c.getBarLength() * c.getBarCount();

        // The argument is the number of passes, so one pass must last exactly bar length times bar
        // count ticks.
        Sequence one = MidiSystem.getSequence(new ByteArrayInputStream(new MidiFile(c).writeFormat0(1)));
        assertEquals(0, MidiSystem.getMidiFileFormat(new ByteArrayInputStream(new MidiFile(c).writeFormat0(1))).getType());
        assertEquals(480, one.getResolution());
        assertEquals(passLength, one.getTickLength());

        Track four = MidiSystem.getSequence(new ByteArrayInputStream(new MidiFile(c).writeFormat0(4))).getTracks()[0];
        java.util.List<String> played = new java.util.ArrayList<String>();
        int tempo = 0;
        long lastTick = 0;
        for (int i = 0; i < four.size(); i++) {
            MidiEvent m = four.get(i);
            // The ticks must never decrease, since a format 0 file holds all tracks merged into
            // one.
            assertTrue(m.getTick() >= lastTick);
            lastTick = m.getTick();
            if (m.getMessage() instanceof ShortMessage) {
                ShortMessage s = (ShortMessage) m.getMessage();
                played.add(s.getStatus() + " " + s.getData1());
            } else if (((MetaMessage) m.getMessage()).getType() == 0x51) {
                byte[] d = ((MetaMessage) m.getMessage()).getData();
                // The tempo meta event holds microseconds per quarter note in three bytes, and
                // 60000000 divided by it gives BPM. For Techno the result is 132.
                tempo = 60000000 / (((d[0] & 0xFF) << 16) | ((d[1] & 0xFF) << 8) | (d[2] & 0xFF));
            }
        }
        assertEquals(132, tempo);
        assertEquals(4 * passLength, four.ticks());
        assertEquals(4 * expected.size(), played.size());
        for (int pass = 0; pass < 4; pass++) {
            // Each of the four passes must repeat the composition's events in the same order.
            assertEquals(expected, played.subList(pass * expected.size(), (pass + 1) * expected.size()));
        }
    }
}
