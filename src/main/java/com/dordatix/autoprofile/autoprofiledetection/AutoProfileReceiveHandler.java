/*
 * Turns each of the six profile callbacks into one PROFILE_TUNES value and sends it through a
 * single private method, so every event takes the same route. The route is chosen per event from
 * whether a handler is registered at that moment, so one instance can post on the EventBus for one
 * event and broadcast the next.
 */
package com.dordatix.autoprofile.autoprofiledetection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dordatix.autoprofile.autoprofiledetection.provider.SharedPrefProvider;
import com.dordatix.autoprofile.autoprofiledetection.utils.Logger;

import org.greenrobot.eventbus.EventBus;

/**
 * Sends profile changes to one of two places, as DigitalStarCallStateHandler does for calls. If
 * AutoProfileDetectApplication has a handler, they go on the EventBus. Otherwise they go out as an
 * explicit broadcast (extra "auto_state") to the component stored in shared preferences.
 */
public class AutoProfileReceiveHandler extends IAutoDetectStateHandler {

    private static final Logger sLogger = Logger.getLogger(AutoProfileReceiveHandler.class);

    /**
     * Application context, so the handler keeps no activity or service alive and can still send
     * broadcasts after the caller is gone.
     */
    private final Context mContext;

    public AutoProfileReceiveHandler(Context context) {
        mContext = context.getApplicationContext();
    }

    private void send(AutoDetectConstants.PROFILE_TUNES state) {
        sLogger.e("auto state " + state.value());
        if (AutoProfileDetectApplication.getiAutoDetectStateHandler() != null) {
            EventBus.getDefault().post(new LocalAutoDetectEvent(state));
        } else {
            SharedPrefProvider prefs = SharedPrefProvider.getInstance(mContext);
            Intent intent = new Intent();
            // The broadcast carries the enum constant's name, not value(), so a receiver maps it
            // back with PROFILE_TUNES.valueOf.
            intent.putExtra(AutoDetectConstants.AUTO_STATE, state.name());
            // Lets the broadcast reach the target app even when that app is in the stopped state.
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.setComponent(new ComponentName(prefs.getSharedString(AutoDetectConstants.PACKAGE_NAME, " "),
                    prefs.getSharedString(AutoDetectConstants.CLASS_NAME, " ")));
            mContext.sendBroadcast(intent);
        }
    }

    @Override
    public void onLowBatteryEventReceived() {
        send(AutoDetectConstants.PROFILE_TUNES.LOWBATTERY);
    }

    @Override
    public void onLowBatteryOkayEventReceived() {
        send(AutoDetectConstants.PROFILE_TUNES.LOW_BATTERY_OKAY);
    }

    @Override
    public void onGeneralEventReceived() {
        send(AutoDetectConstants.PROFILE_TUNES.GENERAL);
    }

    @Override
    public void onSilentEventReceived() {
        send(AutoDetectConstants.PROFILE_TUNES.SILENT);
    }

    @Override
    public void onRoamingEventReceived() {
        send(AutoDetectConstants.PROFILE_TUNES.ROAMING);
    }

    @Override
    public void onOutOfRoamingEventReceived() {
        send(AutoDetectConstants.PROFILE_TUNES.ROAMING_OUT);
    }
}
