/*
 * Wraps one private SharedPreferences file, "ConnectPrefs", behind a lazily created shared
 * instance with typed getters and putters. Each put opens an editor, writes one key and calls
 * apply(). apply() updates the in-memory values at once and writes to disk in the background, so
 * the returned true says nothing about the disk write. Reads return the given default when the key
 * is absent.
 */
package com.dordatix.connect.config;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    public SharedPreferences prefs;

    public static PrefsHelper instance;

    public PrefsHelper(Context context) {
        this.prefs = context.getSharedPreferences("ConnectPrefs", Context.MODE_PRIVATE);
    }

    /**
     * The first caller's Context opens the file, and later calls return that same instance
     * whatever Context they pass.
     */
    public static PrefsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsHelper(context);
        }

        return instance;
    }

    public boolean getBoolean(String key, boolean defVal) {
        return this.prefs.getBoolean(key, defVal);
    }

    public int getInt(String key, int defVal) {
        return this.prefs.getInt(key, defVal);
    }

    public long getLong(String key, long defVal) {
        return this.prefs.getLong(key, defVal);
    }

    public String getString(String key, String defVal) {
        return this.prefs.getString(key, defVal);
    }

    /**
     * Returns null when no position has been stored yet.
     */
    public String getWidgetPosition() {
        return this.prefs.getString("widget_position", null);
    }

    public void setWidgetPosition(String position) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("widget_position", position);
        editor.apply();
    }

    public boolean putBoolean(String key, boolean val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, val);
        editor.apply();
        return true;
    }

    public boolean putInt(String key, int val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, val);
        editor.apply();
        return true;
    }

    public boolean putLong(String key, long val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, val);
        editor.apply();
        return true;
    }

    public boolean putString(String key, String val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, val);
        editor.apply();
        return true;
    }
}
