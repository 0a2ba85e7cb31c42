/*
 * Helpers around the system default ringtone: they get permission to change system settings and
 * find which stored ContentItem is the current default.
 */
package com.dordatix.ringtone.sdk.helper;

import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

import com.dordatix.ringtone.sdk.database.DatabaseManager;
import com.dordatix.ringtone.sdk.io.PermissionCallback;
import com.dordatix.ringtone.sdk.model.ContentItem;
import com.dordatix.ringtone.sdk.ui.RTSettingsActivity;

import java.util.List;

public abstract class RingtoneUtils {

    public static void requestWriteSettings(Context context, PermissionCallback listener) {
        // Without the permission, the callback is handed to RTSettingsActivity through its static
        // field and that activity is started, with NEW_TASK so a non-activity context can start
        // it. With the permission, onGranted runs at once.
        if (!Settings.System.canWrite(context)) {
            RTSettingsActivity.permissionCallback = listener;
            Intent intent = new Intent(context, RTSettingsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            listener.onGranted();
        }
    }

    public static ContentItem getDefaultRingtone(Context context) {
        List<ContentItem> ringtones = DatabaseManager.getInstance(context).getDatabase().getRingtoneDao().getAllContent();
        Uri defaultRTUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        // The default URI's path with slashes removed, the same form fetchRingtone stores, is
        // compared without regard to case; with no default ringtone or no match, the result is
        // null.
        String defaultRTPath = defaultRTUri != null ? defaultRTUri.getEncodedPath().replace("/", "") : null;
        for (ContentItem ringtone : ringtones) {
            if (ringtone.getRingtonePath() != null
                    && ringtone.getRingtonePath().equalsIgnoreCase(defaultRTPath)) {
                return ringtone;
            }
        }
        DebugLog.log("RingToneUtils", "getDefaultSetRT = " + null);
        return null;
    }
}
