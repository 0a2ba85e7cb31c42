/*
 * Job that turns on the manifest-declared DigitalStarCopyCallStateReceiver while it runs and turns
 * it off when stopped. onStartJob stores the service in the static mContext, builds the component
 * name and a receiver instance, enables the component and logs its resulting state. It then asks
 * the module to schedule the job again when the is_digital_star_enabled preference is true.
 * onStopJob removes the shared telephony listener, disables the component and unregisters the
 * receiver instance.
 */
package com.dordatix.autoprofile.calldetectionmodule.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dordatix.autoprofile.calldetectionmodule.CallDetectionModuleManager;
import com.dordatix.autoprofile.digitalstarrepository.provider.SharedPrefProvider;
import com.dordatix.autoprofile.digitalstarrepository.utils.Logger;

public class CallDetectJobScheduler extends JobService  {

    private static final Logger sLogger = Logger.getLogger(CallDetectJobScheduler.class);
    public static final String PHONE_STATE_FILTER = "android.intent.action.PHONE_STATE";
    public static final String NEW_OUTGOING_CALL = "android.intent.action.NEW_OUTGOING_CALL";
    /**
     * Static and set in onStartJob, so it holds the last started job; the stop path relies on it
     * having been set.
     */
    public static Context mContext;
    ComponentName digitalStarComponent;
    DigitalStarCopyCallStateReceiver outGoingBroadcastReceiver;

    private void startDigitalStarCopyBroadcastReceiver() {
        sLogger.d("startDigitalDetectBroadcastReceiver - started");
        try {
            if (mContext!= null && mContext.getPackageManager() != null) {
                // DONT_KILL_APP keeps the app process alive when the component's enabled state
                // changes.
                mContext.getPackageManager().setComponentEnabledSetting(digitalStarComponent, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            }
            if (mContext!= null && mContext.getPackageManager() != null) {
                // The setting is read back only for logging; the default state matches neither
                // branch and logs nothing.
                int state = mContext.getPackageManager().getComponentEnabledSetting(digitalStarComponent);
                if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    sLogger.e("receiver is enabled");

                } else if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    sLogger.e("receiver is disabled");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void stopDigitalStarCopyBroadcastReceiver() {
        // The listener is static and shared with the receiver. After LISTEN_NONE it is cleared, so
        // the next PHONE_STATE broadcast registers a fresh one.
        if (DigitalStarCopyCallStateReceiver.listener != null) {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(DigitalStarCopyCallStateReceiver.listener, PhoneStateListener.LISTEN_NONE);
            DigitalStarCopyCallStateReceiver.listener = null;
        }
        if (digitalStarComponent != null) {
            sLogger.d("stopCallDetectBroadcastReceiver");
            mContext.getPackageManager().setComponentEnabledSetting(
                    digitalStarComponent,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            // Clearing the field makes a second stop skip the disable step.
            digitalStarComponent = null;
        } else {
            sLogger.d("callDetectReceiver - null");
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the call is guarded.
        try {
            if (outGoingBroadcastReceiver != null) {
                mContext.unregisterReceiver(outGoingBroadcastReceiver);
                outGoingBroadcastReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    @Override
    public boolean onStartJob(JobParameters params) {
        mContext = this;
        digitalStarComponent = new ComponentName(this, DigitalStarCopyCallStateReceiver.class);
        outGoingBroadcastReceiver = new DigitalStarCopyCallStateReceiver();
        startDigitalStarCopyBroadcastReceiver();
        if (SharedPrefProvider.getInstance(CallDetectJobScheduler.this).getSharedBoolean("is_digital_star_enabled", false)){
            CallDetectionModuleManager.scheduleCallDetectJob();
        }
        // false tells the scheduler the work is already complete and nothing continues on another
        // thread.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        stopDigitalStarCopyBroadcastReceiver();
        Log.d("AutoDetect", "AutoDetectJobScheduler : onStopJob");
        // true asks the scheduler to retry the job later.
        return true;
    }
}
