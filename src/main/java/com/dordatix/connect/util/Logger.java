/*
 * Static wrappers over android.util.Log that write only while enabled is true. Every call first
 * creates the shared instance lazily, and that constructor sets enabled to false, so a true value
 * set before the first log call is overwritten.
 */
package com.dordatix.connect.util;

import android.util.Log;

public class Logger {
    public static boolean enabled;
    public static Logger instance;

    public Logger() {
        enabled = false;
    }

    public static void debug(String tag, String message) {
        ensureInstance();
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public static void info(String tag, String message) {
        ensureInstance();
        if (enabled) {
            Log.i(tag, message);
        }
    }

    public static void error(String tag, String message) {
        ensureInstance();
        if (enabled) {
            Log.e(tag, message);
        }
    }

    public static void ensureInstance() {
        if (instance == null) {
            instance = new Logger();
        }
    }
}
