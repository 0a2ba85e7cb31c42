/*
 * Compares the active network's roaming flag with the last stored one and reports only a change,
 * writing the new flag before calling the handler.
 */
package com.dordatix.autoprofile.autoprofiledetection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dordatix.autoprofile.autoprofiledetection.provider.SharedPrefProvider;

/**
 * Connectivity changes: reports entering and leaving roaming once each, with the roaming state that
 * AutoDetectJobService.checkRoaming keeps.
 */
public class RoamingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = cm == null ? null : cm.getActiveNetworkInfo();
        // With no active or connected network nothing is stored, so the next connected event
        // compares against the last connected state.
        if (!AutoDetectJobService.isRoamingEnabled() || netinfo == null || !netinfo.isConnected()) {
            return;
        }
        SharedPrefProvider prefs = SharedPrefProvider.getInstance(context);
        boolean roaming = netinfo.isRoaming();
        // The stored flag defaults to false: a first connected event on a home network reports
        // nothing, while a first one when roaming reports roaming.
        if (roaming == prefs.getSharedBoolean(AutoDetectConstants.ROAMING_ON_AUTODETECT_STATE, false)) {
            return;
        }
        prefs.writeSharedBooleanValue(AutoDetectConstants.ROAMING_ON_AUTODETECT_STATE, roaming);
        IAutoDetectStateHandler handler = new AutoProfileReceiveHandler(context);
        if (roaming) {
            handler.onRoamingEventReceived();
        } else {
            handler.onOutOfRoamingEventReceived();
        }
    }
}
