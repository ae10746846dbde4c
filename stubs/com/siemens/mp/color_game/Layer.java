package com.siemens.mp.color_game;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the Siemens colour game layer (com.siemens.mp.color_game.Layer): a sized area that
 * paints itself.
 */
public abstract class Layer {
    int width, height;

    protected Layer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract void paint(Graphics g);
}
