/*
 * Wraps android.util.Log with one fixed tag per instance and silently drops any call whose tag or
 * message is null.
 */
package com.dordatix.autoprofile.autoprofiledetection.utils;

import android.util.Log;

public class Logger {
    String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    /**
     * Gives the fully qualified class name, or "LoggerTAG" for null. This differs from getLogger,
     * which uses the simple name.
     */
    public static String getLogTag(Class tagClass) {
        return tagClass != null ? tagClass.getName() : "LoggerTAG";
    }

    /**
     * The tag is the simple class name. A null class throws NullPointerException here, because
     * nothing checks it.
     */
    public static Logger getLogger(Class tagClass) {
        return new Logger(tagClass.getSimpleName());
    }

    public void d(String message) {
        if (tag != null && message != null) {
            Log.d(tag, message);
        }
    }

    public void debug(String message) {
        if (tag != null && message != null) {
            Log.d(tag, message);
        }
    }

    public void e(String message) {
        if (tag != null && message != null) {
            Log.e(tag, message);
        }
    }

    public void i(String message) {
        if (tag != null && message != null) {
            Log.i(tag, message);
        }
    }

    public void v(String message) {
        if (tag != null && message != null) {
            Log.v(tag, message);
        }
    }

    public void w(String message) {
        if (tag != null && message != null) {
            Log.w(tag, message);
        }
    }


    /**
     * The Throwable is passed through, so Log prints its stack trace along with the message.
     */
    public void e(String message, java.lang.Exception exception) {
        if (tag != null && message != null) {
            Log.e(tag, message, exception);
        }
    }

    /**
     * Only exception.toString() is appended to the message, so no stack trace is logged.
     */
    public void w(String message, java.lang.Exception exception) {
        if (tag != null && message != null) {
            Log.w(tag, message + " " + exception.toString());
        }
    }

}
