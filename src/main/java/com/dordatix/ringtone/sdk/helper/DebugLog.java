package com.dordatix.ringtone.sdk.helper;

/**
 * Every call is a no-op, yet callers still build the message strings.
 */
public abstract class DebugLog {
    public static void log(String tag, String message) {
        // Intentionally empty: debug logging is disabled.
    }
}
