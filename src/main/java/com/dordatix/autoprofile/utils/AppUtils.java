package com.dordatix.autoprofile.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Image helpers of AppExtensions.kt.
 */
public class AppUtils {

    /**
     * The image URL asking the server for the given width: an image URL of the content server carries
     * its size in the width parameter (as the default banners of AppConstants do); other URLs stay as
     * they are.
     */
    public static String getFitableImage(String url, int size) {
        if (TextUtils.isEmpty(url) || size <= 0) {
            return url;
        }
        Uri uri = Uri.parse(url);
        if (uri.isOpaque() || uri.getQueryParameter("width") == null) {
            return url;
        }
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            for (String value : uri.getQueryParameters(name)) {
                builder.appendQueryParameter(name, "width".equals(name) ? String.valueOf(size) : value);
            }
        }
        return builder.build().toString();
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** The largest centred circle of the bitmap. */
    public static Bitmap circleCrop(BitmapPool pool, Bitmap toTransform) {
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        return TransformationUtils.circleCrop(pool, toTransform, size, size);
    }
}
