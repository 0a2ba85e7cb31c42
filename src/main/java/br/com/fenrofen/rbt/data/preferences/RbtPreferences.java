/*
 * Static helpers over one private SharedPreferences file, reached through the application context,
 * plus the key names callers store under. Each setter writes one typed value with apply, and each
 * getter reads with a fallback. When the application context is null, setters do nothing and
 * getters return their fallback, so callers cannot tell "no context" from "never stored". A
 * separate pair of methods reads and writes the incentive counter as an int.
 */
package br.com.fenrofen.rbt.data.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.fenrofen.rbt.RbtApplication;

public class RbtPreferences {

    /**
     * Every method reads and writes this one file. Renaming it would leave all stored values
     * behind under the old name.
     */
    private static final String PREF_NAME = "RBT_PREFS";

    /**
     * The string values, not the constant names, are the stored keys. Changing a value orphans
     * whatever was saved under the old one.
     */
    public static final String KEY_TONE_ID_PARAM = "KEY_TONE_ID_PARAM";
    public static final String KEY_CATEGORY_TO_LOG = "KEY_CATEGORY_TO_LOG";
    public static final String KEY_SCREEN_TO_LOG = "KEY_SCREEN_TO_LOG";
    public static final String KEY_MAIN_ACTIVITY_FRAGMENT_TO_GO = "KEY_MAIN_ACTIVITY_FRAGMENT_TO_GO";
    public static final String KEY_CATEGORIES_SELECTED = "KEY_CATEGORIES_SELECTED";
    public static final String KEY_CATEGORIES_IS_SELECTED = "KEY_CATEGORIES_IS_SELECTED";
    public static final String KEY_SHOW_NOTIFICATION = "KEY_SHOW_NOTIFICATION";
    public static final String KEY_LAST_UPDATE_VERSION = "KEY_LAST_UPDATE_VERSION";
    public static final String KEY_PUSHING_GCM_ID = "KEY_PUSHING_GCM_ID";
    public static final String KEY_PUSHING_SENT_SUCCESSFULLY = "KEY_PUSHING_SENT_SUCCESSFULLY";
    public static final String KEY_COMES_FROM_EXTERNAL_LINK = "KEY_COMES_FROM_EXTERNAL_LINK";
    public static final String KEY_FROM_TYPE = "KEY_FROM_TYPE";
    public static final String KEY_HAS_VALIDATE_RINGTONE = "KEY_HAS_VALIDATE_RINGTONE";
    public static final String KEY_IS_CONTESTONE_SUBSCRIPTION = "KEY_IS_CONTESTONE_SUBSCRIPTION";
    public static final String KEY_USER_CAN_READ_SMS = "KEY_USER_CAN_READ_SMS";
    public static final String KEY_USER_VALIDATION_CODE = "KEY_USER_VALIDATION_CODE";
    public static final String KEY_USER_SHOULD_UPDATE = "KEY_USER_SHOULD_UPDATE";
    public static final String KEY_USER_MSISDN = "KEY_USER_MSISDN";
    public static final String KEY_USER_DEFAULT_TONE_BOX_ID = "KEY_USER_DEFAULT_TONE_BOX_ID";
    public static final String KEY_USER_NAME = "KEY_USER_NAME";
    public static final String KEY_DISABLE_TUTORIAL = "KEY_DISABLE_TUTORIAL";
    public static final String KEY_SEEN_TUTORIAL = "KEY_SEEN_TUTORIAL";
    public static final String KEY_TUTORIAL_ONLINE = "KEY_TUTORIAL_ONLINE";
    public static final String KEY_USER_TOKEN = "KEY_USER_TOKEN";
    public static final String KEY_COUNTRY_CODE = "KEY_COUNTRY_CODE";
    public static final String KEY_SEARCH_HISTORY = "KEY_SEARCH_HISTORY";

    // Freemium Subscription
    public static final String KEY_IS_TRIAL_SUBSCRIPTION = "KEY_IS_TRIAL_SUBSCRIPTION";
    /**
     * Both this key and the trial key above are grouped under the subscription comment. Their
     * stored type is chosen by whichever savePreference overload the caller uses.
     */
    public static final String KEY_IS_FREEMIUM_SUBSCRIPTION = "KEY_IS_FREEMIUM_SUBSCRIPTION";
    public static final String KEY_IS_MAS_SUBSCRIPTION = "KEY_IS_MAS_SUBSCRIPTION";
    /**
     * Its stored key differs from the constant's name. Only the incentive methods below use it,
     * and they store it as an int.
     */
    public static final String PREFERENCE_INCENTIVE_COUNTER = "INCENTIVE_COUNTER";

