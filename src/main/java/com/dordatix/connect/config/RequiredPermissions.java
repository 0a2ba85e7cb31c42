/*
 * Builds a new raw list of two permission names, phone state and overlay window, on every call.
 */
package com.dordatix.connect.config;

import java.util.ArrayList;

public abstract class RequiredPermissions {
    public static ArrayList getRequiredPermissions() {
        ArrayList requiredPermissions = new ArrayList();
        requiredPermissions.add("android.permission.READ_PHONE_STATE");
        requiredPermissions.add("android.permission.SYSTEM_ALERT_WINDOW");
        return requiredPermissions;
    }
}
