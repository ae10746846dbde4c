/*
 * Shows the exit text in an untitled form; the key codes named KEY_RED and KEY_RIGHT set the
 * public screenAbort flag for other code to check.
 */
package app;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class ExitScreen extends Form {

    // 定数
    static final int KEY_RED = -12;
    static final int KEY_RIGHT = -4;

    public boolean screenAbort = false;

    // コンストラクタ
    public ExitScreen() {
        super(null);
        append(new StringItem("", Translation.strings.EXIT_TEXT));
    }

    // キープレスのコールバック
    protected void keyPressed(int keyCode) {
        if (keyCode == KEY_RED || keyCode == KEY_RIGHT) {
            // 終了する。
            screenAbort = true;
        }
    }
}
