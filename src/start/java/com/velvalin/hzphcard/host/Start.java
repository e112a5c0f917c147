package com.velvalin.hzphcard.host;

import com.velvalin.hzphcard.start.StartScreen;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The README's start command: the backend stand-in on loopback, then the app under Robolectric
 * from its launcher to the main screen (StartScreen).
 */
public final class Start {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(StartScreen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        RobolectricHost.server().stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
