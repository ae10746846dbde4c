package com.siemens.mp.game;

/**
 * Stand-in for the Siemens phone's display light (com.siemens.mp.game.Light): keeps the state and
 * prints one line a call.
 */
public class Light {
    static boolean on;

    public static void setLightOn() {
        on = true;
        System.out.println("light on");
    }

    public static void setLightOff() {
        on = false;
        System.out.println("light off");
    }
}
