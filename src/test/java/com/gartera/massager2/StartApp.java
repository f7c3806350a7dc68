package com.gartera.massager2;

import org.junit.Test;

/**
 * The app's start here: Bluetooth on, the massager stand-in in range, coarse location granted,
 * then the launcher activity from the launcher intent. Prints the main screen.
 * Run with: mvn -q test -Dtest=StartApp
 */
public class StartApp extends Host {

    /** Here the app's Rx timers keep their own threads. */
    @Override
    public void timers() {
    }

    @Test
    public void start() throws Exception {
        switchOn();
        System.out.println(screen(launch()));
    }
}
