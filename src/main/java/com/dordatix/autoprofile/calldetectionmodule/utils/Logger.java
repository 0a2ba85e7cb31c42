/*
 * Wraps android.util.Log behind a per-class tag and one shared static DEBUG switch. Instances come
 * only from getLogger, which tags with the class's simple name. Every level method drops the
 * message silently when the tag or message is null or DEBUG is false, and DEBUG starts false
 * unless code in this package sets it.
 */
package com.dordatix.autoprofile.calldetectionmodule.utils;

import android.util.Log;

/**
 * Used to log the content. Before logging the content check if debug logging is enabled.
 */

public class Logger {

    /**
     * Indicates whether or not logging is enabled.
     */
    static boolean DEBUG;

    String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    /**
     * Returns the fully qualified class name, unlike getLogger, and falls back to the fixed tag
     * "LoggerTAG" when the class is null.
     */
    public static String getLogTag(Class c) {
        return c != null ? c.getName() : "LoggerTAG";
    }

    /**
     * Uses the simple name, unlike getLogTag; tagClass must be non-null.
     */
    public static Logger getLogger(Class tagClass) {
        return new Logger(tagClass.getSimpleName());
    }

    public void d(String msg) {
        if (tag != null && msg != null) {
            if (DEBUG) {
                Log.d(tag, msg);
            }
        }
    }

    public void debug(String msg) {
        if (tag != null && msg != null) {
            if (DEBUG) {
                Log.d(tag, msg);
            }
        }
    }

    public void e(String msg) {
        if (tag != null && msg != null) {
            if (DEBUG) {
                Log.e(tag, msg);
            }
        }
    }

    public void i(String msg) {
        if (tag != null && msg != null) {
            if (DEBUG) {
                Log.i(tag, msg);
            }
        }
    }

    public void v(String msg) {
        if (tag != null && msg != null) {
            if (DEBUG) {
                Log.v(tag, msg);
            }
        }
    }

    public void w(String msg) {
        if (tag != null && msg != null) {
            if (DEBUG) {
                Log.w(tag, msg);
            }
        }
    }

    /**
     * Passes the exception to Log.e as a throwable, so its stack trace is logged along with the
     * message.
     */
    public void e(String msg, Exception exception) {
        if (tag != null && msg != null) {
            if (DEBUG) {
                Log.e(tag, msg, exception);
            }
        }
    }

    /**
     * Unlike the error variant, this only appends the exception's toString to the message, so no
     * stack trace is logged.
     */
    public void w(String msg, Exception exception) {
        if (tag != null && msg != null) {
            if (DEBUG) {
                Log.w(tag, msg + " " + exception.toString());
            }
        }
    }
}
