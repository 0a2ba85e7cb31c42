package com.dordatix.ringtone.sdk.io;

/**
 * Answer to a write-settings request (RingtoneUtils.requestWriteSettings, RTSettingsActivity).
 */
public interface PermissionCallback {
    void onGranted();

    void onDenied();
}
