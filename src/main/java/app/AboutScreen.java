/*
 * Shows a full-screen about page: the about image, the MIDlet version and, on phones detected as
 * M55, the platform name. The Back command or any key press returns to the main menu.
 */
package app;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AboutScreen extends Canvas implements CommandListener
{
    private Image about;
    private CubasisMobile cumo;

    public AboutScreen(CubasisMobile parent)
    {
        // Store object of parent application
        cumo=parent;
        // Load "about" image
        try {
            // getImage returns null when the picture cannot be created, so this field can stay
            // null.
            about=parent.getImage("about.png");
        } catch (Exception e) {}
        // Create command objects and add to command interface
        addCommand(new Command(Translation.strings.BACK_COMMAND_LABEL,Command.BACK,1));
        // Add command listener to display object
        setCommandListener(this);
    }
    public void commandAction(Command c,Displayable d)
    {
        String label=c.getLabel();
        // This is the only command added to this canvas, so Back is the only label handled here.
        if(label==Translation.strings.BACK_COMMAND_LABEL) cumo.gotoMainMenu();
    }
    protected void keyPressed(int k)
    {
        // There is only a default branch, so every key code leads back to the main menu.
        switch(k) {
        default:
            cumo.gotoMainMenu();
            break;
        }
    }
    public void paint(Graphics g)
    {
	String version;
        g.drawImage(about,0,0,0);
        g.setColor(0,0,0);
        g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
        // The version comes from the MIDlet-Version application property and is drawn in the small
        // system font at 3,3. The platform line is drawn 12 pixels lower, at 3,15.
        version=cumo.getAppProperty("MIDlet-Version");
        g.drawString(version,3,3,Graphics.TOP|Graphics.LEFT);
        if(cumo.hasLed) {
            String platform;
            platform=System.getProperty("microedition.platform");
            g.drawString(platform,3,15,Graphics.TOP|Graphics.LEFT);
        }
    }
}
