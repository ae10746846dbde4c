/*
 * Shows the translated help text on a form with one Back command, which switches the parent's
 * display back to the screen passed in at construction.
 */
package app;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class HelpScreen extends Form implements CommandListener {

    private CubasisMobile cumo;
    private Displayable nextScreen;

    public HelpScreen(CubasisMobile parent, Displayable menu) {
        super(Translation.strings.HELP_TITLE);
        cumo     = parent;
        nextScreen  = menu;
        StringItem help = new StringItem("", Translation.strings.HELP_TEXT);
        append(help);
        addCommand(new Command(Translation.strings.BACK_COMMAND_LABEL, Command.BACK, 0));
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable s) {
        String label = c.getLabel();
        // Labels are compared by reference, which works because the command was built from this
        // same string object.
        if(label == Translation.strings.BACK_COMMAND_LABEL) {
            cumo.display.setCurrent(nextScreen);
        }
    }

}
