/*
 * Started service that keeps DigitalStarCopyCallStateReceiver registered at runtime for
 * phone-state and new-outgoing-call broadcasts. Each start command stores the context, rebuilds
 * the component name, drops any receiver left from an earlier start and registers a new one.
 * onDestroy undoes all of this. Removing the app's task schedules a restart through AlarmManager
 * about one second later.
 */
package com.dordatix.autoprofile.calldetectionmodule.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dordatix.autoprofile.calldetectionmodule.callback_manager.ICallStateHandler;

public class CallDetectService extends Service implements ICallDetectService {


    public static final String PHONE_STATE_FILTER = "android.intent.action.PHONE_STATE";
    public static final String NEW_OUTGOING_CALL = "android.intent.action.NEW_OUTGOING_CALL";
    public static final String DIGITAL_STAR_FEATURE_ENABLED = "digital_star_feature_enable";
    Context mContext;
    ComponentName digitalStarComponent;
    DigitalStarCopyCallStateReceiver outGoingBroadcastReceiver;

    private final String TAG = getClass().getName();
    /**
     * Every callback is empty, so this handler reacts to nothing.
     */
    private ICallStateHandler iCallStateHandler = new ICallStateHandler() {
        @Override
        public void onOutgoingCallStarted(String callNumber) {

        }

        @Override
        public void onIncomingCallStarted(String callNumber) {

        }

        @Override
        public void onOutgoingCallEnded(String callNumber) {

        }

        @Override
        public void onIncomingCallEnded(String callNumber) {

        }

        @Override
        public void onMissedCall(String callNumber) {

        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        Log.e(TAG, "Service started create");
    }

    @Override
    public void onDestroy() {
        stopDigitalStarCopyBroadcastReceiver();
        Log.e(TAG, "Service started destroyed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "Service started create");
        mContext = this;
        featureToBeEnable(intent);

        digitalStarComponent = new ComponentName(this, DigitalStarCopyCallStateReceiver.class);
        // A repeated start command unregisters the previous registration first, so registrations
        // from earlier starts do not pile up.
        if (outGoingBroadcastReceiver != null) {
            unregisterReceiver(outGoingBroadcastReceiver);
        }
        // startDigitalStarCopyBroadcastReceiver creates its own instance, so this one is replaced
        // before anything is registered.
        outGoingBroadcastReceiver = new DigitalStarCopyCallStateReceiver();
        startDigitalStarCopyBroadcastReceiver();
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
        restartServiceIntent.setPackage(getPackageName());
        // Request code 1 and the explicit class and package identify this restart intent.
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device. The alarm fires 1000 ms from now, e.g. at
        // 51000 if elapsedRealtime() returns 50000, and starts the service so onStartCommand
        // registers the receiver again.
        alarmService.set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1000,
                restartServicePendingIntent);

        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void startDigitalStarCopyBroadcastReceiver() {

        outGoingBroadcastReceiver = new DigitalStarCopyCallStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(CallDetectService.PHONE_STATE_FILTER);
        filter.addAction(CallDetectService.NEW_OUTGOING_CALL);
        // Runtime registration only delivers broadcasts while this service is alive. The manifest
        // component's state is just read and logged below.
        registerReceiver(outGoingBroadcastReceiver, filter);

        // Depends on onStartCommand having set mContext and digitalStarComponent first.
        int state = mContext.getPackageManager().getComponentEnabledSetting(digitalStarComponent);
        if(state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED){
            Log.e(TAG, "receiver is enabled");
        } else if(state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED){
            Log.e(TAG, "receiver is disabled");
        }
    }


    private void featureToBeEnable(Intent intent) {
    }


    @Override
    public void stopDigitalStarCopyBroadcastReceiver() {
        // The static listener is unregistered and cleared, so the next PHONE_STATE broadcast
        // registers a new one.
        if (DigitalStarCopyCallStateReceiver.listener != null) {

            TelephonyManager telephonyManager =
                    (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                telephonyManager.listen(DigitalStarCopyCallStateReceiver.listener, PhoneStateListener.LISTEN_NONE);
                DigitalStarCopyCallStateReceiver.listener = null;
            }

        }
        if (digitalStarComponent != null) {
            Log.d(TAG, "stopCallDetectBroadcastReceiver");
            // The component is disabled without killing the process. The field is then cleared so
            // a second stop skips this step.
            mContext.getPackageManager().setComponentEnabledSetting(
                    digitalStarComponent,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            digitalStarComponent = null;
        } else {
            Log.d(TAG, "callDetectReceiver - null");
        }

        // unregisterReceiver throws for a receiver that is not registered, so failures are caught
        // and printed.
        try {
            if (outGoingBroadcastReceiver != null) {
                unregisterReceiver(outGoingBroadcastReceiver);
                outGoingBroadcastReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
