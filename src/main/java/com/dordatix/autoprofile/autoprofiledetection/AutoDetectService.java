/*
 * Started service that switches the manifest-declared detection receivers on and off through
 * PackageManager component state instead of registering them in code. The start intent's
 * PROFILE_TUNES extra selects one receiver to enable; with no tag and the enable-all flag set, all
 * three are enabled. On destroy only the tagged receiver is disabled, and the system keeps
 * component state after the service ends.
 */
package com.dordatix.autoprofile.autoprofiledetection;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.dordatix.autoprofile.autoprofiledetection.utils.Logger;

public class AutoDetectService extends Service {

    /**
     * Last tag received; kept so onDestroy can disable the same receiver.
     */
    private AutoDetectConstants.PROFILE_TUNES tag;
    private static final Logger sLogger = Logger.getLogger(AutoDetectService.class);
    private boolean enable_all = false ;
    /**
     * Static flag set in onCreate and cleared in onDestroy, readable through isRunning without a
     * service instance.
     */
    private static boolean isRunning=false;

    public AutoDetectService() {
    }

    public static boolean isRunning() {

        return isRunning;
    }

    /**
     * DONT_KILL_APP keeps the app process alive while component state changes.
     */
    private void startAllReceivers() {

        ComponentName lowBatteryRecvr = new ComponentName(this, LowBatteryReceiver.class);
        ComponentName silentReceiver = new ComponentName(this, SilentProfileReceiver.class);
        ComponentName roamingReceiver = new ComponentName(this, RoamingReceiver.class);

        getPackageManager().setComponentEnabledSetting(lowBatteryRecvr, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        getPackageManager().setComponentEnabledSetting(silentReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        getPackageManager().setComponentEnabledSetting(roamingReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

    }

    //this method starts a broadcastreceiver
    private void startAutoDetectBroadcastReceiver(AutoDetectConstants.PROFILE_TUNES tag) {

        ComponentName receiver = null;
        // Maps the three detection tags to their receivers; the other PROFILE_TUNES values have no
        // case here.
        switch (tag) {
            case LOWBATTERY:
                receiver = new ComponentName(this, LowBatteryReceiver.class);
                break;
            case SILENT:
                receiver = new ComponentName(this, SilentProfileReceiver.class);
                break;
            case ROAMING:
                receiver = new ComponentName(this, RoamingReceiver.class);
                break;
        }

        PackageManager pm = getPackageManager();

        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    //this method stops a broadcastreceiver
    private void stopAutoDetectBroadcastReceiver(AutoDetectConstants.PROFILE_TUNES tag) {
        ComponentName receiver = null;
        switch (tag) {
            case LOWBATTERY:
                receiver = new ComponentName(this, LowBatteryReceiver.class);
                break;
            case SILENT:
                receiver = new ComponentName(this, SilentProfileReceiver.class);
                break;
            case ROAMING:
                receiver = new ComponentName(this, RoamingReceiver.class);
                break;
        }

        PackageManager pm = getPackageManager();

        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        sLogger.e("Service created " + tag);
        isRunning=true;
    }

    @Override
    public void onDestroy() {
        sLogger.e("Service destroyed " + tag);
        // Receivers enabled by startAllReceivers stay enabled, because tag is null in that case.
        if (tag != null)
            stopAutoDetectBroadcastReceiver(tag);
        isRunning=false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as after a sticky restart, keeps the tag and enable_all from this
        // instance's previous start.
        if (intent != null) {
            tag = (AutoDetectConstants.PROFILE_TUNES) intent.getSerializableExtra(AutoDetectConstants.AUTO_PROFILE_TAG);
            enable_all =  intent.getBooleanExtra(AutoDetectConstants.ENABLED_ALL_AUTO,false);
        }
            sLogger.e("Auto Service started " + tag);
            if (tag != null){
                startAutoDetectBroadcastReceiver(tag);
            }

        // A tag wins over enable_all: with both present, only the tagged receiver is enabled.
        if (tag == null && enable_all){
               startAllReceivers();
        }
            // START_STICKY asks the system to recreate the service after its process is killed,
            // delivering a null intent.
            return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        sLogger.e("Auto Service task removed " + tag);
        super.onTaskRemoved(rootIntent);
    }
}
