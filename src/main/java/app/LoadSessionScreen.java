/*
 * Lists loadable items in three consecutive sections (user compositions, user session files and
 * built-in factory sessions) and loads the chosen one into the shared session. The constructor
 * records where each section starts. For the first two sections it also records which directory
 * entry each row came from. commandAction uses those boundaries to pick the matching Session
 * reader, then decodes the session and shows the edit screen.
 */
package app;

import com.siemens.mp.io.File;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class LoadSessionScreen extends List implements CommandListener {

    // フィールド
    private CubasisMobile cumo;
    /**
     * Maps a composition or session row to its index in files; factory rows have no entry.
     */
    int[] fileIndexTable;
    String[] files;
    int sessionStartIndex;
    /**
     * First factory row; rows from sessionStartIndex up to this index are session files.
     */
    int factorySessionStartIndex;

    // コンストラクタ
    public LoadSessionScreen(CubasisMobile cumo) {
        super(Translation.strings.LOAD_TITLE, List.IMPLICIT);
        this.cumo = cumo;
        addCommand(new Command(Translation.strings.BACK_COMMAND_LABEL, Command.BACK, 0));
        setCommandListener(this);
        try {
            int listSize = 0;
            // コンポジションファイルを表示する。
            files = File.list(cumo.appPath);
            // Sized to the whole directory listing, which is enough because each row in the first
            // two sections comes from a distinct file.
            fileIndexTable = new int[files.length];
            for (int i = 0; i < files.length; i++) {
                if (files[i].endsWith(".comp")) {
                    if (files[i].startsWith("default")) {
                        continue;
                    }
                    // Composition rows show the name stored inside the file, while session rows
                    // show the file name without its extension.
                    String compName = Session.readCompositionName(files[i].substring(0, files[i].lastIndexOf('.')));
                    append(compName, null);
                    // For files ["x.ses", "y.comp"], row 0 maps to 1 and row 1 maps to 0, and
                    // factory rows begin at 2.
                    fileIndexTable[listSize] = i;
                    listSize++;
                }
            }
            sessionStartIndex = listSize;
            // セッションファイルを表示する。
            for (int i = 0; i < files.length; i++) {
                if (files[i].endsWith(".ses")) {
                    if (files[i].startsWith("output")) {
                        continue;
                    }
                    append(files[i].substring(0, files[i].lastIndexOf('.')), null);
                    fileIndexTable[listSize] = i;
                    listSize++;
                }
            }
            factorySessionStartIndex = listSize;
            // ファクトリーセッション
            String fn;
            for (int i = 0; i < cumo.factoryList.size(); i++) {
                fn = (String) cumo.factoryList.elementAt(i);
                append(fn, null);
                listSize++;
            }
        } catch (Exception e) {
            // A listing failure is reported, and the rows added before it stay in the list.
            cumo.alert(e.getMessage());
        }
    }

    // コマンドアクション
    public void commandAction(Command c, Displayable s) {
        String label = c.getLabel();
        if (label == Translation.strings.BACK_COMMAND_LABEL) {
            cumo.gotoAppMenu();
        } else {
            // 現在選択されているアイテムのインデックスを取得する。
            int index = getSelectedIndex();
            if (index >= 0) {
            	try {
            		String fileName;
                    // The row's section picks the reader and the displayed name: a composition
                    // takes its stored name, while a session file or factory entry takes its list
                    // text.
                    if (index < sessionStartIndex) {
                        fileName = files[fileIndexTable[index]];
                        int extensionStart = fileName.lastIndexOf('.');
                        fileName = fileName.substring(0, extensionStart);
                        cumo.session.readComposition(fileName);
                        cumo.session.setCompositionName(Session.readCompositionName(fileName));
                    }
                    else if (index < factorySessionStartIndex) {
                        fileName = files[fileIndexTable[index]];
                        int extensionStart = fileName.lastIndexOf('.');
                        fileName = fileName.substring(0, extensionStart);
                        cumo.session.readSessionData(fileName);
                        cumo.session.setCompositionName(fileName);
                    }
                    else {
                        cumo.session.readFactorySession(getString(index));
                        cumo.session.setCompositionName(getString(index));
                    }
                    // decode runs after whichever reader was used and before the edit screen is
                    // shown.
                    cumo.session.decode();
                    cumo.display.setCurrent(cumo.editScreen);
                } catch (Exception e) {
                    // On any failure the application is restarted before the error message is
                    // shown.
                    cumo.restart();
                    cumo.alert(e.getMessage());
                }
            }
        }
    }
}
