/*
 * Confirmation form that, on OK, deletes every file in the application storage folder ending in
 * .comp or .ses, then returns to the application menu. Cancel returns without deleting anything.
 */
package app;

import com.siemens.mp.io.File;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class DeleteAllSessionScreen extends Form implements CommandListener
{
    CubasisMobile cumo;

    public DeleteAllSessionScreen(CubasisMobile parent)
    {
	super(Translation.strings.DELETE_ALL_COMMAND_LABEL);
	cumo=parent;
	append(new StringItem(null,Translation.strings.DELETE_ALL_QUESTION));
	addCommand(new Command(Translation.strings.CANCEL_COMMAND_LABEL,Command.BACK,0));
	addCommand(new Command(Translation.strings.OK_COMMAND_LABEL,Command.OK,0));
	setCommandListener(this);
    }
    public void commandAction(Command c,Displayable d)
    {
	String label,f[];
	int i;
	label=c.getLabel();
	if(label.equals(Translation.strings.OK_COMMAND_LABEL)) {
	    // Delete all stored compositions and sessions
	    try {
		// Files with other extensions are kept. An exception stops the loop, and gotoAppMenu is
		// then skipped, so the form stays on screen.
		f=File.list(cumo.appPath);
		for(i=0;i<f.length;i++)
		    if(f[i].endsWith(".comp")||f[i].endsWith(".ses"))
			File.delete(f[i]);
		cumo.gotoAppMenu();
	    } catch (Exception e) {}
	} else if(label.equals(Translation.strings.CANCEL_COMMAND_LABEL)) {
	    cumo.gotoAppMenu();
	}
    }
}
