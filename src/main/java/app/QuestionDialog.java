/*
 * Builds a form that shows one question as plain text, with a back command labelled by cancel and
 * an OK command labelled by ok.
 */
package app;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class QuestionDialog extends Form {
  public QuestionDialog(String title, String question, String ok, String cancel) {
  	super(title);
    append(new StringItem(null,question));
    addCommand(new Command(cancel, Command.BACK, 0));
	addCommand(new Command(ok, Command.OK, 0));  
  }  
}
