/*
 * Logging entry points that take a tag, a message and sometimes a throwable, but discard all of
 * them. Every method returns -1 and writes nothing.
 */
package com.gl.music.misc.utils;

public class AppLogger {

    public static int logVerbose(String tag, String msg) {
        return -1;
    }

    public static int logVerboseWithThrowable(String tag, String msg, Throwable tr) {
        return -1;
    }

    public static int logDebug(String tag, String msg) {

        return -1;
    }

    public static int logDebugWithThrowable(String tag, String msg, Throwable tr) {

        return -1;
    }

    public static int logInfo(String tag, String msg) {

        return -1;
    }

    public static int logWarning(String tag, String warning) {

        return -1;
    }
}
