/*
 * Shows one image at the canvas's top-left corner and sets the public screenAbort flag when key
 * code -4 or -12 arrives; no code here resets it.
 */
package app;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Canvas {
  private Image splash;

  static final int KEY_RIGHT = -4;
  static final int KEY_RED = -12;

  public boolean screenAbort = false;

  public SplashScreen(Image splash) {
    this.splash = splash;
  }

  public void paint(Graphics g) {
    g.drawImage(splash, 0, 0, 0);
  }

  protected void keyPressed(int keyCode) {
    if( keyCode == KEY_RIGHT || keyCode == KEY_RED ) {
      screenAbort = true;
    }
  }
}
