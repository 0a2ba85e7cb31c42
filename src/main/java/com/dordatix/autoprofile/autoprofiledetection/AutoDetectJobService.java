/*
 * Runs as a scheduled job that polls the ringer mode and network roaming, compares each with the
 * last state saved in shared preferences, and calls the static IAutoDetectStateHandler only when
 * it changes. Low battery is not polled: a battery-changed receiver is registered once on the
 * application context and stays across runs. Static flags set through the setters choose which
 * checks each run makes. When auto detection is enabled in preferences, each run ends by calling
 * AutoProfileDetectionModuleManager.scheduleCallDetectJob.
 */
package com.dordatix.autoprofile.autoprofiledetection;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.dordatix.autoprofile.autoprofiledetection.provider.SharedPrefProvider;
import com.dordatix.autoprofile.autoprofiledetection.utils.Logger;

public class AutoDetectJobService extends JobService {
    private static final String TAG = "SyncService";
    /**
     * Set through the static setters and read at the start of each onStartJob.
     */
    private static boolean mLowBatteryEnabled;
    private static boolean mSilentEnabled;
    private static boolean mRoamingEnabled;
    private static boolean unusedFlag;
    private static boolean isRunning=false;
    /**
     * Created lazily in onStartJob as an AutoProfileReceiveHandler when nothing has set it; shared
     * by all instances.
     */
    public static IAutoDetectStateHandler iAutoDetectStateHandler;
    LowBatteryReceiver lowBatteryReceiver;
    SilentProfileReceiver silentProfileReceiver;
    /**
     * Static so the once-only registration survives across job instances;
     * sRegisteredLowBatteryReceiver keeps the exact object that unregisterLowBattery must pass
     * back.
     */
    static boolean lowBatteryRegistered;
    private static LowBatteryReceiver sRegisteredLowBatteryReceiver;
    Logger sLogger = Logger.getLogger(AutoDetectJobService.class);

    private SharedPrefProvider mAutoPrefs;

