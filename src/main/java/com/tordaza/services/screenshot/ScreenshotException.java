/*
 * Unchecked exception the capture pipeline throws for invalid bitmaps and skipped frames.
 */
package com.tordaza.services.screenshot;

public final class ScreenshotException extends RuntimeException {
    public ScreenshotException(final String message) {
        super(message);
    }
}
