/*
 * Lists the user's composition files (.comp) and session files (.ses) from the app directory and
 * deletes one after the user confirms. The constructor adds compositions first, then sessions, and
 * records where the sessions begin. commandAction rebuilds the full file name from the selected
 * row and keeps it in a field. It then shows a Yes/Cancel dialog with this object as listener, and
 * on Yes deletes the stored file before returning to the app menu.
 */
package app;

import com.siemens.mp.io.File;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class DeleteSessionScreen extends List implements CommandListener {

    // フィールド
    private CubasisMobile cumo;
    /**
     * Row index of the first session entry; rows below it are compositions, so two compositions
     * and one session give 2.
     */
    int sessionStartIndex;
    /**
     * Name with extension from the last selection; the Yes branch deletes this file, so it must be
     * set before the dialog is shown.
     */
    String fileName;

    // コンストラクタ
    public DeleteSessionScreen(CubasisMobile p_cumo) {

        super(Translation.strings.DELETE_TITLE, List.IMPLICIT);
        cumo = p_cumo;
        addCommand(new Command(Translation.strings.BACK_COMMAND_LABEL, Command.BACK, 0));
        setCommandListener(this);
        int listSize = 0;
        try {

            // コンポジションファイル
            String[] l = File.list(p_cumo.appPath);
            for (int i = 0; i < l.length; i++) {
                if (l[i].endsWith(".comp")) {
                    if (l[i].startsWith("default")) {
                        // Compositions whose names begin with "default" are never offered for
                        // deletion.
                        continue;
                    }
                    append(l[i].substring(0, l[i].lastIndexOf('.')), null);
                    listSize++;
                }
            }
            sessionStartIndex = listSize;

            // セッションファイル
            for (int i = 0; i < l.length; i++) {
                if (l[i].endsWith(".ses")) {
                    if (l[i].startsWith("output")) {
                        // Sessions whose names begin with "output" are skipped the same way.
                        continue;
                    }
                    append(l[i].substring(0, l[i].lastIndexOf('.')), null);
                    listSize++;
                }
            }
        } catch (Exception e) {
        }
    }

    // コマンドアクション
    public void commandAction(Command c, Displayable s) {

        String label = c.getLabel();

        // バック
        if (label.equals(Translation.strings.BACK_COMMAND_LABEL)) {
            cumo.gotoAppMenu();
        } else if (label.equals(Translation.strings.CANCEL_COMMAND_LABEL)) {
            cumo.gotoAppMenu();
        } else if (label.equals(Translation.strings.YES_COMMAND_LABEL)) {

            // ファイル削除
            try {
                File file = new File();
                // exists gives a negative value for a missing file, so delete runs only on an
                // existing one; errors are ignored and the menu is shown anyway.
                if (file.exists(fileName) >= 0) {
                    file.delete(fileName);
                }
            } catch (Exception e) {
            }
            cumo.gotoAppMenu();

        } else {

            // 現在選択されているアイテムのインデックスを取得する。
            int index = getSelectedIndex();

            if (index < 0) {
                return;
            }


            // ファイル名を得る
            fileName = getString(index);

            // 拡張子（'.ses'または'.comp'）を付加する。
            if (index >= sessionStartIndex) {
                // The extension depends on the row's section: with sessionStartIndex 2, row 2
                // becomes "name.ses" and row 1 becomes "name.comp".
                fileName += ".ses";
            } else {
                fileName += ".comp";
            }

            // 質問ダイアログ表示
            String msg = new String();
            msg += Translation.strings.DELETE_QUESTION1;
            msg += fileName + Translation.strings.DELETE_QUESTION2;
            QuestionDialog d = new QuestionDialog(Translation.strings.APP_TITLE, msg, Translation.strings.YES_COMMAND_LABEL, Translation.strings.CANCEL_COMMAND_LABEL);
            d.setCommandListener(this);
            cumo.display.setCurrent(d);
        }
    }
}
