/*
 * Runs the whole MIDlet once inside MicroEmulator's headless runner and drives it the way a user
 * would. Each test picks menu entries, fires commands, presses keys and delivers messages. The
 * tests then check the screens shown, the session state, printed device output and the files under
 * temporary drive and SMS folders. All tests share the single CubasisMobile instance and its
 * state, so they run in name order. The helpers poll the current Displayable because the MIDlet
 * switches screens on its own threads.
 */
package app;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.sound.midi.MidiSystem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

/**
 * One test a job of the MIDlet, started once in MicroEmulator's headless runner and driven through
 * its own screens, commands and key codes. Exit ends the MIDlet, so it runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
    /**
     * The drive and SMS folders sit in one temporary directory per run. storage is the MIDlet's
     * folder for saved records under drive.
     */
    static File drive, sms, storage;
    static CubasisMobile cumo;
    /**
     * Collects everything printed to System.out, so tests can look for device messages such as
     * light and LED changes.
     */
    static StringBuffer out = new StringBuffer();
    /**
     * Measures how long Headless.main took to return. job01 reads it as the splash-screen time.
     */
    static long startMillis;

    @BeforeClass
    public static void start() throws Exception {
        File tmp = Files.createTempDirectory("jobs").toFile();
        drive = new File(tmp, "drive");
        sms = new File(tmp, "sms");
        storage = new File(drive, "java/jam/CubasisMobile/storage");
        // Both properties must be set before the emulator starts, so the MIDlet resolves its drive
        // and SMS folders to the temporary ones.
        System.setProperty("siemens.drive", drive.getPath());
        System.setProperty("siemens.sms", sms.getPath());
        final PrintStream stdout = System.out;
        // Tees standard output. Each byte is appended to out as a char and still forwarded to the
        // real stdout.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                out.append((char) b);
                stdout.write(b);
            }
        }, true));
        long t = System.currentTimeMillis();
        // The system class loader is used so the MIDlet's classes are the same ones this test
        // references. Otherwise the cast of the current MIDlet to CubasisMobile would fail.
        org.microemu.app.Headless.main(new String[] {"--device", "org/microemu/device/default/m55.xml",
            "--rms", "memory", "--appclassloader", "system",
            "app.CubasisMobile", "--propertiesjad", "target/MANIFEST.MF"});
        startMillis = System.currentTimeMillis() - t;
        cumo = (CubasisMobile) org.microemu.MIDletBridge.getCurrentMIDlet();
    }

    // Helpers: the current screen, a screen's commands as the emulator fires them, files

    static Displayable await(Class<?> type) throws Exception {
        // Polls up to 100 times at 50 ms, about 5 seconds, for a screen of the given type. On
        // timeout it fails with whatever is shown; the return null is only there to satisfy the
        // compiler.
        for (int i = 0; i < 100; i++) {
            Displayable d = cumo.display.getCurrent();
            if (type.isInstance(d)) return d;
            Thread.sleep(50);
        }
        fail("no " + type.getSimpleName() + " shown but " + cumo.display.getCurrent());
        return null;
    }

    /**
     * Waits the same 5 seconds for exactly this screen object, then asserts identity rather than
     * type.
     */
    static void await(Displayable screen) throws Exception {
        for (int i = 0; i < 100 && cumo.display.getCurrent() != screen; i++) Thread.sleep(50);
        assertSame(screen, cumo.display.getCurrent());
    }

    static Object call(Displayable d, String method) throws Exception {
        // Reflection opens a method declared on Displayable that the test cannot call directly.
        // fire() uses it for the command list and the listener.
        Method m = Displayable.class.getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(d);
    }

    /** Fires the screen's command with that label, or List's select command for null */
    static void fire(Displayable d, String label) throws Exception {
        // With a label, the screen's commands are searched. When several share a label, the last
        // one wins because the loop keeps overwriting c. The listener is then invoked directly on
        // the test thread.
        Command c = List.SELECT_COMMAND;
        if (label != null) {
            c = null;
            Vector<?> commands = (Vector<?>) call(d, "getCommands");
            for (Object o : commands) if (((Command) o).getLabel().equals(label)) c = (Command) o;
            assertNotNull(label + " on " + d, c);
        }
        ((CommandListener) call(d, "getCommandListener")).commandAction(c, d);
    }

    static void choose(List list, String entry) throws Exception {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(entry)) {
                // The entry must be selected before the select command fires, because the MIDlet's
                // listener reads the selection.
                list.setSelectedIndex(i, true);
                fire(list, null);
                return;
            }
        }
        fail(entry + " not in " + entries(list));
    }

    static java.util.List<String> entries(List list) {
        java.util.List<String> l = new java.util.ArrayList<String>();
        for (int i = 0; i < list.size(); i++) l.add(list.getString(i));
        return l;
    }

    static void appMenu(String entry) throws Exception {
        // Opens the application menu and waits for it before choosing, since the switch may happen
        // asynchronously.
        cumo.gotoAppMenu();
        await(cumo.appMenu);
        choose(cumo.appMenu, entry);
    }

    static void loadFactory(String name) throws Exception {
        // Reading, naming and decoding must happen in this order. The name set here is what
        // assertComposition later expects, and decode builds the state that getVariant and
        // getTempo report.
        cumo.session.readFactorySession(name);
        cumo.session.setCompositionName(name);
        cumo.session.decode();
    }

    static String record(byte[] data) throws Exception {
        // Records are stored as DataOutput.writeUTF strings: a two-byte length followed by
        // modified UTF-8. utf() below writes that form.
        return new DataInputStream(new ByteArrayInputStream(data)).readUTF();
    }

    static byte[] utf(String record) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        new DataOutputStream(b).writeUTF(record);
        return b.toByteArray();
    }

    static String grid() {
        String s = "";
        // Concatenates the 16 variant digits track by track, four bars each. So "1123121301220013"
        // lists track 0's bars first.
        for (int t = 0; t < 4; t++) for (int b = 0; b < 4; b++) s += cumo.session.getVariant(t, b);
        return s;
    }

    static void assertComposition(String name, int tempo, String grid) {
        assertEquals(name, cumo.session.getCompositionName());
        assertEquals(tempo, cumo.session.getTempo());
        assertEquals(grid, grid());
    }

    static void deliver(byte[] message) throws Exception {
        // Messages are delivered into a folder named after the MIDlet's port in appidString. job09
        // swaps that value, so it must be restored before later tests call deliver.
        File port = new File(sms, cumo.appidString);
        port.mkdirs();
        File part = new File(port, ".part");
        // Writing to .part and then renaming means the message appears under its m-name only once
        // all its bytes are in place. nanoTime keeps successive names distinct.
        Files.write(part.toPath(), message);
        assertTrue(part.renameTo(new File(port, "m" + System.nanoTime())));
    }

    static void awaitFile(File f) throws Exception {
        // File.length() is 0 for a file that does not exist yet. So one loop waits both for
        // creation and for content, up to about 5 seconds.
        for (int i = 0; i < 100 && f.length() == 0; i++) Thread.sleep(50);
        assertTrue(f + " written", f.length() > 0);
    }

    static void clearStorage() {
        File[] files = storage.listFiles();
        // listFiles() returns null while the storage folder does not exist yet, for example before
        // the first save.
        if (files != null) for (File f : files) f.delete();
    }

    // The jobs

    @Test
    public void job01StartShowsMainMenuWithFirstFactorySession() throws Exception {
        // Checks the splash time measured in start(): three screens of 2 s each give at least 6000
        // ms.
        assertTrue("three splash screens, 2 s each", startMillis >= 6000);
        await(cumo.mainMenu);
        assertEquals(Arrays.asList("Start", "Jukebox", "How to Use", "About", "Options", "Exit"),
            entries(cumo.mainMenu));
        assertEquals(10, cumo.appMenu.size());
        // The first factory session is what the MIDlet shows after start. This assumes no stored
        // default exists in the fresh temporary drive.
        assertComposition("Techno", 132, "1123121301220013");
        assertTrue(cumo.hasLed);
        assertTrue(out.toString().contains("light on"));
    }

    @Test
    public void job02ComposeMovesCyclesTemposAndPlays() throws Exception {
        loadFactory("Techno");
        cumo.gotoMainMenu();
        choose(cumo.mainMenu, "Start");
        EditScreen edit = (EditScreen) await(EditScreen.class);
        edit.keyPressed('8');
        edit.keyPressed(EditScreen.KEY_DOWN);
        edit.keyPressed(EditScreen.KEY_UP);
        edit.keyPressed(EditScreen.KEY_ARROW_RIGHT);
        // The keys before this move the edit cursor onto track 1, bar 1, which holds 2 in Techno's
        // grid. Key '5' then steps that cell: 2 becomes 3, and a second press wraps it to 0.
        edit.keyPressed('6');
        edit.keyPressed('4');
        edit.keyPressed('5');
        assertEquals(3, cumo.session.getVariant(1, 1));
        edit.keyPressed('5');
        assertEquals(0, cumo.session.getVariant(1, 1));
        assertTrue(cumo.session.dirty);
        edit.keyPressed('#');
        edit.keyPressed('#');
        edit.keyPressed('*');
        // Techno starts at 132. Two '#' presses and one '*' press give 132 + 2 - 1 = 133.
        assertEquals(133, cumo.session.getTempo());
        edit.keyPressed('1');
        assertEquals(Previewer.RUNNING, cumo.previewer.getState());
        edit.keyPressed(EditScreen.KEY_GREEN);
        assertEquals(Previewer.PAUSED, cumo.previewer.getState());
        edit.keyPressed(EditScreen.KEY_GREEN);
        assertEquals(Previewer.RUNNING, cumo.previewer.getState());
        edit.keyPressed('3');
        assertEquals(Previewer.STOPPED, cumo.previewer.getState());
        edit.keyPressed('0');
        assertEquals(Previewer.RUNNING, cumo.previewer.getState());
        // Leaving the edit screen with the red key must also stop playback, as the next two lines
        // check.
        edit.keyPressed(EditScreen.KEY_RED);
        await(cumo.appMenu);
        assertEquals(Previewer.STOPPED, cumo.previewer.getState());
    }

    @Test
    public void job03JukeboxLoopsAnimatesAndReturnsOnAnyKey() throws Exception {
        loadFactory("Pop");
        cumo.setLED(3);
        appMenu("Jukebox");
        PlayScreen play = (PlayScreen) await(PlayScreen.class);
        for (int i = 0; i < 100 && play.frames < 3; i++) Thread.sleep(50);
        assertTrue(play.frames >= 3);
        assertEquals(Previewer.RUNNING, cumo.previewer.getState());
        // 112 is Pop's factory tempo, as it also appears in the record asserted in job09.
        assertEquals(112, cumo.sync.tempo);
        byte[] played = Files.readAllBytes(new File(storage, "output.mid").toPath());
        // The Jukebox writes four passes of the piece. One pass is 7680 ticks, four bars of 1920,
        // so the file lasts 4 × 7680 ticks.
        assertEquals(4 * 7680, MidiSystem.getSequence(new ByteArrayInputStream(played)).getTickLength());
        assertTrue(out.toString().contains("LED pattern 2"));
        play.keyPressed('7');
        await(cumo.appMenu);
        assertEquals(Previewer.STOPPED, cumo.previewer.getState());
        assertTrue(out.toString().contains("LED stopped"));
        cumo.setLED(0);
    }

    @Test
    public void job04HelpReturnsToTheMenuItCameFrom() throws Exception {
        cumo.gotoMainMenu();
        choose(cumo.mainMenu, "How to Use");
        // Help is opened once from each menu, and Back must land on the menu it was opened from.
        fire(await(HelpScreen.class), "Back");
        await(cumo.mainMenu);
        appMenu("How to Use");
        fire(await(HelpScreen.class), "Back");
        await(cumo.appMenu);
    }

    @Test
    public void job05AboutDrawsVersionAndReturnsOnKey() throws Exception {
        cumo.gotoMainMenu();
        choose(cumo.mainMenu, "About");
        AboutScreen about = (AboutScreen) await(AboutScreen.class);
        // The screen is painted into an off-screen image the size used here. Then the black pixels
        // in the top-left 40 × 15 area are counted; more than 10 is taken to mean the version text
        // was drawn.
        Image image = Image.createImage(101, 80);
        about.paint(image.getGraphics());
        int[] version = new int[40 * 15];
        image.getRGB(version, 0, 40, 0, 0, 40, 15);
        int black = 0;
        for (int p : version) if ((p & 0xFFFFFF) == 0) black++;
        assertTrue("version drawn", black > 10);
        about.keyPressed('9');
        await(cumo.mainMenu);
    }

    /** Opens Options from the main menu and sets volume 30, light off, LED 4, then fires command */
    static void options(String command) throws Exception {
        cumo.gotoMainMenu();
        choose(cumo.mainMenu, "Options");
        Form options = (Form) await(OptionScreen.class);
        ((Gauge) options.get(0)).setValue(30);
        ((ChoiceGroup) options.get(1)).setSelectedIndex(0, false);
        ((ChoiceGroup) options.get(2)).setSelectedIndex(4, true);
        fire(options, command);
        await(cumo.mainMenu);
    }

    @Test
    public void job06OptionsApplyOnOkOnly() throws Exception {
        // Cancel must leave the start-up values untouched: volume 80, light 1, LED option 0.
        options("Cancel");
        assertEquals(80, cumo.previewer.volume);
        assertEquals(1, cumo.light);
        assertEquals(0, cumo.ledOption);
        options("OK");
        assertEquals(30, cumo.previewer.volume);
        assertEquals(0, cumo.light);
        assertEquals(4, cumo.ledOption);
        assertTrue(out.toString().contains("light off"));
        // Puts the light back on so later tests start from the same device state.
        cumo.setLight((byte) 1);
    }

    @Test
    public void job07SaveWritesRecordAndAsksBeforeReplacing() throws Exception {
        loadFactory("Chillout");
        appMenu("Save Session");
        Form save = (Form) await(SaveSessionScreen.class);
        assertEquals("Chillout", ((TextField) save.get(0)).getString());
        // The name field arrives prefilled with the current composition's name and holds at most
        // 15 characters.
        assertEquals(15, ((TextField) save.get(0)).getMaxSize());
        ((TextField) save.get(0)).setString("Evening");
        fire(save, "OK");
        await(cumo.appMenu);
        File comp = new File(storage, "Evening.comp");
        // The record's fields are session, grid, composition name and tempo, separated by colons.
        // The file is named after the name typed in.
        assertEquals("Chillout:1212011311220233:Evening:84", record(Files.readAllBytes(comp.toPath())));

        cumo.session.setTempo(90);
        appMenu("Save Session");
        save = (Form) await(SaveSessionScreen.class);
        fire(save, "OK");
        // The name Evening now exists, so OK asks before replacing. Cancel returns to the save
        // form and leaves the stored tempo at 84.
        Displayable ask = await(QuestionDialog.class);
        fire(ask, "Cancel");
        await(save);
        assertTrue(record(Files.readAllBytes(comp.toPath())).endsWith(":84"));
        fire(save, "OK");
        fire(await(QuestionDialog.class), "Replace");
        await(cumo.appMenu);
        assertEquals("Chillout:1212011311220233:Evening:90", record(Files.readAllBytes(comp.toPath())));
    }

    @Test
    public void job08LoadAsksToSaveListsAndLoads() throws Exception {
        clearStorage();
        new Session().writeComposition("song1", utf("Pop:3333000011112222:Best Song:100"));
        new Session().writeComposition("default", utf("Techno:1111111111111111:Techno:120"));
        storage.mkdirs();
        Files.write(new File(storage, "Mine.ses").toPath(), new byte[] {1});
        Files.write(new File(storage, "output.ses").toPath(), new byte[] {1});
        loadFactory("Techno");
        // Changing a cell marks the session as changed, so Load first asks whether to save. No
        // skips saving.
        cumo.session.setVariant(0, 0, 0);
        appMenu("Load Session");
        fire(await(QuestionDialog.class), "No");
        List load = (List) await(LoadSessionScreen.class);
        // Stored names come first, then the factory sessions. song1 and default are listed by the
        // names inside their records, and Mine by its file name. The expected list has no entry
        // for output.ses.
        assertEquals(Arrays.asList("Best Song", "Mine", "Techno", "Chillout", "Pop"), entries(load));

        choose(load, "Chillout");
        await(cumo.editScreen);
        assertComposition("Chillout", 84, "1212011311220233");

        appMenu("Load Session");
        choose((List) await(LoadSessionScreen.class), "Best Song");
        await(cumo.editScreen);
        assertComposition("Best Song", 100, "3333000011112222");

        // A broken session: the last state (the stored default) comes back and an alert says so
        appMenu("Load Session");
        // Mine.ses holds a single byte, so loading it fails. The grid returns to the one from the
        // stored default record, all ones, and an Alert reports the failure.
        choose((List) await(LoadSessionScreen.class), "Mine");
        await(Alert.class);
        assertEquals("1111111111111111", grid());

        cumo.session.setVariant(0, 0, 2);
        appMenu("Load Session");
        // Yes to saving leads to the save form instead of the load list.
        fire(await(QuestionDialog.class), "Yes");
        await(SaveSessionScreen.class);
        clearStorage();
    }

    @Test
    public void job09SendPutsRecordInSmsAndEmptyNumberNothing() throws Exception {
        loadFactory("Pop");
        String port = cumo.appidString;
        // Sending goes through the SMS folder named after appidString. It is swapped for a known
        // value and restored in finally, because deliver() in later tests relies on it.
        cumo.appidString = "4711";
        try {
            appMenu("Send Session");
            Form send = (Form) await(SendSessionScreen.class);
            fire(send, "OK");
            File folder = new File(sms, "4711");
            // With an empty number, OK sends nothing, so the port folder is never created and
            // list() returns null.
            assertNull(folder.list());
            ((TextField) send.get(0)).setString("0815");
            fire(send, "OK");
            await(Alert.class);
            String[] messages = folder.list();
            assertEquals(1, messages.length);
            byte[] m = Files.readAllBytes(new File(folder, messages[0]).toPath());
            // A sent message is the five ASCII bytes "comp:" followed by the record in writeUTF
            // form.
            assertEquals("comp:", new String(m, 0, 5, "ISO-8859-1"));
            assertEquals("Pop:1112121213130123:Pop:112", record(Arrays.copyOfRange(m, 5, m.length)));
        } finally {
            cumo.appidString = port;
        }
    }

    @Test
    public void job10ReceiveLoadsCompositionStoresUnknownAndDownloadsSession() throws Exception {
        clearStorage();
        loadFactory("Techno");
        cumo.gotoMainMenu();
        await(cumo.mainMenu);
        ByteArrayOutputStream m = new ByteArrayOutputStream();
        m.write("comp:".getBytes());
        m.write(utf("Chillout:3210321032103210:Sent:99"));
        // A received composition that names a known session is loaded at once and confirmed with
        // the success alert.
        deliver(m.toByteArray());
        Alert said = (Alert) await(Alert.class);
        assertEquals(Translation.strings.RECEIVE_SUCCESS, said.getString());
        assertComposition("Sent", 99, "3210321032103210");

        cumo.gotoMainMenu();
        await(cumo.mainMenu);
        m.reset();
        m.write("comp:".getBytes());
        // This record names a session that does not exist. The alert names the missing session,
        // and the record is still stored under its composition name as Lost.comp.
        m.write(utf("Missing:1111111111111111:Lost:120"));
        deliver(m.toByteArray());
        said = (Alert) await(Alert.class);
        assertTrue(said.getString().contains("Missing"));
        awaitFile(new File(storage, "Lost.comp"));

        final byte[] pop = Files.readAllBytes(new File("src/main/resources/app/content/Pop.ses").toPath());
        // Binding to port 0 lets the system pick a free port. The server answers every path with
        // the bytes of the factory Pop session.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, pop.length);
            exchange.getResponseBody().write(pop);
            exchange.close();
        });
        server.start();
        try {
            // A message holding a URL makes the MIDlet download the file. The save form is then
            // prefilled with the file name without its extension, here Mine.
            deliver(("http://127.0.0.1:" + server.getAddress().getPort() + "/sessions/Mine.ses").getBytes());
            Form save = (Form) await(SaveSessionScreen.class);
            assertEquals("Mine", ((TextField) save.get(0)).getString());
            fire(save, "OK");
            await(cumo.appMenu);
        } finally {
            server.stop(0);
        }
        // The stored session must be byte-for-byte what the server sent.
        assertArrayEquals(pop, Files.readAllBytes(new File(storage, "Mine.ses").toPath()));
        clearStorage();
    }

    @Test
    public void job11RingtoneIsOnePassInSounds() throws Exception {
        loadFactory("Techno");
        appMenu("Save as Ringtone");
        Form ring = (Form) await(StoreRingtoneScreen.class);
        ((TextField) ring.get(0)).setString("Ring");
        fire(ring, "OK");
        await(cumo.appMenu);
        File mid = new File(drive, "Sounds/Ring.mid");
        // A ringtone holds a single pass of the piece, 7680 ticks, written to the drive's Sounds
        // folder.
        assertEquals(7680, MidiSystem.getSequence(mid).getTickLength());
    }

    @Test
    public void job12DeleteAsksFirst() throws Exception {
        clearStorage();
        new Session().writeComposition("gone", utf("Pop:1111111111111111:gone:120"));
        new Session().writeComposition("default", utf("Pop:1111111111111111:Pop:120"));
        appMenu("Delete Session");
        List delete = (List) await(DeleteSessionScreen.class);
        // The stored default record is not offered for deletion, so only gone is listed.
        assertEquals(Arrays.asList("gone"), entries(delete));
        choose(delete, "gone");
        fire(await(QuestionDialog.class), "Cancel");
        await(cumo.appMenu);
        assertTrue(new File(storage, "gone.comp").exists());
        appMenu("Delete Session");
        choose((List) await(DeleteSessionScreen.class), "gone");
        fire(await(QuestionDialog.class), "Yes");
        await(cumo.appMenu);
        assertFalse(new File(storage, "gone.comp").exists());
        assertTrue(new File(storage, "default.comp").exists());
    }

    @Test
    public void job13DeleteAllRemovesCompositionsAndSessions() throws Exception {
        clearStorage();
        new Session().writeComposition("a", utf("Pop:1111111111111111:a:120"));
        Files.write(new File(storage, "b.ses").toPath(), new byte[] {1});
        // The options file stays while every composition and session file goes, as the last
        // assertion checks.
        Files.write(new File(storage, "options").toPath(), new byte[10]);
        appMenu("Delete All Sessions");
        fire(await(DeleteAllSessionScreen.class), "OK");
        await(cumo.appMenu);
        assertEquals(Arrays.asList("options"), Arrays.asList(storage.list()));
    }

    @Test
    public void job16FileSystemKeepsNamesSortedWithoutCase() throws Exception {
        // The TestFileSystem instance is created before the FileSystem is built.
        new TestFileSystem();
        FileSystem files = new FileSystem();
        assertEquals(0, files.countFiles());
        files.addFile("beta");
        files.addFile("Alpha");
        files.addFile("gamma");
        // Adding an existing name again is ignored, so the count stays at 3.
        files.addFile("beta");
        assertEquals(3, files.countFiles());
        // Names are sorted without regard to case, so Alpha sorts before beta. An index past the
        // end returns "" instead of throwing.
        assertEquals("Alpha", files.getFile(0));
        assertEquals("beta", files.getFile(1));
        assertEquals("gamma", files.getFile(2));
        assertEquals("", files.getFile(3));
        assertTrue(files.existFile("beta"));
        // Lookups compare names exactly, so BETA is not found.
        assertFalse(files.existFile("BETA"));
        files.removeFile("beta");
        assertEquals(2, files.countFiles());
        assertEquals("gamma", files.getFile(1));
        assertEquals(-1, files.getRecordIndex("beta"));
        files.addFile("Caf\u00e9");
        assertTrue(files.existFile("Caf\u00e9"));
    }

    /**
     * With NAME_ASCENDING this test sorts after job16, since 'L' comes after '1'. It therefore
     * runs last, which matters because Exit ends the MIDlet.
     */
    @Test
    public void jobLast14ExitWritesOptionsAndDefaultThenStartRestoresThem() throws Exception {
        clearStorage();
        loadFactory("Pop");
        // Changing the last cell of Pop's grid from 3 to 0 and the tempo to 150 gives the record
        // asserted below.
        cumo.session.setVariant(3, 3, 0);
        cumo.session.setTempo(150);
        cumo.previewer.volume = 55;
        cumo.gotoMainMenu();
        choose(cumo.mainMenu, "Exit");
        await(ExitScreen.class);
        awaitFile(new File(storage, "default.comp"));
        assertEquals("Pop:1112121213130120:Pop:150",
            record(Files.readAllBytes(new File(storage, "default.comp").toPath())));
        // The first byte of the options file holds the volume.
        assertEquals(55, Files.readAllBytes(new File(storage, "options").toPath())[0]);

        loadFactory("Techno");
        cumo.previewer.volume = 80;
        // Factory Techno and volume 80 are loaded first. Only values read back from default.comp
        // and options can make these assertions pass.
        cumo.startApp();
        assertEquals(55, cumo.previewer.volume);
        assertComposition("Pop", 150, "1112121213130120");
    }
}
