package com.fenrofen.lib.utils;

import android.content.Context;

public class StringsUtil {

    /**
     * The string resource with its placeholders (%1$s, %2$s, ...) filled with the values, in order.
     */
    public static String getStringWithValue(Context context, int resId, String... values) {
        return context.getString(resId, (Object[]) values);
    }
}
