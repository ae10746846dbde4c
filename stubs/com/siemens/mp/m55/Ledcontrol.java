package com.siemens.mp.m55;

/**
 * Stand-in for the M55's LED (com.siemens.mp.m55.Ledcontrol): keeps the pattern that runs and
 * prints one line a call.
 */
public class Ledcontrol {
    /// The running pattern, -1 when none runs
    static int pattern = -1;

    public static void playPattern(int n) {
        pattern = n;
        System.out.println("LED pattern " + n);
    }

    public static void stopPattern() {
        pattern = -1;
        System.out.println("LED stopped");
    }
}
