package com.dordatix.autoprofile.calldetectionmodule.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Abstract so it is never instantiated; it holds only static helpers.
 */
public abstract class PermissionUtil {
    /**
     * Permission request codes based on the type of permission.
     */
    public static class RequestCode {
        /**
         * Permission Request Code for permission: Contacts Read/Write
         */
        public static final int CONTACTS = 101;

        /**
         * Permission Request Code for permission: Record Audio
         */
        public static final int RECORD_AUDIO = 102;

        public static final int PHONE_STATE = 103;

        /**
         * Permission Request Code for permission: Read & Write External Storage
         */
        public static final int STORAGE = 104;
    }

    /**
     * Permission Name
     */
    public static class Permission {
        /**
         * Each array is requested together with the RequestCode constant of the same name.
         */
        public static final String[] CONTACTS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        public static final String[] RECORD_AUDIO = {Manifest.permission.RECORD_AUDIO};
        public static final String[] PHONE_STATE = {Manifest.permission.READ_PHONE_STATE};
        public static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    }


    /**
     * Checking whether the given permission is granted or not
     *
     * @param context    : Context passed to check this permission
     * @param permission : Permission name to be checked
     * @return true if the given permission is granted false otherwise
     */
    public static boolean hasPermission(Context context, @NonNull String permission) {
        // A null context or empty name gives false without asking the system.
        return (context != null && !TextUtils.isEmpty(permission)) && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only when every permission is granted; the check stops at the first denial. An empty
     * array returns false.
     */
    public static boolean hasPermission(Context context, @NonNull String... permission) {
        boolean result = false;
        for (String perm : permission) {
            result = hasPermission(context, perm);
            if (!result) {
                break;
            }
        }
        return result;
    }

    /**
     * Method to check whether the permission is granted or not
     */
    public static boolean isPermissionGranted(int grantResult) {
        return grantResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only when every result is granted. Android delivers empty arrays when the request is
     * interrupted, and this returns false for them.
     */
    public static boolean isPermissionGranted(@NonNull int... grantResult) {
        boolean result = false;
        for (int grant : grantResult) {
            result = isPermissionGranted(grant);
            if (!result) {
                break;
            }

        }
        return result;
    }

    /**
     * Request for the permission to access
     *
     * @param context     : Context
     * @param requestCode : Request code corresponds to the permission type
     * @param permissions : Permission array to request for
     */
    public static void requestPermission(Context context, int requestCode, @NonNull String... permissions) {
        // context must be an Activity, or the cast throws ClassCastException. The outcome arrives
        // in onRequestPermissionsResult with requestCode.
        ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
    }

    /**
     * Checking whether this permission is already denied by the user
     *
     * @param context    : Context
     * @param permission : Permission desired for
     * @return : true if a rationale should be shown for the permission
     */
    public static boolean shouldShowRequestPermissionRationale(Context context, @NonNull String permission) {
        // Also casts context to Activity, but only after the null and empty checks pass.
        return (context != null && !TextUtils.isEmpty(permission)) && ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
    }

    /**
     * True only when a rationale is due for every permission. It stops at the first false, and an
     * empty array returns false.
     */
    public static boolean shouldShowRequestPermissionRationale(Context context, @NonNull String... permission) {
        boolean result = false;
        for (String perm : permission) {
            result = shouldShowRequestPermissionRationale(context, perm);
            if (!result) {
                break;
            }
        }
        return result;
    }
}
