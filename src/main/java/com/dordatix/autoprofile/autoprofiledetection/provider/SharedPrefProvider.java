/*
 * Wraps one preferences file with typed getters and writers; getInstance builds a new wrapper per
 * call, yet all wrappers see the same stored values.
 */
package com.dordatix.autoprofile.autoprofiledetection.provider;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Plain values of the profile detection (last ringer mode, roaming state, target component, running
 * flag) in their own private file, apart from the call detection's.
 */
public class SharedPrefProvider {

    private final SharedPreferences sharedPreferences;

    private SharedPrefProvider(Context context) {
        // The file name keeps these values apart from other stores; renaming it loses everything
        // stored so far.
        sharedPreferences = context.getSharedPreferences("AutoDetectPref", Context.MODE_PRIVATE);
    }

    public static SharedPrefProvider getInstance(Context context) {
        return new SharedPrefProvider(context);
    }

    public boolean getSharedBoolean(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    public int getSharedInt(String key, int defValue) {
        return sharedPreferences.getInt(key, defValue);
    }

    public String getSharedString(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    public void writeSharedBooleanValue(String key, boolean value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after sees the new value, but a crash before the write may lose it.
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void writeSharedIntValue(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public void writeSharedStringValue(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }
}
