/*
 * Tests how a Session reads and writes its composition record, which holds session name, 16-digit
 * grid, composition name and optional tempo. It also covers the session file stored under a name
 * and the lookup of stored composition names. Each test works on fresh Session objects over one
 * temporary drive.
 */
package app;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** Session: the composition record, the stored session file and its names */
public class SessionTest {
    @BeforeClass
    public static void drive() throws Exception {
        // The drive property must point at an empty temporary folder before any Session touches
        // storage. Translation loads the messages compared against exception text.
        System.setProperty("siemens.drive", Files.createTempDirectory("drive").toString());
        new Translation();
    }

    static byte[] utf(String record) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        new DataOutputStream(b).writeUTF(record);
        return b.toByteArray();
    }

    static String grid(Session s) {
        String g = "";
        for (int t = 0; t < 4; t++) for (int b = 0; b < 4; b++) g += s.getVariant(t, b);
        return g;
    }

    @Test
    public void recordRoundTrip() throws Exception {
        Session s = new Session();
        s.readFactorySession("Pop");
        s.decode();
        // Pop's grid is 1112121213130123. Clearing track 2, bar 1 (digit 9) gives the grid
        // expected after the round trip.
        s.setVariant(2, 1, 0);
        s.setTempo(77);
        s.setCompositionName("Tune");
        Session t = new Session();
        t.setCompositionData(s.getCompositionData());
        assertEquals("Tune", t.getCompositionName());
        assertEquals(77, t.getTempo());
        assertEquals("1112121210130123", grid(t));
        // Loading a record must leave the new session unchanged.
        assertFalse(t.dirty);
    }

    @Test
    public void recordDigitsAndTempoAreClamped() throws Exception {
        Session s = new Session();
        // Digits above 3 are lowered to 3, and a tempo of 250 is lowered to 200.
        s.setCompositionData(utf("Techno:9999000000000000:Loud:250"));
        assertEquals("3333000000000000", grid(s));
        assertEquals(200, s.getTempo());
        s.setCompositionData(utf("Techno:1111000000000000:Slow:5"));
        assertEquals(10, s.getTempo());
        // A record with no tempo field takes the tempo of its session, 84 for Chillout.
        s.setCompositionData(utf("Chillout:1111000000000000:Older"));
        assertEquals("Chillout", s.getCompositionName());
        assertEquals(84, s.getTempo());
    }

    @Test
    public void recordNamingAMissingSessionFails() throws Exception {
        try {
            new Session().setCompositionData(utf("Nowhere:1111000000000000:X:120"));
            fail();
        } catch (Exception e) {
            // A record naming an unknown session fails, and the message must contain the missing
            // session's name.
            assertTrue(e.getMessage().contains("Nowhere"));
        }
    }

    @Test
    public void storedSessionCarriesTempoAndGrid() throws Exception {
        Session s = new Session();
        s.readFactorySession("Techno");
        s.decode();
        s.setTempo(100);
        // Techno's grid 1123121301220013, with the first cell set to 0 and the last to 2, becomes
        // 0123121301220012.
        s.setVariant(0, 0, 0);
        s.setVariant(3, 3, 2);
        s.writeSessionData("Mine");
        Session t = new Session();
        t.findAndLoadSession("Mine");
        t.decode();
        // Loading by file name gives the session that name.
        assertEquals("Mine", t.getCompositionName());
        assertEquals(100, t.getTempo());
        assertEquals("0123121301220012", grid(t));
    }

    @Test
    public void aNewCompositionWithoutSessionBytesHasNoSessionToEncode() throws Exception {
        Session s = new Session();
        s.reset();
        assertNull(s.encodeSession());
    }

    @Test
    public void compositionNamesComeFromTheStoredRecord() throws Exception {
        new Session().writeComposition("file", utf("Pop:1111000000000000:Stored Name:120"));
        assertEquals("Stored Name", Session.readCompositionName("file"));
        // A name with no stored record reads as "Unknown". Loading the record itself fails with
        // the format error below.
        assertEquals("Unknown", Session.readCompositionName("absent"));
        try {
            new Session().readComposition("absent");
            fail();
        } catch (Exception e) {
            assertEquals(Translation.strings.FORMAT_ERROR, e.getMessage());
        }
    }
}
