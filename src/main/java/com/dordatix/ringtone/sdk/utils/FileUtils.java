package com.dordatix.ringtone.sdk.utils;

import android.content.Context;

import java.io.File;

public abstract class FileUtils {

    /**
     * True when a regular file exists at the given path.
     */
    public static boolean fileExists(Context context, String path) {
        return path != null && new File(path).isFile();
    }
}
