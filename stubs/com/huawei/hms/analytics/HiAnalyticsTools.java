// Stand-in for HUAWEI Analytics (HMS) HiAnalyticsTools: switches the SDK's event log on.
package com.huawei.hms.analytics;

/**
 * Log switch of the analytics stand-in: once enabled, each event is logged at INFO level instead
 * of DEBUG.
 */
public class HiAnalyticsTools {

    private static volatile boolean logEnabled = false;

    public static void enableLog() {
        logEnabled = true;
    }

    static boolean isLogEnabled() {
        return logEnabled;
    }
}
