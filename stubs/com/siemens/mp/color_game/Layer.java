package com.siemens.mp.color_game;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the Siemens colour game layer (com.siemens.mp.color_game.Layer): an area that
 * paints itself; LayerManager places it, so its size is not kept.
 */
public abstract class Layer {
    protected Layer(int width, int height) {
    }

    public abstract void paint(Graphics g);
}
