/*
 * Reports phone call start and end events either inside the process or to another component. Each
 * callback checks the static CallDetectApplication.iCallStateHandler. When it is set, a
 * LocalCallStateDataEvent is posted on the module's EventBus. Otherwise an explicit broadcast
 * carrying the action digital_star_notification, the state value and the number goes to the
 * component whose package and class names were read from shared preferences at construction.
 */
package com.dordatix.autoprofile.calldetectionmodule.callback_manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dordatix.autoprofile.calldetectionmodule.CallDetectApplication;
import com.dordatix.autoprofile.calldetectionmodule.CallDetectionModuleManager;
import com.dordatix.autoprofile.calldetectionmodule.GlobalConfigConstants;
import com.dordatix.autoprofile.calldetectionmodule.events.LocalCallStateDataEvent;
import com.dordatix.autoprofile.calldetectionmodule.utils.Logger;
import com.dordatix.autoprofile.digitalstarrepository.provider.SharedPrefProvider;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class DigitalStarCallStateHandler extends ICallStateHandler {

    private static final Logger sLogger = Logger.getLogger(DigitalStarCallStateHandler.class);

    private EventBus eventBus;

    HashMap<String,String> contacts = new HashMap<>();
    String msisdn;
    String packageName;
    String className;
    Context mContext;
    Intent mIntent;
    String  mPhNumber;

    public DigitalStarCallStateHandler(Context context) {
        mContext = context;
        // eventBus has no initializer, so it is still null when the constructor runs. This branch
        // therefore runs on every construction, starting the module before asking it for its bus.
        if (eventBus == null) {
            CallDetectionModuleManager.startApplication();
            eventBus = CallDetectionModuleManager.getEventBus();
        }

        // Both names are read once here, so later preference changes are not seen by this
        // instance. A missing key yields a single space, which then becomes the broadcast target's
        // package or class name.
        packageName = SharedPrefProvider.getInstance(context).getSharedString("PACKAGE_NAME", " ");
        className = SharedPrefProvider.getInstance(context).getSharedString("CLASS_NAME", " ");

    }

    @Override
    public void onOutgoingCallStarted(String callNumber) {
        // A non-null static handler selects in-process delivery over the bus; a null one falls
        // back to the explicit broadcast below.
        if (CallDetectApplication.iCallStateHandler != null) {
            eventBus.post(new LocalCallStateDataEvent(GlobalConfigConstants.CALL_STATE.ON_OUTGOING_START, callNumber));
        } else {
            Intent intent = new Intent();
            intent.setAction("digital_star_notification");
            intent.putExtra("call_state", GlobalConfigConstants.CALL_STATE.ON_OUTGOING_START.value());
            intent.putExtra("call_number", callNumber);
            // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach a target package that is in
            // the stopped state. The explicit component limits delivery to that one receiver.
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.setComponent(new ComponentName(packageName, className));
            // The module is started on this path as well, before sending, even though no bus is
            // used for the broadcast.
            CallDetectionModuleManager.startApplication();
            mContext.sendBroadcast(intent);
        }
    }

    @Override
    public void onIncomingCallStarted(String callNumber) {
            if (CallDetectApplication.iCallStateHandler != null) {
                eventBus.post(new LocalCallStateDataEvent(GlobalConfigConstants.CALL_STATE.ON_INCOMING_START, callNumber));
            }else {
                Intent intent = new Intent();
                intent.setAction("digital_star_notification");
                intent.putExtra("call_state", GlobalConfigConstants.CALL_STATE.ON_INCOMING_START.value());
                intent.putExtra("call_number", callNumber);
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                intent.setComponent(new ComponentName(packageName, className));
                CallDetectionModuleManager.startApplication();
                mContext.sendBroadcast(intent);
            }
    }

    @Override
    public void onOutgoingCallEnded(String callNumber) {
        if (CallDetectApplication.iCallStateHandler != null) {
            eventBus.post(new LocalCallStateDataEvent(GlobalConfigConstants.CALL_STATE.ON_OUTGOING_END, callNumber));
        }else {
            Intent intent = new Intent();
            intent.setAction("digital_star_notification");
            intent.putExtra("call_state", GlobalConfigConstants.CALL_STATE.ON_OUTGOING_END.value());
            intent.putExtra("call_number", callNumber);
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.setComponent(new ComponentName(packageName, className));
            CallDetectionModuleManager.startApplication();
            mContext.sendBroadcast(intent);
        }
    }

    @Override
    public void onIncomingCallEnded(String callNumber) {
        sLogger.e("incoming end " + callNumber);
        if (CallDetectApplication.iCallStateHandler != null) {
            eventBus.post(new LocalCallStateDataEvent(GlobalConfigConstants.CALL_STATE.ON_INCOMING_END, callNumber));
        } else {
            Intent intent = new Intent();
            intent.setAction("digital_star_notification");
            intent.putExtra("call_state", GlobalConfigConstants.CALL_STATE.ON_INCOMING_END.value());
            intent.putExtra("call_number", callNumber);
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.setComponent(new ComponentName(packageName, className));
            CallDetectionModuleManager.startApplication();
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Missed calls are neither posted nor broadcast, and the receiver's call-state detector never
     * calls this method.
     */
    @Override
    public void onMissedCall(String callNumber) {

    }



}