    //================
    // Public Methods
    //================
    public static void savePreference(String key, String value) {
        // The application context is used instead of a caller's context, so these helpers can be
        // called from anywhere that has no Activity.
        Context context = RbtApplication.getContext();
        if (context != null) {
            SharedPreferences.Editor e = context.getSharedPreferences(PREF_NAME,
                    Context.MODE_PRIVATE).edit();
            e.putString(key, value);
            // apply updates the in-memory values at once and writes to disk in the background. No
            // success result is returned.
            e.apply();
        }
    }

    /**
     * Int overload. Values saved here must be read back with getInt, which only the incentive
     * getter does in this class.
     */
    public static void savePreference(String key, int value) {
        Context context = RbtApplication.getContext();
        if (context != null) {
            SharedPreferences.Editor e = context.getSharedPreferences(PREF_NAME,
                    Context.MODE_PRIVATE).edit();
            e.putInt(key, value);
            e.apply();
        }
    }

    public static void savePreference(String key, boolean value) {
        Context context = RbtApplication.getContext();
        if (context != null) {
            SharedPreferences.Editor e = context.getSharedPreferences(PREF_NAME,
                    Context.MODE_PRIVATE).edit();
            e.putBoolean(key, value);
            e.apply();
        }
    }

    /**
     * value must not be null, because putLong takes a primitive long and unboxing null throws a
     * NullPointerException.
     */
    public static void savePreference(String key, Long value) {
        Context context = RbtApplication.getContext();
        if (context != null) {
            SharedPreferences.Editor e = context.getSharedPreferences(PREF_NAME,
                    Context.MODE_PRIVATE).edit();
            e.putLong(key, value);
            e.apply();
        }
    }

    /**
     * Removing a key makes the getters return their fallback again: null, the default value, -1 or
     * 0.
     */
    public static void removePreference(String key) {
        Context context = RbtApplication.getContext();
        if (context != null) {
            SharedPreferences.Editor e = context.getSharedPreferences(PREF_NAME,
                    Context.MODE_PRIVATE).edit();
            e.remove(key);
            e.apply();
        }
    }

    /**
     * Returns null both for a missing key and when there is no context. SharedPreferences throws
     * ClassCastException if the key was stored with another type.
     */
    public static String getPreference(String key) {
        Context context = RbtApplication.getContext();
        if (context != null) {
            return context.getSharedPreferences(PREF_NAME,
                    Context.MODE_PRIVATE).getString(key, null);
        }

        return null;
    }

    /**
     * The caller's defaultValue is returned both for a missing key and when there is no context.
     */
    public static boolean getPreferenceBoolean(String key, boolean defaultValue) {
        Context context = RbtApplication.getContext();
        if (context != null) {
            return context.getSharedPreferences(PREF_NAME,
                    Context.MODE_PRIVATE).getBoolean(key, defaultValue);
        }

        return defaultValue;
    }

    /**
     * -1 marks "missing", so a stored -1 cannot be told apart from an absent key.
     */
    public static Long getPreferenceLong(String key) {
        Context context = RbtApplication.getContext();
        if (context != null) {
            return context.getSharedPreferences(PREF_NAME,
                    Context.MODE_PRIVATE).getLong(key, -1);
        }

        return -1L;
    }


    //================
    // Incentive Methods
    //================
    public static int getIncentivePreferenceCounter() {
        // Returns 0 until the counter has been set once.
        Context context = RbtApplication.getContext();
        if (context != null) {
            return context
                    .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                    .getInt(PREFERENCE_INCENTIVE_COUNTER, 0);
        }

        return 0;
    }

    /**
     * Writes the same key that getIncentivePreferenceCounter reads. It behaves the same as
     * savePreference(PREFERENCE_INCENTIVE_COUNTER, int).
     */
    public static void setPreferenceCounter(int counterValue) {
        Context context = RbtApplication.getContext();
        if (context != null) {
            SharedPreferences.Editor e = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
            e.putInt(PREFERENCE_INCENTIVE_COUNTER, counterValue);
            e.apply();
        }
    }
}
