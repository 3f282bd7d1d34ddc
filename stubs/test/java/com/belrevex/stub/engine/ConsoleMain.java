package com.belrevex.stub.engine;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The program's start, the engine stand-in's: runs ConsoleSession under Robolectric, which reads
 * the commands from standard input.
 */
public final class ConsoleMain {
    private ConsoleMain() {
    }

    public static void main(String[] args) {
        // what surefire's argLine sets for the tests, unless given on the command line
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = JUnitCore.runClasses(ConsoleSession.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.println("session ended: ok=" + result.wasSuccessful());
        // exec:java waits for non-daemon threads (Robolectric's and the SDK's) unless the program exits
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
