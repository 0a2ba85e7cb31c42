/*
 * Finds the folder where downloaded ringtones are saved, inside app-specific storage.
 * getDownloadDirectory asks getStorageLocation which root to use, adds an RTTones subfolder and
 * creates it when it is absent. RingtoneDownloadTask calls it before each download and builds its
 * file paths inside it. When external files storage is unavailable, getExternalPath gives null,
 * and getDownloadDirectory turns that into a RingtoneException.
 */
package com.dordatix.ringtone.sdk.download;

import android.content.Context;

import com.dordatix.ringtone.sdk.Exceptions.RingtoneException;
import com.dordatix.ringtone.sdk.preferences.Preferences;

import java.io.File;

public abstract class DownloadPaths {

    public enum StorageLocation {
        EXTERNAL,
        INTERNAL
    }

    // The stored preference is read, but external storage is always used.
    public static StorageLocation getStorageLocation(Context context) {
        Preferences.getString(context, "download_path");
        return StorageLocation.EXTERNAL;
    }

    public static String getExternalPath(Context context) {
        File dir = context.getExternalFilesDir("RTModule");
        // getExternalFilesDir returns null when shared storage is not mounted, and that null is
        // passed on instead of a path.
        return dir == null ? null : dir.getAbsoluteFile().getPath();
    }

    public static String getInternalPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Gives <root>/RTTones for the chosen root and creates it if needed; an external root of
     * /x/RTModule gives /x/RTModule/RTTones.
     */
    public static String getDownloadDirectory(Context context) throws RingtoneException {

        String path;
        switch (getStorageLocation(context)) {
            case EXTERNAL:
                String root = getExternalPath(context);
                if (root == null)
                    throw new RingtoneException("external storage not available");
                path = root + File.separator + "RTTones";
                File f = new File(path);
                if (!f.exists())
                    f.mkdirs();
                return path;
            case INTERNAL:
                path = getInternalPath(context) + File.separator + "RTTones";
                f = new File(path);
                if (!f.exists())
                    f.mkdirs();
                return path;
        }

        throw new RingtoneException("download path not set \n please set using setDownloadPath first");
    }
}
