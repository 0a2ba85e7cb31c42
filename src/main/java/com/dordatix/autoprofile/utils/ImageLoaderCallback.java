package com.dordatix.autoprofile.utils;

import android.graphics.Bitmap;

/**
 * Receives the bitmap that loadCircularImage loaded.
 */
public interface ImageLoaderCallback {

    void onResourceReady(Bitmap bitmap);
}
