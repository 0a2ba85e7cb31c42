package com.dordatix.ringtone.sdk.preferences;

import android.content.Context;

/**
 * The SDK's own settings ("download_path", "language"), kept in SharedPreferences.
 */
public abstract class Preferences {
    public static final String PREFERENCES_NAME = "ringtone_sdk";

    /**
     * Returns null when the key was never stored.
     */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, null);
    }
}
