/*
 * Receives broadcasts carrying an "auto_state" string extra, maps it to an auto-profile state plus
 * an ON or OFF status, and passes that pair on. Each condition has an entry and an exit event: low
 * battery and low battery okay, roaming and out of roaming, silent and general.
 * processAutoDetection first asks NativeConnectorHandler whether a response is allowed and only
 * then calls NotificationHelper to act on it.
 */
package com.dordatix.autoprofile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dordatix.autoprofile.autoprofiledetection.AutoDetectConstants;
import com.dordatix.autoprofile.utils.AppConstants;
import com.dordatix.autoprofile.utils.NativeConnectorHandler;
import com.dordatix.autoprofile.utils.NotificationHelper;

import java.util.Locale;

public class AutoProfileDetectionReceiver extends BroadcastReceiver {
    private static String TAG = AutoProfileDetectionReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        System.out.println(TAG + " onReceive");

        String stringState = null;
        if(intent != null) {
            stringState = intent.getStringExtra("auto_state");
        }

        // A null intent or a missing extra ends the broadcast with no further work.
        if(stringState != null) {


            // Upper-casing with Locale.ROOT lets "roaming" match ROAMING regardless of device
            // locale; a value naming no constant makes valueOf throw IllegalArgumentException,
            // which this method does not catch.
            AutoDetectConstants.PROFILE_TUNES state = AutoDetectConstants.PROFILE_TUNES
                    .valueOf(stringState.toUpperCase(Locale.ROOT));

            // Any constant without a case here leaves the switch and does nothing.
            switch (state) {
                case LOWBATTERY:
                    System.out.println(TAG + " onLowBatteryEventReceived");
                    processAutoDetection(context, AppConstants.AutoProfileState.LOW_BATTERY,
                            AppConstants.AutoProfileStatus.ON);
                    break;
                case LOW_BATTERY_OKAY:
                    System.out.println(TAG + " onLowBatteryOkayEventReceived");
                    processAutoDetection(context, AppConstants.AutoProfileState.LOW_BATTERY,
                            AppConstants.AutoProfileStatus.OFF);
                    break;
                case ROAMING:
                    System.out.println(TAG + " onRoamingEventReceived");
                    processAutoDetection(context, AppConstants.AutoProfileState.ROAMING,
                            AppConstants.AutoProfileStatus.ON);
                    break;
                case ROAMING_OUT:
                    System.out.println(TAG + " onOutOfRoamingEventReceived");
                    processAutoDetection(context, AppConstants.AutoProfileState.ROAMING,
                            AppConstants.AutoProfileStatus.OFF);
                    break;
                case SILENT:
                    System.out.println(TAG + " onSilentEventReceived");
                    processAutoDetection(context, AppConstants.AutoProfileState.SILENT,
                            AppConstants.AutoProfileStatus.ON);
                    break;
                case GENERAL:
                    System.out.println(TAG + " onGeneralEventReceived");
                    // GENERAL acts as the exit event for SILENT, so it reports SILENT with status
                    // OFF rather than a state of its own.
                    processAutoDetection(context, AppConstants.AutoProfileState.SILENT,
                            AppConstants.AutoProfileStatus.OFF);
                    break;

            }

        }



    }

    /**
     * When isResponseAllowed returns false the event is dropped; nothing is queued or retried.
     */
    private void processAutoDetection(Context context, AppConstants.AutoProfileState state, AppConstants.AutoProfileStatus
    status) {
        if(NativeConnectorHandler.isResponseAllowed(context, state, status)) {
            NotificationHelper.handleAutoProfileDetection(context, state, status);
        }
    }
}
