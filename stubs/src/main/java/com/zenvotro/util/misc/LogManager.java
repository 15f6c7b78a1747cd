package com.zenvotro.util.misc;

/**
 * Stand-in for the host's log: prints each entry with its tag.
 */
public class LogManager {
    public static void log(String tag, String message) {
        System.out.println("[" + tag + "] " + message);
    }

    public static void err(String tag, String message) {
        System.err.println("[" + tag + "] " + message);
    }

    public static void err(String tag, String message, Throwable t) {
        err(tag, message + ": " + t);
    }
}
