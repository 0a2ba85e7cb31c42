/*
 * Handles the cancel action by reading the notification id from the intent and passing it to
 * NotificationHelper; with no id extra, 0 is passed.
 */
package com.dordatix.autoprofile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dordatix.autoprofile.utils.AppConstants;
import com.dordatix.autoprofile.utils.NotificationHelper;

/**
 * The CANCEL action of an auto-profile notification: removes that notification.
 */
public class NotificationCancelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationHelper.removeAutoProfileNotification(context,
                intent.getIntExtra(AppConstants.EXTRA_NOTIFICATION_ID, 0));
    }
}
