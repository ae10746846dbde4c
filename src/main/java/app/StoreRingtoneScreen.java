package app;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class StoreRingtoneScreen extends Form implements CommandListener {

  private CubasisMobile cumo;
  private TextField textField;

  public StoreRingtoneScreen(CubasisMobile cumo) {
    super(Translation.strings.STORE_RINGTONE_TITLE);
    this.cumo = cumo;

    // define commands
    addCommand(new Command(Translation.strings.OK_COMMAND_LABEL, Command.EXIT, 0));
    addCommand(new Command(Translation.strings.CANCEL_COMMAND_LABEL, Command.BACK, 0));
    setCommandListener(this);

    // create form elements
    String fileName = cumo.session.getCompositionName();
    // The field holds at most 15 characters; under MIDP a longer composition name makes this
    // constructor throw IllegalArgumentException.
    textField = new TextField("", fileName, 15, TextField.ANY);

    append(textField);
  }
  
  public void commandAction(Command c, Displayable d) {
    String label = c.getLabel();
    // == compares references, so this matches only if getLabel returns the same String object as
    // the translated OK label; anything else acts as cancel.
    if( label == Translation.strings.OK_COMMAND_LABEL ) {
      
      // A storing failure is alerted; otherwise both paths end in the app menu.
      try {
        // go back to app menu
        cumo.gotoAppMenu();

        // store composition as ringtone
        cumo.session.writeRingtone( textField.getString() );
        
      } catch(Exception e) { cumo.alert(e.getMessage()); return; }
    }
    
    // go back to app menu
    cumo.gotoAppMenu();
  }
}
