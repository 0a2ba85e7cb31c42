package com.fenrofen.lib.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log; temp() is for short-lived debug traces.
 */
public class MLog {

    private static final String TAG = "MLog";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void temp(String msg) {
        Log.d(TAG, msg);
    }
}
