package com.siemens.mp.game;

/**
 * Stand-in for the Siemens phone's display light (com.siemens.mp.game.Light): prints one line a
 * call.
 */
public class Light {
    public static void setLightOn() {
        System.out.println("light on");
    }

    public static void setLightOff() {
        System.out.println("light off");
    }
}
