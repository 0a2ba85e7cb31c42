/*
 * Serves as ScreenshotData.CREATOR: rebuilds instances from a Parcel and allocates ScreenshotData
 * arrays of the requested size.
 */
package com.tordaza.services.screenshot;

import android.os.Parcel;
import android.os.Parcelable;

public final class ScreenshotParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new ScreenshotData(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ScreenshotData[size];
    }
}
