package com.fenrofen.lib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class Application {

    private static final String TAG = "Application";

    /**
     * The app's versionCode from its manifest, as text; "0" if the package can't be read.
     */
    @SuppressWarnings("deprecation")
    public static String getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getVersionCode", e);
            return "0";
        }
    }
}
