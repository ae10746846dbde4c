/*
 * Checks the bytes of a single MIDI event as written by Note.getBytes. A null buffer only reports
 * the length.
 */
package app;

import static org.junit.Assert.*;

import org.junit.Test;

/** Note.getBytes: delta time as a variable-length quantity, then the message */
public class NoteTest {
    @Test
    public void deltaTimeThenStatusAndDataBytes() {
        Note on = new Note(200, 0x90, 60, 100, 2);
        assertEquals(5, on.getBytes(null));
        byte[] buf = new byte[5];
        assertEquals(5, on.getBytes(buf));
        // 200 does not fit in seven bits, so the delta takes two bytes: 0x81 carries 1 × 128 and
        // 0x48 carries 72.
        assertArrayEquals(new byte[] {(byte) 0x81, 0x48, (byte) 0x90, 60, 100}, buf);

        buf = new byte[3];
        // A program change has one data byte, so the event is a one-byte delta of 0 plus two
        // message bytes.
        assertEquals(3, new Note(0, 0xC0, 5, 0, 1).getBytes(buf));
        assertArrayEquals(new byte[] {0, (byte) 0xC0, 5}, buf);
    }
}
