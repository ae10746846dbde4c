package app;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/*
 * This screen displays a choice screen element to 
 * select between different options.
 * A decision by the user will be reported to the
 * application
 */
public class ChoiceScreen extends List {

	CubasisMobile cumo;
	
	public ChoiceScreen(CubasisMobile cubamo) {
		/* call super class constructor */
		super (Translation.strings.APP_TITLE, List.IMPLICIT);
		cumo = cubamo;
		/* set up all the choices */
		append(Translation.strings.EDIT_COMMAND_LABEL, null);
		append(Translation.strings.LOAD_COMMAND_LABEL, null);
		append(Translation.strings.STORE_COMMAND_LABEL, null);
		append(Translation.strings.STORERINGTONE_COMMAND_LABEL, null);
		append(Translation.strings.DELETE_COMMAND_LABEL, null);
		append(Translation.strings.HELP_COMMAND_LABEL, null);
		append(Translation.strings.EXIT_COMMAND_LABEL, null);
		setCommandListener(cubamo);
	}
}
