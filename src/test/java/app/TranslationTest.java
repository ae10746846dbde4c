/*
 * Points the locale property at "xx", constructs Translation so its static strings reload, and
 * checks which English labels that locale replaces, including one that keeps a CRLF inside. The
 * finally block restores the property and reloads, so later tests see the usual strings.
 */
package app;

import static org.junit.Assert.*;

import org.junit.Test;

/** Translation: a locale's resource replaces English entries line by line */
public class TranslationTest {
    @Test(timeout = 10000)
    public void crlfEntriesQuotedParagraphsAndEmptyEntries() {
        String locale = System.getProperty("microedition.locale");
        System.setProperty("microedition.locale", "xx");
        try {
            new Translation();
            assertEquals("Okay", Translation.strings.OK_COMMAND_LABEL);
            assertEquals("Yes", Translation.strings.YES_COMMAND_LABEL);
            assertEquals("Nein\r\nnicht", Translation.strings.NO_COMMAND_LABEL);
            assertEquals("Abbruch", Translation.strings.CANCEL_COMMAND_LABEL);
            assertEquals("Replace", Translation.strings.REPLACE_COMMAND_LABEL);
            assertEquals("Jukebox", Translation.strings.JUKEBOX_COMMAND_LABEL);
        } finally {
            // System.setProperty rejects a null value, so an absent property must be cleared
            // instead.
            if (locale == null) System.clearProperty("microedition.locale");
            else System.setProperty("microedition.locale", locale);
            new Translation();
        }
    }
}
