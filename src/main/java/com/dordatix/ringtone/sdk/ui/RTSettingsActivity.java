/*
 * Shows a screen that sends the user to the system write-settings page for this app and then
 * reports the outcome. The requester stores a PermissionCallback in the static field before
 * starting the activity. The deny button, the back key and the return from the settings page all
 * end in report, which finishes the screen and calls onGranted or onDenied.
 */
package com.dordatix.ringtone.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.dordatix.ringtone.RingtoneLayouts;
import com.dordatix.ringtone.sdk.io.PermissionCallback;

/**
 * Asks the user for the write-settings access (needed to set the default ringtone) and reports
 * the answer to the callback RingtoneUtils.requestWriteSettings left in permissionCallback.
 */
public class RTSettingsActivity extends Activity {
    public static final String TAG = "RTSettingsActivity";
    /**
     * Request code that onActivityResult matches to recognise the return from the settings page.
     */
    public static final int REQUEST_WRITE_SETTINGS = 1;

    /**
     * Static, so it must be set before the activity starts; report clears it, so each stored
     * callback is answered once.
     */
    public static PermissionCallback permissionCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RingtoneLayouts.activity_rt_settings);

        findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package: URI opens the settings page for this app only.
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
            }
        });
        findViewById(android.R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report(false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            // The settings screen returns no result code: the access itself is the answer.
            report(Settings.System.canWrite(this));
        }
    }

    /**
     * Back counts as a denial; super is not called because report already finishes the activity.
     */
    @Override
    public void onBackPressed() {
        report(false);
    }

    private void report(boolean granted) {
        Log.d(TAG, "write settings granted = " + granted);
        // The field is cleared before the callback runs, so a later report, for example back
        // pressed during finishing, finds null and calls nothing.
        PermissionCallback callback = permissionCallback;
        permissionCallback = null;
        finish();
        if (callback != null) {
            if (granted) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
        }
    }
}
