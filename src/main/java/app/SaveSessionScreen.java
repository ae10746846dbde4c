package app;

import com.siemens.mp.io.File;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Asks for a name and saves either the whole session or only the composition record under it.
 */
public class SaveSessionScreen extends Form implements CommandListener {

	private CubasisMobile cumo; // Main class
	private TextField textField; // The textfield for controlling the user input
	boolean writeData = false;
	
	// Constructs the interface for activating the menu actions 
	public SaveSessionScreen(CubasisMobile cumo, boolean writeSessionData) {
		super(Translation.strings.SAVE_TITLE);
		this.cumo = cumo;	
		this.writeData = writeSessionData;
		addCommand(new Command(Translation.strings.OK_COMMAND_LABEL, Command.EXIT, 0));
		addCommand(new Command(Translation.strings.BACK_COMMAND_LABEL, Command.BACK, 0));
		setCommandListener(this);
		String name = cumo.session.getCompositionName();
		// Input is limited to 15 characters and starts with the current composition name.
		textField = new TextField("",name,15,0);
		append(textField);
	};

	// Handles the menu selection 
	public void commandAction(Command c, Displayable d) {
		String label = c.getLabel(); // Retrieve label of the command
		String name = textField.getString(); // Gets the input string
		QuestionDialog alert; // Used for presenting question for the user
		// Handles the written file name
		try {
			// Labels are compared by reference, which holds because commands and dialogs are built
			// from the same Translation strings.
			if (label == Translation.strings.OK_COMMAND_LABEL) {
				File file = new File();
				// Replacement is confirmed if either a .ses or a .comp file of that name exists,
				// although only one of them is written.
				if((file.exists(name+".ses")<0) &&(file.exists(name+".comp")<0)) {
					storeSession(name);
					cumo.gotoAppMenu();
				} else { // File already exists
					alert = new QuestionDialog(Translation.strings.APP_TITLE,
							Translation.strings.FILE_EXIST_QUESTION,
							Translation.strings.REPLACE_COMMAND_LABEL,	Translation.strings.CANCEL_COMMAND_LABEL);
					// The dialog's answer comes back here and is handled by the REPLACE and CANCEL
					// branches.
					alert.setCommandListener(this); // The screen is set as CommandListener
					cumo.display.setCurrent(alert);
				}
			} else if (label == Translation.strings.CANCEL_COMMAND_LABEL) {
				cumo.display.setCurrent(this);
			} else if (label == Translation.strings.REPLACE_COMMAND_LABEL) {
				storeSession(name);
				cumo.gotoAppMenu();
			} else if (label == Translation.strings.BACK_COMMAND_LABEL) {
				cumo.gotoAppMenu();
			}	
		} catch (Exception e) {
			cumo.alert(e.getMessage());
		}
	}
	void storeSession(String name) throws Exception {
		cumo.session.setCompositionName(name);
		// writeData saves the full .ses file; otherwise only the compact composition record is
		// saved as .comp.
		if (writeData) {
			cumo.session.writeSessionData(name);
		} else {
			cumo.session.writeComposition(name, cumo.session.getCompositionData());
		}
	}
}
