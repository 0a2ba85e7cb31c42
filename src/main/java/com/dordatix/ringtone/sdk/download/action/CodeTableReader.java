/*
 * Opens the bundled asset codetable.txt in a buffered stream, which PreviewUrlBuilder hands to
 * CodeGenerator.encode; a null context gives null.
 */
package com.dordatix.ringtone.sdk.download.action;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class CodeTableReader {
    public static InputStream openCodeTable(Context context) {
        if (context == null) return null;
        AssetManager am = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = am.open("codetable.txt");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new BufferedInputStream(inputStream);
    }
}
