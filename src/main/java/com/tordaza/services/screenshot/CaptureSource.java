/*
 * Describes a view-backed capture source whose view, screen bounds, items and dim alpha the
 * screenshot pipeline reads.
 */
package com.tordaza.services.screenshot;

import android.graphics.Rect;
import android.view.View;

import java.util.List;

public interface CaptureSource {

    /**
     * Screen-space rect from getLocationOnScreen plus view size: at (10, 20) sized 100x50 it gives
     * (10, 20, 110, 70). A null view yields an empty rect.
     */
    default Rect getBounds() {
        final View view = getView();
        if (view == null) return new Rect();
        final int[] offsets = new int[2];
        view.getLocationOnScreen(offsets);
        return new Rect(offsets[0], offsets[1], view.getWidth() + offsets[0], view.getHeight() + offsets[1]);
    }

    List getItems();

    String getName();

    float getDimAlpha();

    View getView();
}
