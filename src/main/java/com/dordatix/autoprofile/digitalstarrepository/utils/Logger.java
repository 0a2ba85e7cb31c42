/*
 * Thin wrapper over Android's Log that drops each message unless the static DEBUG flag is true and
 * both tag and message are non-null. Instances come only from getLogger, which tags them with the
 * class's simple name.
 */
package com.dordatix.autoprofile.digitalstarrepository.utils;

import android.util.Log;

public class Logger {


    /**
     * Package-private and false by default, so nothing is written until code in this package sets
     * it.
     */
    static boolean DEBUG;

    String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    /**
     * Unlike getLogger, uses the fully qualified name and falls back to "LoggerTAG" for a null
     * class.
     */
    public static String getLogTag(Class clazz) {
        if (clazz == null) {
            return "LoggerTAG";
        }
        return clazz.getName();
    }


    public static Logger getLogger(Class clazz) {
        return new Logger(clazz.getSimpleName());
    }

    public void d(String msg) {
        if (tag != null && msg != null && DEBUG) {
            Log.d(tag, msg);
        }

    }

    public void debug(String msg) {
        if (tag != null && msg != null && DEBUG) {
            Log.d(tag, msg);
        }

    }

    public void e(String msg) {
        if (tag != null && msg != null && DEBUG) {
            Log.e(tag, msg);
        }

    }

    public void i(String msg) {
        if (tag != null && msg != null && DEBUG) {
            Log.i(tag, msg);
        }

    }

    public void v(String msg) {
        if (tag != null && msg != null && DEBUG) {
            Log.v(tag, msg);
        }

    }

    public void w(String msg) {
        if (tag != null && msg != null && DEBUG) {
            Log.w(tag, msg);
        }

    }

    public void e(String msg, Exception ex) {
        if (tag != null && msg != null && DEBUG) {
            Log.e(tag, msg, ex);
        }

    }

    /**
     * Appends ex.toString() to the text instead of passing the throwable, so no stack trace is
     * logged, and ex must be non-null.
     */
    public void w(String msg, Exception ex) {
        if (tag != null && msg != null && DEBUG) {
            Log.w(tag, msg + " " + ex.toString());
        }

    }


}
