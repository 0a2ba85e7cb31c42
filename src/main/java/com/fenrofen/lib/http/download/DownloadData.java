/*
 * Describes one download and carries it between components as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the fields in the same order: id, file path, url, then headers.
 * The copy constructor gives the new object its own headers map.
 */
package com.fenrofen.lib.http.download;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * What to download (url + headers), where to (file path) and under which id. Travels in the
 * download broadcasts as a Parcelable.
 */
public class DownloadData implements Parcelable {

    private String downloadId;
    private String filePath;
    private String downloadUrl;
    private HashMap<String, String> headers;

    public DownloadData() {
    }

    /**
     * Copies the headers map, so adding headers to the copy leaves the original untouched; the
     * strings are immutable and can be shared.
     */
    public DownloadData(DownloadData data) {
        downloadId = data.downloadId;
        filePath = data.filePath;
        downloadUrl = data.downloadUrl;
        headers = data.headers == null ? null : new HashMap<>(data.headers);
    }

    /**
     * Reads in the exact order writeToParcel writes; changing one side without the other shifts
     * every value.
     */
    @SuppressWarnings("unchecked")
    protected DownloadData(Parcel in) {
        downloadId = in.readString();
        filePath = in.readString();
        downloadUrl = in.readString();
        // A null map written by writeSerializable comes back null.
        headers = (HashMap<String, String>) in.readSerializable();
    }

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * Returns the live map, not a copy.
     */
    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(downloadId);
        dest.writeString(filePath);
        dest.writeString(downloadUrl);
        dest.writeSerializable(headers);
    }

    /**
     * Required by Parcelable; Android uses it to rebuild the object from a Parcel.
     */
    public static final Creator<DownloadData> CREATOR = new Creator<DownloadData>() {
        @Override
        public DownloadData createFromParcel(Parcel in) {
            return new DownloadData(in);
        }

        @Override
        public DownloadData[] newArray(int size) {
            return new DownloadData[size];
        }
    };
}
