// Stand-in for HUAWEI Analytics (HMS) HiAnalytics: hands out the one analytics instance.
package com.huawei.hms.analytics;

import android.content.Context;

public class HiAnalytics {

    private static HiAnalyticsInstance instance;

    public static synchronized HiAnalyticsInstance getInstance(Context context) {
        if (instance == null) {
            instance = new HiAnalyticsInstance();
        }
        return instance;
    }
}
