/*
 * Application entry point that builds its menus and screens once, restores options and the last
 * composition, and shows timed splash screens. It then routes menu commands to the session, the
 * previewer and the sub-screens. Playback start and quitting are deferred through
 * display.callSerially: the pending step is stored in action and carried out by run(). Data
 * arriving on the SMS connection becomes either a downloaded session or a directly loaded
 * composition. On pause or destroy, options and the current composition are written back so
 * restart() can reload them under the name default.
 */
package app;

import com.siemens.mp.game.Light;
import com.siemens.mp.io.Connection;
import com.siemens.mp.io.ConnectionListener;
import com.siemens.mp.io.File;
import com.siemens.mp.m55.Ledcontrol;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class CubasisMobile extends MIDlet implements
    CommandListener,
    ConnectionListener,
    Runnable
{
    /// Quit application
    static final int QUIT_ACTION=0;
    /// Show play jukebox
    static final int JUKEBOX_ACTION=1;
    // Pending action performed in run()
    int action;
    // Application objects
    public Display display;
    public Session session;
    public Previewer previewer;
    public Synchronizer sync;

    /// Shows the splash screen
    public SplashScreen splash;
    /// Edit and jukebox screens
    public EditScreen editScreen;
    public PlayScreen playScreen;

    /// Other screens are rather menus
    public List mainMenu;
    public List appMenu;
    /**
     * Guards the one-time construction in startApp, because the platform can call startApp again
     * after pauseApp.
     */
    boolean initDone=false;

    /// Dialog asking to save changes before loading
    public QuestionDialog saveDialog;

    /// Translation class
    public Translation translation;

    /// Value of the light
    byte light=1;
    /// Values of the LED control (in option menu)
    byte ledOption;
    /// True if the phone has an LED (M55)
    boolean hasLed;

    /// Storage
    public String appPath;
    public Vector factoryList;
    /// SMS connection 
    private Connection conn; 
    public String appidString;

    /// Constructor
    public CubasisMobile()
    {
        // Folder on the device file system; DeleteAllSessionScreen lists it to find stored files.
        appPath="a:\\java\\jam\\CubasisMobile\\storage\\";
	// Appended to a fixed prefix to form the SMS connection address opened in startApp.
	appidString="54481583";
	factoryList=null;
    }
    static final boolean DOWNLOAD=true;
    static final boolean PREVIEW=true;

    // Operations performed at program startup
    public void startApp() {
        int i;
        String s,platform;
        SplashScreen splashScreen=null;
        // Identify phone model
        platform=System.getProperty("microedition.platform");
        // Only an exact match sets hasLed. Any other platform string hides the platform line on
        // the about screen and disables LED patterns.
        hasLed=platform.compareTo("M55")==0;
        ledOption=0;
        try {
            System.gc();
            // Get display instance from current MIDlet
            display=Display.getDisplay(this);
            // Set light on
            Light.setLightOn();

            if(!initDone) {

        	// Make list of available factory sessions
        	factoryList=new Vector();
        	// Reads PRESET_0, PRESET_1 and so on until the first missing index, so a gap in the
        	// numbering ends the list.
        	for(i=0;;i++) {
                    s=getAppProperty("PRESET_"+i);
                    if(s==null) break;
                    factoryList.addElement(s);
                }
        	// Fallback when no PRESET_ entries exist. restart() reads element 0, so the list must
        	// not be empty.
        	if(factoryList.isEmpty()) {
        	    factoryList.addElement(new String("Techno"));
        	    factoryList.addElement(new String("Chillout"));
        	    factoryList.addElement(new String("Pop"));
		};
		translation=new Translation();

		// Starts the 2000 ms clock for the first splash screen; beginWait is called again before
		// each later splash.
		beginWait();

		// Create splash screen
    		splashScreen=new SplashScreen(getImage("startup.png"));
    		display.setCurrent(splashScreen);

		// Create new session
        	session=new Session();

		// Create preview object
        	previewer=new Previewer();

    		// Create edit screen
    		editScreen=new EditScreen(this);

    		// Create main menu
                mainMenu=new List(Translation.strings.APP_TITLE,List.IMPLICIT);
                // The order of appended entries is the index mapping used by the switch statements
                // in commandAction, so adding or reordering items means changing both places.
                mainMenu.append(Translation.strings.EDIT_COMMAND_LABEL,null);
                mainMenu.append(Translation.strings.JUKEBOX_COMMAND_LABEL,null);
                mainMenu.append(Translation.strings.HELP_COMMAND_LABEL,null);
                mainMenu.append(Translation.strings.ABOUT_COMMAND_LABEL,null);
                mainMenu.append(Translation.strings.OPTIONS_COMMAND_LABEL,null);
                mainMenu.append(Translation.strings.EXIT_COMMAND_LABEL,null);
		mainMenu.addCommand(new Command(Translation.strings.EXIT_COMMAND_LABEL,Command.BACK,1));
                mainMenu.setCommandListener(this);

                // Create application menu
                appMenu=new List(Translation.strings.APP_TITLE,List.IMPLICIT);
                appMenu.append(Translation.strings.RETURN_COMMAND_LABEL,null);
                appMenu.append(Translation.strings.JUKEBOX_COMMAND_LABEL,null);
                appMenu.append(Translation.strings.STORE_COMMAND_LABEL,null);
                appMenu.append(Translation.strings.LOAD_COMMAND_LABEL,null);
                appMenu.append(Translation.strings.SEND_COMMAND_LABEL,null);
                appMenu.append(Translation.strings.STORERINGTONE_COMMAND_LABEL,null);
                appMenu.append(Translation.strings.DELETE_COMMAND_LABEL,null);
                appMenu.append(Translation.strings.DELETE_ALL_COMMAND_LABEL,null);
                appMenu.append(Translation.strings.HELP_COMMAND_LABEL,null);
                appMenu.append(Translation.strings.BACK_COMMAND_LABEL,null);
		appMenu.addCommand(new Command(Translation.strings.BACK_COMMAND_LABEL,Command.BACK,1));
                appMenu.setCommandListener(this);

		// Set last, so an exception during construction skips it and construction is retried on
		// the next startApp.
		initDone=true;
            }

        } catch (Exception e) {
	}
	// Read options
	readOptions();
        // Restart session
        restart();
        // Start timeout for splash screen
        if(splashScreen!=null) {
            while(!endWait(2000)&&!splashScreen.screenAbort);
            // Setting screenAbort on the current splash skips every remaining splash. Otherwise
            // each one stays up for about 2000 ms, polled in a busy loop.
            if(!splashScreen.screenAbort) {
                splashScreen=new SplashScreen(getImage("siemens.png"));
                display.setCurrent(splashScreen);
                beginWait();
                while(!endWait(2000)&&!splashScreen.screenAbort);
            }
        }
        // Show "about" screen
        if(splashScreen!=null&&!splashScreen.screenAbort) {
    	    splashScreen=new SplashScreen(getImage("about.png"));
    	    display.setCurrent(splashScreen);
	    beginWait();
	    while(!endWait(2000)&&!splashScreen.screenAbort);
    	}
	System.gc();
        // Show main menu
        display.setCurrent(mainMenu);
        // Create connection
        try {
            // Opened on every startApp because deactivate drops the connection on pause. A failure
            // is ignored, and SMS reception is then unavailable.
            conn=new Connection("SMS:0815:"+appidString);
            conn.setListener(this);
	} catch (Exception e) {}
    }
    // Operations performed when program goes into background
    public void pauseApp()
    {
    	try {
    	    previewer.stop();
    	    deactivate();
	} catch (Exception e) {}
    }
    // Operations performed when program terminates
    public void destroyApp(boolean unconditional)
    {
    	try {
    	    previewer.stop();
    	    deactivate();
	} catch (Exception e) {}
    }
    // Operation performed when program terminates
    public void quitApp()
    {
        // The clock started here also times the 3000 ms wait in run(), so the exit screen stays up
        // about three seconds in total.
        beginWait();
	display.setCurrent(new ExitScreen());
	action=QUIT_ACTION;
        // callSerially runs run() after this event callback returns, which lets the exit screen be
        // shown before shutdown work starts.
        display.callSerially(this);
    }
    /// Perform operation
    public void run()
    {
        if(action==QUIT_ACTION) {
            // Stops the previewer and saves options and the composition, then waits and tells the
            // platform the MIDlet has finished.
            destroyApp(true);
	    while(!endWait(3000));
            notifyDestroyed();
        } else if(action==JUKEBOX_ACTION) {
            showPlayScreen();
        }
        action=-1;
    }
    public void saveSession(boolean forced) throws Exception
    {
        display.setCurrent(new SaveSessionScreen(this,forced));
    }
    public void loadSession() throws Exception
    {
	// With unsaved changes the user is asked first. commandAction clears dirty on No and calls
	// this method again, which then opens the load screen directly.
	if(session.dirty) {
            saveDialog=new QuestionDialog(
		Translation.strings.APP_TITLE,
		Translation.strings.SAVE_QUESTION,
                Translation.strings.YES_COMMAND_LABEL,
                Translation.strings.NO_COMMAND_LABEL
	    );
    	    saveDialog.setCommandListener(this);
    	    display.setCurrent(saveDialog);
	} else {
    	    display.setCurrent(new LoadSessionScreen(this));
	}
    }
    public void deleteSession() throws Exception
    {
        display.setCurrent(new DeleteSessionScreen(this));
    }
    public void sendSession() throws Exception
    {
        display.setCurrent(new SendSessionScreen(this));
    }
    public void deleteAllSessions() throws Exception
    {
        display.setCurrent(new DeleteAllSessionScreen(this));
    }
    public void downloadSession(String n,String u) throws Exception
    {
        session.download(n,u);
        session.decode();
    }
    /// Receives a downloadable composition from SMS
    public void receiveData(byte[] data)
    {
	byte[] d;
	int i,j;
	String n,u;
	DownloadScreen m;

	// The payload is read as text. Only the prefixes http: and comp: are handled; anything else is
	// ignored.
	u=new String(data);
	try {
	    if(u.startsWith("http:")) {
		// The name is taken between the last slash and the last dot, so text ending in
		// /tunes/song.comp gives song. If the last dot comes before the last slash, as in
		// /a.b/song, j becomes the length and the name is still song.
		i=u.lastIndexOf('/');
		j=u.lastIndexOf('.');
		if(j<i) j=u.length();
		n=fileName(u.substring(i+1,j));
		m=new DownloadScreen(this);
		m.setUrl(u);
		// The download screen shows the URL while the session is downloaded and decoded;
		// saveSession(true) then replaces it with the save screen.
		display.setCurrent(m);
		downloadSession(n,u);
		saveSession(true);
	    } else if(u.startsWith("comp:")) {
		// Extract bytes
		d=new byte[data.length-5];
		// Copies the bytes after the five-character comp: prefix; a 5-byte message yields an empty
		// array.
		for(i=0;i<d.length;i++) d[i]=data[i+5];
		// Load session
		try {
		    session.setCompositionData(d);
		} catch(Exception e) {
		    // Cannot read, must probably be an ".ses" file
		    n=fileName(Session.extractCompositionName(d));
		    // Fallback: stores the raw bytes under the composition name extracted from the data,
		    // then reloads the default composition through restart().
		    session.writeComposition(n,d);
		    alert(Translation.strings.RECEIVE_SUCCESS+e.getMessage());
		    restart();
		    return;
		}
		message(Translation.strings.RECEIVE_SUCCESS,editScreen);
	    }
	} catch (Exception e) {
	    alert(e.getMessage());
	    restart();
        }
    }
    /// Reduces a received composition name to a plain file name
    private static String fileName(String n)
    {
	// Keeps the text after whichever of '/', '\\' or ':' comes last, so a:\\x\\tune gives tune. An
	// empty result becomes Session.
	int i=Math.max(n.lastIndexOf('/'),n.lastIndexOf('\\'));
	i=Math.max(i,n.lastIndexOf(':'));
	n=n.substring(i+1);
	return n.length()>0? n:"Session";
    }
    public void storeRingtone()
    {
        display.setCurrent(new StoreRingtoneScreen(this));
    }
    // Goto edit screen from any other menu
    public void gotoEditScreen()
    {
        try {
            // Decodes the session each time the edit screen is entered. On failure an alert is
            // shown, followed by the main menu.
            session.decode();
            display.setCurrent(editScreen);
            setLight(light);
        } catch(Exception e) {
            alert(e.getMessage());
        }
    }
    // Show play screen and start playback afterwards
    public void gotoPlayScreen()
    {
	// A new Synchronizer and PlayScreen are created for each playback. The actual start is
	// deferred to run(), so the play screen is shown first.
	sync=new Synchronizer();
    	playScreen=new PlayScreen(this,sync);
        display.setCurrent(playScreen);
        action=JUKEBOX_ACTION;
        display.callSerially(this);
    }
    public void showPlayScreen()
    {
        try {
            // Set synchronizer's tempo and time signature
            sync.tempo=session.getTempo();
            sync.denominator=session.composition.denom;
            sync.numerator=session.composition.nom;
            // Set light
            setLight(light);
            // Set LED
            if(hasLed&&ledOption>0) {
                // LED pattern for each option value
                int p[]={ 0,7,0,2,4,6,1,3,5 };
                Ledcontrol.playPattern(p[ledOption]);
            }
            // Start previewer
            preview(true);
	    // Start synchronizer
    	    sync.start();
	    // Start new thread for display playback position
    	    Thread t=new Thread(playScreen);
    	    t.start();
        } catch(Exception e) {
            alert(e.getMessage());
        }
    }
    public void gotoMainMenu()
    {
        try {
            // Any preview is stopped whenever a menu is shown. Errors from stop are ignored, so
            // the menu is still displayed.
            previewer.stop();
        } catch (Exception e) {}
        display.setCurrent(mainMenu);
    }
    public void gotoAppMenu()
    {
        try {
            previewer.stop();
        } catch (Exception e) {}
    	display.setCurrent(appMenu);
    }
    public void commandAction(Command c,Displayable d)
    {
        String label=c.getLabel();
        try {
            // The source displayable selects the handler. The Back or Exit label is checked before
            // the list selection, because IMPLICIT lists also deliver their selection command
            // here.
            if(d.equals(appMenu)) {
                if(label.compareTo(Translation.strings.BACK_COMMAND_LABEL)==0) gotoMainMenu();
                else {
                    switch(appMenu.getSelectedIndex()) {
                    case 0: gotoEditScreen(); break;
                    case 1: gotoPlayScreen(); break;
                    case 2: saveSession(false); break;
                    case 3: loadSession(); break;
                    case 4: sendSession(); break;
                    case 5: storeRingtone(); break;
                    case 6: deleteSession(); break;
                    case 7: deleteAllSessions(); break;
                    case 8: display.setCurrent(new HelpScreen(this,appMenu)); break;
                    case 9: gotoMainMenu(); break;
                    }
                }
            } else if(d.equals(mainMenu)) {
                if(label.compareTo(Translation.strings.EXIT_COMMAND_LABEL)==0) quitApp();
                else {
                    switch(mainMenu.getSelectedIndex()) {
                    case 0: gotoEditScreen(); break;
                    case 1: gotoPlayScreen(); break;
                    case 2: display.setCurrent(new HelpScreen(this,mainMenu)); break;
                    case 3: display.setCurrent(new AboutScreen(this)); break;
                    case 4: display.setCurrent(new OptionScreen(this)); break;
                    case 5: quitApp(); break;
                    }
                }
            } else if(d.equals(saveDialog)) {
                if(label.compareTo(Translation.strings.YES_COMMAND_LABEL)==0) saveSession(false);
                else {
                    session.dirty=false;
                    loadSession();
                }
                // Cleared so the equals check above no longer matches this dialog.
                saveDialog=null;
            } else {
		// Assume the EXIT command
                if(label.compareTo(Translation.strings.EXIT_COMMAND_LABEL)==0) gotoMainMenu();
	    }
	} catch (Exception e) {
	    alert(e.getMessage());
	}
    }
    /// Preview composition, looped or not looped
    public void preview(boolean loop) throws Exception
    {
	previewer.stop();
	// The looped preview encodes with argument 4 and plays repeatedly; the single preview encodes
	// with argument 1 and plays once.
	if(loop) previewer.play(session.encodeMidiFile(4),"audio/x-mid",true);
	else previewer.play(session.encodeMidiFile(1),"audio/x-mid",false);
    }
    /// Preview a cell
    public void previewBar(int track,int bar) throws Exception
    {
	try {
	    previewer.stop();
	    // Plays one cell of one track. Errors, including those from stop, are swallowed and not
	    // reported.
	    previewer.play(session.encodeBar(track,bar),"audio/x-mid",false);
	} catch(Exception e) {}
    }
    /// Toggle play/pause state of previewer
    public void togglePreview() throws Exception
    {
	// A running preview is paused, a paused one continues, and any other state starts a single
	// non-looped preview.
	if(previewer.getState()==Previewer.RUNNING) previewer.pause();
	else if(previewer.getState()==Previewer.PAUSED) previewer.cont();
	else preview(false);
    }
    /// Stop previewer
    public void previewStop() throws Exception
    {
	previewer.stop();
    }
    /// Deactivates the program
    public void deactivate() throws Exception
    {
        // Save options
        writeOptions();
        // Save composition
        session.writeComposition("default",session.getCompositionData());
	// Invalidate connection
	conn.setListener(null);
	// The listener is detached before the reference is dropped; startApp creates a new connection
	// when the MIDlet resumes.
	conn=null;
    }
    public void adjustTempo(int t)
    {
	// t is a signed step added to the current tempo; for example, 120 with t=-5 gives 115.
	session.setTempo(session.getTempo()+t);
    }
    /// Show alert
    public void alert(String m)
    {
        // The error alert stays up until dismissed and then returns to the main menu, whichever
        // screen was current before.
        Alert a=new Alert("Exception",m,null,AlertType.ERROR);
        a.setTimeout(Alert.FOREVER);
        display.setCurrent(a,mainMenu);
    }
    /// Timer methods
    /// Can be used instead of Thread.sleep()
    long timeOutStart;
    /// Start time watch
    void beginWait()
    {
        try {
	    timeOutStart=System.currentTimeMillis();
	} catch (Exception e) {
	    // A zero start makes endWait report a timeout at once, so waits end immediately instead of
	    // blocking.
	    timeOutStart=0;
	}
    }
    /// True if time out has occured
    boolean endWait(long t)
    {
        try {
	    if(timeOutStart>0) {
	        long lastTime=System.currentTimeMillis();
	        // True once more than t ms have passed. Started at 1000 with t=2000: at 2500 this
	        // gives 500 and false; at 3001 it gives -1 and true.
	        return t-(lastTime-timeOutStart)<0;
	    }
	} catch (Exception e) {}
	return true;
    }
    /// Show message
    public void message(String m,Displayable d)
    {
	Alert a=new Alert(Translation.strings.APP_TITLE,m,null,AlertType.CONFIRMATION);
	a.setTimeout(Alert.FOREVER);
	// Unlike alert, the caller chooses which screen is shown after dismissal.
	display.setCurrent(a,d);
    }
    /// Options management
    /// Read options stored on data card
    public void readOptions()
    {
        File f=new File();
	try {
	    // The record is 10 bytes: volume, light, LED option, and the rest unused. Values are
	    // applied only when all 10 bytes are read, so a short or missing file keeps the current
	    // values.
	    int fd=f.open(new String("options"));
	    byte[] buf=new byte[10];
	    int cnt=f.read(fd,buf,0,buf.length);
	    if(cnt==buf.length) {
	        previewer.volume=buf[0];
	        setLight(buf[1]);
		setLED(buf[2]);
	    }
	    f.close(fd);
	} catch(Exception e) {}
    }
    /// Write options to data card
    public void writeOptions()
    {
        File f=new File();
	try {
	    int fd=f.open(new String("options"));
	    byte[] buf=new byte[10];
	    // Same 10-byte layout as readOptions; the unused bytes are written as zero.
	    buf[0]=(byte)previewer.volume;
	    buf[1]=light;
	    buf[2]=ledOption;
	    f.write(fd,buf,0,buf.length);
	    f.close(fd);
	} catch(Exception e) {
	    System.out.print(e.getMessage());
	}
    }
    public void setLight(byte l)
    {
	light=l;
	// Only the value 1 switches the backlight on; every other value turns it off.
	if(light==1) Light.setLightOn();
	else Light.setLightOff();
    }
    public void setLED(int o)
    {
        ledOption=(byte)o;
    }
    void restart()
    {
	try {
            // The default composition is the one deactivate saves. If it cannot be read or
            // decoded, the first factory preset is loaded and named after itself; a second failure
            // is ignored.
            session.readComposition("default");
            session.decode();
        } catch(Exception e1) {
	    try {
		session.readFactorySession((String)factoryList.elementAt(0));
		session.setCompositionName((String)factoryList.elementAt(0));
		session.decode();
	    } catch (Exception e2) {
	    }
	}
    }
    Image getImage(String s)
    {
	try {
	    String p;
	    // Images come from separate color and black-and-white folders chosen by the display type.
	    // null is returned when the image cannot be created.
	    if(display.isColor()) p=new String("/app/cl/");
	    else p=new String("/app/bw/");
	    return Image.createImage(p+s);
	} catch (Exception e) {}
	return null;
    }
}
