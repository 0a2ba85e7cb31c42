/*
 * Receives call-state events from the default greenrobot EventBus and maps each one onto the
 * matching method of a process-wide ICallStateHandler. The handler is kept in a static field, so
 * setCallStateHandler affects every instance. Events that arrive before a handler is set are
 * logged and then dropped.
 */
package com.dordatix.autoprofile.calldetectionmodule;

import android.app.Application;
import android.util.Log;

import com.dordatix.autoprofile.calldetectionmodule.callback_manager.ICallStateHandler;
import com.dordatix.autoprofile.calldetectionmodule.events.LocalCallStateDataEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CallDetectApplication extends Application {

    /**
     * Static, and filled by onCreate with the default bus, so getEventBus and setEventBus in
     * subclasses share this one reference.
     */
    protected static EventBus mEventBus;
    public static ICallStateHandler iCallStateHandler;

    @Override
    public void onCreate() {
        super.onCreate();

        mEventBus = EventBus.getDefault();

        // re-register so this instance is subscribed exactly once
        if (mEventBus.isRegistered(this))
            mEventBus.unregister(this);

        mEventBus.register(this);

    }

    public static void setCallStateHandler(ICallStateHandler callStateHandler) {
        iCallStateHandler = callStateHandler;
    }

    // subscribe to event bus here
    @Subscribe
    public void onEvent(LocalCallStateDataEvent localCallStateDataEvent) {

        // This logs before the handler check, so every event is logged even when no handler is
        // set.
        Log.e("event ", localCallStateDataEvent.getCall_state().value());

        if (iCallStateHandler != null) {
            GlobalConfigConstants.CALL_STATE call_state = localCallStateDataEvent.getCall_state();
            // ON_MISSED_CALL has no case, so that state reaches no handler method.
            switch (call_state) {
                case ON_INCOMING_START:
                    iCallStateHandler.onIncomingCallStarted(localCallStateDataEvent.getNumber());
                    break;
                case ON_INCOMING_END:
                    iCallStateHandler.onIncomingCallEnded(localCallStateDataEvent.getNumber());
                    break;
                case ON_OUTGOING_START:
                    iCallStateHandler.onOutgoingCallStarted(localCallStateDataEvent.getNumber());
                    break;
                case ON_OUTGOING_END:
                    iCallStateHandler.onOutgoingCallEnded(localCallStateDataEvent.getNumber());
                    break;
            }

        }


    }

}
