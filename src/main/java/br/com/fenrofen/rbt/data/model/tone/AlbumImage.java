/*
 * Holds image urls for an album at five sizes and can be passed as a Parcelable. The Parcel
 * constructor reads the urls in the same order writeToParcel writes them. That order is HD, SMALL,
 * LARGE, MEDIUM, XSMALL, which is not the order the fields are declared in.
 */
package br.com.fenrofen.rbt.data.model.tone;

import android.os.Parcel;
import android.os.Parcelable;

public class AlbumImage implements Parcelable {

    public static final Creator<AlbumImage> CREATOR = new Creator<AlbumImage>() {
        @Override
        public AlbumImage createFromParcel(Parcel in) {
            return new AlbumImage(in);
        }

        @Override
        public AlbumImage[] newArray(int size) {
            return new AlbumImage[size];
        }
    };
    /**
     * Any of these may be null; consumers such as MixTones.getAlbumImage pick the first non-null
     * one from largest to smallest.
     */
    private String LARGE, HD, MEDIUM, SMALL, XSMALL;

    public AlbumImage() {
    }

    // Uses the same url for every image size.
    public AlbumImage(String url) {
        setHD(url);
        setLARGE(url);
        setMEDIUM(url);
        setSMALL(url);
        setXSMALL(url);
    }

    /**
     * Follows the write order, not the declaration order; reading LARGE second would assign the
     * SMALL url to it.
     */
    protected AlbumImage(Parcel in) {
        HD = in.readString();
        SMALL = in.readString();
        LARGE = in.readString();
        MEDIUM = in.readString();
        XSMALL = in.readString();
    }

    public String getHD() {
        return HD;
    }

    public void setHD(String HD) {
        this.HD = HD;
    }

    public String getSMALL() {
        return SMALL;
    }

    public void setSMALL(String SMALL) {
        this.SMALL = SMALL;
    }

    public String getLARGE() {
        return LARGE;
    }

    public void setLARGE(String LARGE) {
        this.LARGE = LARGE;
    }

    public String getMEDIUM() {
        return MEDIUM;
    }

    public void setMEDIUM(String MEDIUM) {
        this.MEDIUM = MEDIUM;
    }

    public String getXSMALL() {
        return XSMALL;
    }

    public void setXSMALL(String XSMALL) {
        this.XSMALL = XSMALL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this sequence must be mirrored in the Parcel constructor.
        dest.writeString(HD);
        dest.writeString(SMALL);
        dest.writeString(LARGE);
        dest.writeString(MEDIUM);
        dest.writeString(XSMALL);
    }
}
