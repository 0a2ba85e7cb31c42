package com.dordatix.connect.util;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

public abstract class AppUtils {

    // Asks the image server for the given width: the url's width parameter takes the size.
    public static String getFitableImage(String url, int size) {
        if (url == null) {
            return null;
        }
        return url.replaceAll("([?&]width=)\\d+", "$1" + size);
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static Bitmap circleCrop(BitmapPool pool, Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return TransformationUtils.circleCrop(pool, bitmap, size, size);
    }

    // Gson reads stored numbers back as Double.
    public static int parseInt(Double value) {
        return value.intValue();
    }
}
