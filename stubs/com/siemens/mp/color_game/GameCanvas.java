package com.siemens.mp.color_game;

/**
 * Stand-in for the Siemens colour game canvas (com.siemens.mp.color_game.GameCanvas): MIDP 2.0's
 * GameCanvas under the Siemens name.
 */
public abstract class GameCanvas extends javax.microedition.lcdui.game.GameCanvas {
    protected GameCanvas(boolean suppressKeyEvents) {
        super(suppressKeyEvents);
    }
}
