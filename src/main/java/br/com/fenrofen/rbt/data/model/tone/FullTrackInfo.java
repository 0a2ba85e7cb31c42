/*
 * Holds two urls for a full track, one for its detail and one for its download, and can be passed
 * as a Parcelable. The detail url is always written and read before the download url. Both are
 * strings, so null values pass through writeString and readString unchanged.
 */
package br.com.fenrofen.rbt.data.model.tone;

import android.os.Parcel;
import android.os.Parcelable;

public class FullTrackInfo implements Parcelable {

    public static final Creator<FullTrackInfo> CREATOR = new Creator<FullTrackInfo>() {
        @Override
        public FullTrackInfo createFromParcel(Parcel in) {
            return new FullTrackInfo(in);
        }

        @Override
        public FullTrackInfo[] newArray(int size) {
            return new FullTrackInfo[size];
        }
    };
    private String toneDetailUrl, toneDownloadUrl;

    /**
     * Reads detail before download, the order writeToParcel uses; reversing either side would swap
     * the two urls.
     */
    protected FullTrackInfo(Parcel in) {
        toneDetailUrl = in.readString();
        toneDownloadUrl = in.readString();
    }

    public FullTrackInfo() {
    }

    public String getToneDetailUrl() {
        return toneDetailUrl;
    }

    public String getToneDownloadUrl() {
        return toneDownloadUrl;
    }

    public void setToneDownloadUrl(String toneDownloadUrl) {
        this.toneDownloadUrl = toneDownloadUrl;
    }

    public void setToneDetailUrl(String toneDetailUrl) {
        this.toneDetailUrl = toneDetailUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep in step with the Parcel constructor's read order.
        dest.writeString(toneDetailUrl);
        dest.writeString(toneDownloadUrl);
    }
}
