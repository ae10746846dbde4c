package com.siemens.mp.color_game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the Siemens colour game layer manager (com.siemens.mp.color_game.LayerManager):
 * paints its layers with the first appended on top.
 */
public class LayerManager {
    private Vector layers = new Vector();

    public void append(Layer l) {
        layers.addElement(l);
    }

    /// Paints every layer at x, y, the last appended first
    public void paint(Graphics g, int x, int y) {
        g.translate(x, y);
        try {
            for (int i = layers.size() - 1; i >= 0; i--) {
                ((Layer) layers.elementAt(i)).paint(g);
            }
        } finally {
            g.translate(-x, -y);
        }
    }
}
