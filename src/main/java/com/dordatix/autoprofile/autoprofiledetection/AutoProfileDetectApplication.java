/*
 * Application that subscribes itself to the default EventBus at startup and turns each
 * LocalAutoDetectEvent into the matching callback on a static IAutoDetectStateHandler set through
 * the static setter.
 */
package com.dordatix.autoprofile.autoprofiledetection;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AutoProfileDetectApplication extends Application {
    private static Context context;
    /**
     * Static, so one handler serves every event; nothing here clears it.
     */
    protected static IAutoDetectStateHandler iAutoDetectStateHandler;
    protected static EventBus mEventBus;

    public static IAutoDetectStateHandler getiAutoDetectStateHandler() {
        return iAutoDetectStateHandler;
    }

    public static void setiAutoDetectStateHandler(IAutoDetectStateHandler stateHandler) {
        iAutoDetectStateHandler = stateHandler;
    }

    @Override
    public void onCreate() {

        super.onCreate();
         mEventBus = EventBus.getDefault();
        context = this;
        // Unregistering first avoids the exception EventBus throws when the same subscriber
        // registers twice.
        if (mEventBus.isRegistered(this))
            mEventBus.unregister(this);
        mEventBus.register(this);
    }

    /**
     * Runs on the posting thread under EventBus's default mode. The event's tag is logged even
     * when no handler is set, and the event is then dropped; MEETING has no case and triggers
     * nothing.
     */
    @Subscribe
    public void onEvent(LocalAutoDetectEvent event) {
        Log.e("event ",event.getProfile_tunes().value());
        if (iAutoDetectStateHandler != null) {
            switch (event.getProfile_tunes()) {
                case ROAMING:
                    iAutoDetectStateHandler.onRoamingEventReceived();
                    break;
                case ROAMING_OUT:
                    iAutoDetectStateHandler.onOutOfRoamingEventReceived();
                    break;
                case GENERAL:
                    iAutoDetectStateHandler.onGeneralEventReceived();
                    break;
                case SILENT:
                    iAutoDetectStateHandler.onSilentEventReceived();
                    break;
                case LOWBATTERY:
                    iAutoDetectStateHandler.onLowBatteryEventReceived();
                    break;
                case LOW_BATTERY_OKAY:
                    iAutoDetectStateHandler.onLowBatteryOkayEventReceived();
                    break;
            }
        }
    }
}
