/*
 * Keeps the last ringer mode in preferences and calls the handler only when a new mode differs
 * from a known previous one.
 */
package com.dordatix.autoprofile.autoprofiledetection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.dordatix.autoprofile.autoprofiledetection.provider.SharedPrefProvider;

/**
 * Ringer mode changes (RINGER_MODE_CHANGED): silent or vibrate reports silent, normal reports
 * general, against the mode last seen (the same one AutoDetectJobService.checkSilent keeps).
 */
public class SilentProfileReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int mode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1);
        if (!AutoDetectJobService.isSilentEnabled() || mode < 0) {
            return;
        }
        SharedPrefProvider prefs = SharedPrefProvider.getInstance(context);
        int previous = prefs.getSharedInt(AutoDetectConstants.KEY_PREVIOUS_RINGER_MODE, -1);
        // Stored before the comparison, so the first event with nothing stored only sets the
        // baseline; while detection is off nothing is stored, so a change made then is reported at
        // the next event.
        prefs.writeSharedIntValue(AutoDetectConstants.KEY_PREVIOUS_RINGER_MODE, mode);
        if (previous == -1 || previous == mode) {
            return;
        }
        IAutoDetectStateHandler handler = new AutoProfileReceiveHandler(context);
        // Silent to vibrate (0 to 1) counts as a change and reports silent again.
        if (mode == AudioManager.RINGER_MODE_NORMAL) {
            handler.onGeneralEventReceived();
        } else {
            handler.onSilentEventReceived();
        }
    }
}
