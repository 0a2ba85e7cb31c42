// Stand-in for HUAWEI Analytics (HMS) HiAnalyticsInstance: logs each event's name and parameters.
package com.huawei.hms.analytics;

import android.os.Bundle;
import android.util.Log;

/**
 * Nothing is sent anywhere: while analytics is enabled, each event is written to the log as its
 * name followed by its parameters.
 */
public class HiAnalyticsInstance {

    private static final String TAG = "HiAnalytics";

    private boolean analyticsEnabled = true;

    HiAnalyticsInstance() {
    }

    public void setAnalyticsEnabled(boolean enabled) {
        this.analyticsEnabled = enabled;
    }

    public void onEvent(String eventName, Bundle params) {
        if (!analyticsEnabled) {
            return;
        }
        StringBuilder text = new StringBuilder(eventName).append(" {");
        if (params != null) {
            boolean first = true;
            for (String key : params.keySet()) {
                text.append(first ? "" : ", ").append(key).append('=').append(params.get(key));
                first = false;
            }
        }
        text.append('}');
        if (HiAnalyticsTools.isLogEnabled()) {
            Log.i(TAG, text.toString());
        } else {
            Log.d(TAG, text.toString());
        }
    }
}
