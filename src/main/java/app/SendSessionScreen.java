package app;

import com.siemens.mp.io.Connection;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class SendSessionScreen extends Form implements CommandListener {

	private CubasisMobile cumo; // Main class
	private TextField textField; // The textfield for controlling the user input
	
	// Constructs the interface for activating the menu actions 
	public SendSessionScreen(CubasisMobile cumo) {
		super(Translation.strings.SEND_COMMAND_LABEL);
		this.cumo = cumo;	
		addCommand(new Command(Translation.strings.OK_COMMAND_LABEL, Command.EXIT, 0));
		addCommand(new Command(Translation.strings.BACK_COMMAND_LABEL, Command.BACK, 0));
		setCommandListener(this);
		textField = new TextField("Phone number","",25,TextField.PHONENUMBER);
		append(textField);
	};

	// Handles the menu selection 
	public void commandAction(Command c, Displayable d) {
		String label = c.getLabel(); // Retrieve label of the command
		// Sends the composition by SMS to the entered number
		try {
			if (label == Translation.strings.OK_COMMAND_LABEL) {
				// An empty number sends nothing and leaves the form open.
				if (textField.getString().length() != 0) {
					// The address has the form "SMS:<number>:<appidString>".
					Connection conn = new Connection("SMS:"+ textField.getString() + ":" + cumo.appidString);
					ByteArrayOutputStream strOutput = new ByteArrayOutputStream();
					// The message is the text "comp:" followed by the writeUTF record from
					// getCompositionData.
					String data = new String("comp:");
					strOutput.write(data.getBytes());
					byte[] compData = cumo.session.getCompositionData();
					strOutput.write(compData);
					conn.send(strOutput.toByteArray());
					cumo.message(Translation.strings.SEND_SUCCESS,cumo.mainMenu);
				}
			} else if (label == Translation.strings.BACK_COMMAND_LABEL) {
				cumo.gotoAppMenu();
			}	
		} catch (Exception e) {
			// Any send failure is reported through an alert and the form stays current.
			cumo.alert(e.getMessage());
		}
	}
}
