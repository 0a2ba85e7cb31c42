package com.dordatix.autoprofile.autoprofiledetection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.dordatix.autoprofile.autoprofiledetection.provider.SharedPrefProvider;

/**
 * Battery level changes (ACTION_BATTERY_CHANGED, or BATTERY_LOW / BATTERY_OKAY): reports each
 * change between low and okay once, while low battery detection is enabled.
 */
public class LowBatteryReceiver extends BroadcastReceiver {
    /** Percentage at or below which the battery is low (the level Android warns at). */
    private static final int LOW_BATTERY_LEVEL = 15;
    private static final String LOW_BATTERY_AUTO_STATE = "previous_low_battery_auto_state";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AutoDetectJobService.isLowBatteryEnabled()) {
            return;
        }
        boolean low;
        if (Intent.ACTION_BATTERY_LOW.equals(intent.getAction())) {
            low = true;
        } else if (Intent.ACTION_BATTERY_OKAY.equals(intent.getAction())) {
            low = false;
        } else {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            if (level < 0 || scale <= 0) {
                return;
            }
            low = level * 100 / scale <= LOW_BATTERY_LEVEL;
        }
        SharedPrefProvider prefs = SharedPrefProvider.getInstance(context);
        if (low == prefs.getSharedBoolean(LOW_BATTERY_AUTO_STATE, false)) {
            return;
        }
        prefs.writeSharedBooleanValue(LOW_BATTERY_AUTO_STATE, low);
        IAutoDetectStateHandler handler = new AutoProfileReceiveHandler(context);
        if (low) {
            handler.onLowBatteryEventReceived();
        } else {
            handler.onLowBatteryOkayEventReceived();
        }
    }
}
