package com.dordatix.autoprofile.autodetectprofilerepository;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * The auto-profile configuration in its own private file, so reset clears only this module's
 * values. Objects are stored as Gson JSON; maps inside them read back as LinkedTreeMap.
 */
public class AutoProfileSharedPrefProvider {

    private final SharedPreferences sharedPreferences;

    private AutoProfileSharedPrefProvider(Context context) {
        sharedPreferences = context.getSharedPreferences("AutoProfilePref", Context.MODE_PRIVATE);
    }

    public static AutoProfileSharedPrefProvider getInstance(Context context) {
        return new AutoProfileSharedPrefProvider(context);
    }

    public boolean getSharedBoolean(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    public void writeSharedBooleanValue(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void writeSharedObjectValue(String key, Object value) {
        sharedPreferences.edit().putString(key, new Gson().toJson(value)).apply();
    }

    /** Null when nothing is stored under key. */
    public <T> T getSharedObjectValue(String key, Class<T> type) {
        return new Gson().fromJson(sharedPreferences.getString(key, null), type);
    }

    public void reset() {
        sharedPreferences.edit().clear().apply();
    }
}
