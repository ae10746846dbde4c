package com.siemens.mp.m55;

/**
 * Stand-in for the M55's LED (com.siemens.mp.m55.Ledcontrol): prints one line a call.
 */
public class Ledcontrol {
    public static void playPattern(int n) {
        System.out.println("LED pattern " + n);
    }

    public static void stopPattern() {
        System.out.println("LED stopped");
    }
}
