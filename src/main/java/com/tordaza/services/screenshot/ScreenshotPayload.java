/*
 * Wraps a finished frame with its CaptureSpec's width and privacy flag as ScreenshotData for the
 * recording service.
 */
package com.tordaza.services.screenshot;

import android.graphics.Bitmap;

import com.tordaza.services.specification.CaptureSpec;

public final class ScreenshotPayload {
    public final ScreenshotData data;

    public ScreenshotPayload(final Bitmap screen, final CaptureSpec frameData) {
        this.data = new ScreenshotData(frameData.width, frameData.privacyMasked, screen);
    }
}
