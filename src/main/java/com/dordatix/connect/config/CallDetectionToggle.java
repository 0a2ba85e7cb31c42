/*
 * Switches CallDetectionReceiver on or off at runtime through PackageManager, and also offers a
 * clock read and event tracking forwarded to ConnectFeaturePlugin. Enabling and disabling follow
 * the same steps: build a ComponentName for the receiver, set its enabled state without stopping
 * the app, print any exception, then log the outcome.
 */
package com.dordatix.connect.config;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.dordatix.connect.call.CallDetectionReceiver;
import com.dordatix.connect.util.Logger;
import com.dordatix.connect_feature.ConnectFeaturePlugin;

import java.util.Calendar;
import java.util.HashMap;

public abstract class CallDetectionToggle {
    public static final String TAG = "b";

    public static long currentTimeMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }

    public static void logEvent(Context context, int id, HashMap<String, Object> params) {
        ConnectFeaturePlugin.trackEvent(context, id, params);
    }

    public static void enableCallDetection(Context ctx) {
        try {
            ComponentName receiver = new ComponentName(ctx, CallDetectionReceiver.class);
            PackageManager pm = ctx.getPackageManager();
            // DONT_KILL_APP keeps the running process alive while the component's state changes,
            // and the new state stays in place until it is set again.
            pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is logged even when the state change threw, so the message does not confirm that
        // the change happened.
        Logger.info(TAG, "Connect Enabled");
    }

    public static void disableCallDetection(Context ctx) {
        try {
            ComponentName receiver = new ComponentName(ctx, CallDetectionReceiver.class);
            PackageManager pm = ctx.getPackageManager();
            pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.info(TAG, "Connect Disabled");
    }
}
