/*
 * Shows a form with a volume gauge, a light on/off check box and, when the device has an LED, a
 * list of LED patterns. All three are preset from the application object. OK writes the values
 * back and returns to the main menu; Cancel returns without applying anything.
 */
package app;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public class OptionScreen extends Form implements CommandListener {

    // フィールド
    private CubasisMobile cumo;
    private Gauge volumeControl;
    private ChoiceGroup choices;
    private ChoiceGroup ledChoices;

    // コンストラクタ
    public OptionScreen(CubasisMobile cumo) {
        super(Translation.strings.OPTIONS_TITLE);
        this.cumo = cumo;
        addCommand(new Command(Translation.strings.OK_COMMAND_LABEL, Command.OK, 0));
        addCommand(new Command(Translation.strings.CANCEL_COMMAND_LABEL, Command.BACK, 0));
        setCommandListener(this);
        // The gauge runs from 0 to 100 and starts at the previewer's current volume.
        volumeControl = new Gauge(Translation.strings.VOLUME_LABEL, true, 100, cumo.previewer.volume);
        append(volumeControl);

        choices = new ChoiceGroup("", Choice.MULTIPLE);
        choices.append(Translation.strings.LIGHT_LABEL, null);
        // Any nonzero light value shows as checked, and OK stores it back as 1 or 0.
        choices.setSelectedIndex(0, (cumo.light != 0));
        append(choices);

        if (cumo.hasLed) {
            // Each label's position is the value kept in ledOption and passed to setLED, so
            // reordering the labels changes which pattern is chosen.
            String[] o = {
                Translation.strings.LED_Off,
                Translation.strings.LED_Strobo,
                Translation.strings.LED_Speed,
                Translation.strings.LED_Wave,
                Translation.strings.LED_Runway,
                Translation.strings.LED_Eternity,
                Translation.strings.LED_Lighthouse,
                Translation.strings.LED_Beat,
                Translation.strings.LED_Trance
            };

            ledChoices = new ChoiceGroup(Translation.strings.LED_LABEL, Choice.EXCLUSIVE, o, null);
            ledChoices.setSelectedIndex(cumo.ledOption, true);
            append(ledChoices);
        }
    }

    // コマンドアクション
    public void commandAction(Command c, Displayable s) {
        String label = c.getLabel();
        if (label == Translation.strings.OK_COMMAND_LABEL) {
            cumo.previewer.volume = volumeControl.getValue();
            cumo.setLight((byte) (choices.isSelected(0) ? 1 : 0));
            // ledChoices exists only when hasLed was true at construction, so the same test guards
            // its use.
            if (cumo.hasLed) {
                cumo.setLED(ledChoices.getSelectedIndex());
            }
            cumo.gotoMainMenu();
        }
        if (label == Translation.strings.CANCEL_COMMAND_LABEL) {
            cumo.gotoMainMenu();
        }
    }
}
