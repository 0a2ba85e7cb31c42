/*
 * Reads a raw resource into a String in the platform default charset, sizing the buffer by
 * available() and returning null on any exception.
 */
package com.fenrofen.lib.http;

import android.content.Context;

import java.io.InputStream;

public class Utils {

    public static String getRawTextFileContent(Context context, int resId) {

        try (InputStream inputStream = context.getResources().openRawResource(resId)) {

            byte[] b = new byte[inputStream.available()];
            inputStream.read(b);

            return new String(b);
        } catch (Exception e) {
            return null;
        }
    }

}
