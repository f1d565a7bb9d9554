/*
 * Writes log lines through android.util.Log at debug, info or error level. Each level has a method
 * with a tag and one without; the one without uses TAG. The debug, info, error and logError names
 * only forward to d, i and e, so both spellings give the same output.
 */
package com.ralverel.tools.util;

import android.util.Log;

/**
 * App log through android.util.Log. The one-argument forms log under the tag "ralverel".
 */
public class Logger {

    private static final String TAG = "ralverel";

    public static void log(String msg) {
        // String.valueOf turns a null message into the text "null", so a line is still written.
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * debug, info, error and logError only forward to d, i and e, with the same tag handling.
     */
    public static void debug(String msg) {
        d(msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        i(msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        e(msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void logError(String msg) {
        e(msg);
    }
}