    /**
     * A fresh receiver object is made on every call, but it is registered only when none is
     * registered yet, so this path leaves at most one battery receiver live.
     */
    private void checkLowBattery() {
        try {
            lowBatteryReceiver = new LowBatteryReceiver();
            if (!lowBatteryRegistered) {
                IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // On the application context: the job's own context ends with this run
                getApplicationContext().registerReceiver(lowBatteryReceiver, filter);
                sRegisteredLowBatteryReceiver = lowBatteryReceiver;
                lowBatteryRegistered = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Also called when the detection stops, since no job runs after that to do it. */
    static void unregisterLowBattery(Context context) {
        if (lowBatteryRegistered && sRegisteredLowBatteryReceiver != null) {
            context.getApplicationContext().unregisterReceiver(sRegisteredLowBatteryReceiver);
            sRegisteredLowBatteryReceiver = null;
            lowBatteryRegistered = false;
        }
    }

    /**
     * Compares the current ringer mode with the one saved by the previous run, saving the current
     * one first so that the next run compares against it. On the first run the saved value is -1
     * and nothing fires. Any change into vibrate or silent fires the silent event, so silent to
     * vibrate fires it again; a change back to normal fires the general event.
     */
    private void checkSilent() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        SharedPrefProvider.getInstance(this).getSharedBoolean(AutoDetectConstants.SILENT_ON_AUTODETECT_STATE, false);
        int ring = SharedPrefProvider.getInstance(this).getSharedInt(AutoDetectConstants.KEY_PREVIOUS_RINGER_MODE, -1);
        SharedPrefProvider.getInstance(this).writeSharedIntValue(AutoDetectConstants.KEY_PREVIOUS_RINGER_MODE, am.getRingerMode());
        // if ringer mode changed to silent or vibrate

        if ((am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE || am.getRingerMode() == AudioManager.RINGER_MODE_SILENT) && (ring != -1) && ring != am.getRingerMode()) {
            sLogger.e("silent detected");
            SharedPrefProvider.getInstance(this).writeSharedBooleanValue(AutoDetectConstants.SILENT_ON_AUTODETECT_STATE, true);
            iAutoDetectStateHandler.onSilentEventReceived();
        }

        // if ringer mode changed to normal
        if ((am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) && (ring != -1) && ring != am.getRingerMode()) {
            sLogger.e("general detected");
            SharedPrefProvider.getInstance(this).writeSharedBooleanValue(AutoDetectConstants.SILENT_ON_AUTODETECT_STATE, false);
            iAutoDetectStateHandler.onGeneralEventReceived();
        }
    }

    public static boolean isLowBatteryEnabled() {
        return mLowBatteryEnabled;
    }

    public static boolean isRoamingEnabled() {
        return mRoamingEnabled;
    }

    public static boolean isRunning() {
        return isRunning;
    }

    public static boolean isSilentEnabled() {
        return mSilentEnabled;
    }

    public static void setLowBatteryEnabled(boolean enabled) {
        mLowBatteryEnabled = enabled;
    }

    public static void setRoamingEnabled(boolean enabled) {
        mRoamingEnabled = enabled;
    }

    public static void setSilentEnabled(boolean enabled) {
        mSilentEnabled = enabled;
    }

    /**
     * ROAMING_ON_AUTODETECT_STATE holds the last reported roaming state, so each event fires once
     * per transition. With a connected active network the NetworkInfo roaming flag decides;
     * otherwise the telephony network is asked. With saved false and roaming now, it saves true,
     * fires the event and returns true; the next run while still roaming fires nothing and returns
     * false.
     */
    public boolean checkRoaming() {
        ConnectivityManager cm;
        NetworkInfo netinfo;

        cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            netinfo = cm.getActiveNetworkInfo();
            boolean roamingAutoState = SharedPrefProvider.getInstance(this).getSharedBoolean(AutoDetectConstants.ROAMING_ON_AUTODETECT_STATE, false);

            if (netinfo != null && netinfo.isConnected()) {
                netinfo = cm.getActiveNetworkInfo();

                if (netinfo != null && netinfo.isRoaming() && !roamingAutoState) {
                    boolean roaming = netinfo.isRoaming();
                    SharedPrefProvider.getInstance(this).writeSharedBooleanValue(AutoDetectConstants.ROAMING_ON_AUTODETECT_STATE, true);
                    iAutoDetectStateHandler.onRoamingEventReceived();

                    return roaming;
                } else if (netinfo != null && !netinfo.isRoaming() && roamingAutoState) {
                    SharedPrefProvider.getInstance(this).writeSharedBooleanValue(AutoDetectConstants.ROAMING_ON_AUTODETECT_STATE, false);
                    iAutoDetectStateHandler.onOutOfRoamingEventReceived();

                    return false;
                }
            } else {
                TelephonyManager telM = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (telM != null && telM.isNetworkRoaming() && !roamingAutoState) {
                    SharedPrefProvider.getInstance(this).writeSharedBooleanValue(AutoDetectConstants.ROAMING_ON_AUTODETECT_STATE, true);
                    iAutoDetectStateHandler.onRoamingEventReceived();

                    return true;
                } else if (!telM.isNetworkRoaming() && roamingAutoState) {
                    SharedPrefProvider.getInstance(this).writeSharedBooleanValue(AutoDetectConstants.ROAMING_ON_AUTODETECT_STATE, false);
                    iAutoDetectStateHandler.onOutOfRoamingEventReceived();
                }
            }
        }
        return false;
    }

    /**
     * Registers on this service's own context, unlike checkLowBattery, so the registration is tied
     * to this service instance.
     */
    public void checkRoamingReceiver() {

        lowBatteryReceiver = new LowBatteryReceiver();
        //register connectivity change
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        final RoamingReceiver roamingReceiver = new RoamingReceiver();
        registerReceiver(roamingReceiver, intentFilter);

    }

    @Override
    public boolean onStartJob(JobParameters params) {

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Passing a null receiver only returns the sticky battery-changed broadcast; nothing is
        // registered.
        Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int batteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

        if (iAutoDetectStateHandler == null) {
            iAutoDetectStateHandler = new AutoProfileReceiveHandler(this);
        }

        if (mSilentEnabled)
            checkSilent();


        // When low battery is off, the receiver held by this instance and the static registration
        // are both unregistered.
        if (mLowBatteryEnabled) {
            checkLowBattery();
        } else {
            if (lowBatteryReceiver != null) {
                unregisterReceiver(lowBatteryReceiver);
            }
            unregisterLowBattery(this);
        }

        if (mRoamingEnabled)
            checkRoaming();


        // The next job is scheduled only while auto detection is enabled in preferences.
        if(SharedPrefProvider.getInstance(this).getSharedBoolean(AutoDetectConstants.IS_AUTO_DETECT_ENABLED,false)){
            new AutoProfileDetectionModuleManager(this);
            AutoProfileDetectionModuleManager.scheduleCallDetectJob();
        }
        isRunning=true;
        // False tells the system the work finished during this call.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (lowBatteryReceiver != null) {
            unregisterReceiver(lowBatteryReceiver);
        }

        isRunning = false;
        // True asks the system to reschedule the job; the static battery registration is left in
        // place.
        return true;
    }

}
