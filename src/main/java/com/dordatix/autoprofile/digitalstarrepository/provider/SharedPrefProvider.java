/*
 * Same wrapper shape as the profile detection's, on its own file; getInstance builds a new wrapper
 * per call, and this one also writes long and int values.
 */
package com.dordatix.autoprofile.digitalstarrepository.provider;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Plain values of the call detection in the private "SharedPref" file, the one
 * preference.SharedPrefProvider reads the minimum gap from.
 */
public class SharedPrefProvider {

    private final SharedPreferences sharedPreferences;

    private SharedPrefProvider(Context context) {
        sharedPreferences = context.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
    }

    public static SharedPrefProvider getInstance(Context context) {
        return new SharedPrefProvider(context);
    }

    public String getSharedString(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    public boolean getSharedBoolean(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    /**
     * A key must be read with the type it was written with; getLong on a stored int or string
     * throws ClassCastException.
     */
    public long getSharedLong(String key, long defValue) {
        return sharedPreferences.getLong(key, defValue);
    }

    public void writeSharedStringValue(String key, String value) {
        // apply() returns before the disk write, so the value is readable at once through any
        // wrapper of this file but not yet durable.
        sharedPreferences.edit().putString(key, value).apply();
    }

    public void writeSharedBooleanValue(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void writeSharedIntValue(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public void writeSharedLongValue(String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }
}
