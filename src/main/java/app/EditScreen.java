/*
 * Draws and edits a grid of tracks by bars, where each cell holds a variant from 0 to 3 stored in
 * the session. Keypad and navigation keys move the cursor, change variants, adjust the tempo or
 * control preview. keyPressed updates the cursor fields or calls the main application object, then
 * repaints. paint reads each cell's variant from the session and draws it over a background image,
 * then adds the composition name, the tempo and a double rectangle around the cursor cell. Images
 * are loaded once in the constructor: one per track and variant on color displays, otherwise three
 * shared shapes.
 */
package app;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EditScreen extends Canvas {

    // 定数
    static final int KEY_UP = -59;
    static final int KEY_DOWN = -60;
    static final int KEY_RIGHT = -4;
    static final int KEY_LEFT = -1;
    static final int KEY_ARROW_LEFT = -61;
    static final int KEY_ARROW_RIGHT = -62;
    static final int KEY_GREEN = -11;
    static final int KEY_RED = -12;

    // イメージ
    private Image background;
    private Image triangle;
    private Image circle;
    private Image square;
    /**
     * Color cell images indexed [track][variant - 1], filled only on color displays; monochrome
     * displays use the three shape images instead.
     */
    private Image img[][];

    // フィールド
    private CubasisMobile cumo;
    private int tempo;
    /**
     * Cursor row, kept between 0 and 3 by keyPressed.
     */
    private int activeTrack;
    /**
     * Cursor column, kept between 0 and 3 by keyPressed.
     */
    private int activeBar;

     // コンストラクタ
    public EditScreen(CubasisMobile cumo) {
        this.cumo = cumo;
        activeTrack = 0;
        activeBar = 0;
        tempo = cumo.session.getTempo();
        try {
            background = cumo.getImage("arrange.png");
            if (cumo.display.isColor()) {
                img = new Image[Composition.numTracks][3];
                for (int track = 0; track < Composition.numTracks; track++) {
                    for (int v = 1; v <= 3; v++) {
                        // The name is built from the track and variant digits, so track 2 variant
                        // 3 loads "img23.png".
                        img[track][v - 1] = cumo.getImage("img" + track + v + ".png");
                    }
                }
            } else {
                triangle = cumo.getImage("triangle.png");
                circle = cumo.getImage("circle.png");
                square = cumo.getImage("square.png");
            }
        } catch (Exception e) {
        }
        // Commands on this canvas go to the application object, not to this class.
        setCommandListener(cumo);
    }


    // セルをハイライトする
    public void hiliteCell(int activeTrack, int activeBar) {
        // Lets other code move the cursor; the values are not range-checked here.
        this.activeTrack = activeTrack;
        this.activeBar = activeBar;
        repaint();
    }

    // キープレスのコールバック
    protected void keyPressed(int keyCode) {

        switch (keyCode) {
            case KEY_UP:
                // hasNavigation returns true, so these keys move the cursor; the else branches
                // (tempo up, preview toggle) run only if it returns false.
                if (hasNavigation()) {
                    activeTrack--;
                    if (activeTrack < 0) {
                        activeTrack = 0;
                    }
                    break;
                } else {
                    cumo.adjustTempo(1);
                    break;
                }
            case KEY_DOWN:
                if (hasNavigation()) {
                    activeTrack++;
                    if (activeTrack > 3) {
                        activeTrack = 3;
                    }
                    break;
                } else {
                    try {
                        cumo.togglePreview();
                    } catch (Exception e) {
                    }
                    break;
                }
            case '2':
                activeTrack--;
                if (activeTrack < 0) {
                    activeTrack = 0;
                }
                break;
            case '8':
                activeTrack++;
                if (activeTrack > 3) {
                    activeTrack = 3;
                }
                break;
            case '#':
                cumo.adjustTempo(1);
                break;
            case '*':
                cumo.adjustTempo(-1);
                break;
            case KEY_LEFT:
                // With navigation, the left key falls through into the '5' case and cycles the
                // cell variant; otherwise it does nothing.
                if (!hasNavigation()) {
                    break;
                }
            case '5':

                // セル選択
                int v = cumo.session.getVariant(activeTrack, activeBar);

                // トグルでセル切り替え
                v++;
                // Variants cycle 0, 1, 2, 3 and back to 0, so the fourth press from empty empties
                // the cell again.
                if (v > 3) {
                    v = 0;
                }

                // サウンド変更
                cumo.session.setVariant(activeTrack, activeBar, v);
                break;
            case KEY_RIGHT:
            case KEY_RED:
                cumo.gotoAppMenu();
                break;
            case KEY_GREEN:
                try {
                    cumo.togglePreview();
                } catch (Exception e) {
                }
                break;
            case KEY_ARROW_LEFT:
            case '4':
                if (--activeBar < 0) {
                    activeBar = 0;
                }
                break;
            case KEY_ARROW_RIGHT:
            case '6':
                if (++activeBar > 3) {
                    activeBar = 3;
                }
                break;
            case '0':
                try {
                    cumo.previewBar(activeTrack, activeBar);
                } catch (Exception e) {
                    System.err.println(e.getMessage());
                }
                break;
            case '1':
                try {
                    cumo.preview(false);
                } catch (Exception e) {
                    System.err.println(e.getMessage());
                }
                break;
            case '3':
                try {
                    cumo.previewer.stop();
                } catch (Exception e) {
                    System.err.println(e.getMessage());
                }
                break;
        }

        // Repaints after every key, including keys that no case handles.
        repaint();

    }

    // 描画
    public void paint(Graphics g) {

        // スクリーンのサイズを取得
        int bottom = getHeight();

        // スクリーンオフセット
        int xoff = 21, yoff = 12, ystep = 13;
        int ystr = 11;

        // An 80-pixel-high screen uses a smaller left margin and taller rows; row 2 then starts at
        // y 14 + 2 * 16 = 46 instead of 12 + 2 * 13 = 38.
        if (bottom == 80) {
            xoff = 1;
            yoff = 14;
            ystep = 16;
            ystr = 13;
        }

        // 背景をリセット
        g.setColor(0, 0, 0);
        g.drawImage(background, 0, 0, 0);

        // セルを描画
        for (int track = 0; track < Composition.numTracks; track++) {
            for (int bar = 0; bar < Composition.numBars; bar++) {

                // セルを選択
                int v = cumo.session.getVariant(track, bar);

                // セルの位置を計算
                int x = xoff + bar * 25;
                int y = yoff + ystep * track;

                if (cumo.display.isColor()) {

                    // セルを描画
                    if (v != 0) {
                        // Variant 0 is an empty cell and draws nothing; other variants use image v
                        // - 1 of this track.
                        g.drawImage(img[track][v - 1], x, y, 0);
                    }

                } else {

                    // セルを描画
                    if (v == 1) {
                        g.drawImage(square, x, y, 0);
                    } else if (v == 2) {
                        g.drawImage(circle, x, y, 0);
                    } else if (v == 3) {
                        g.drawImage(triangle, x, y, 0);
                    }
                }
            }
        }

        // コンポジション名とテンポ
        g.setColor(180, 255, 255);
        Font fnt = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(fnt);
        // Clips the name to the first 66 pixels so it cannot run into the tempo drawn at x 66,
        // then widens the clip back to 101 by 80.
        g.setClip(0, 0, 66, 20);
        g.drawString(cumo.session.getCompositionName(), 0, ystr, Graphics.BOTTOM | Graphics.LEFT);
        g.setClip(0, 0, 101, 80);
        g.drawString("" + cumo.session.getTempo(), 66, ystr, Graphics.BOTTOM | Graphics.LEFT);

        // ハイライトする
        int x = xoff + activeBar * 25;
        int y = yoff + activeTrack * ystep;
        g.drawRect(x, y, 23, ystep - 2);
        g.drawRect(x - 1, y - 1, 25, ystep);

    }

    // ナビゲーションキーを持っているか
    boolean hasNavigation() {
        return true;
    }
}
