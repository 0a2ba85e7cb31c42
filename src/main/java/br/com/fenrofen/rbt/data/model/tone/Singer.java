/*
 * Holds only the artist's name, so its parcel form is one string: writeToParcel writes it and the
 * Parcel constructor reads it back. Any field added must be written and read in the same order in
 * both places.
 */
package br.com.fenrofen.rbt.data.model.tone;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The artist of a tone.
 */
public class Singer implements Parcelable {

    public static final Creator<Singer> CREATOR = new Creator<Singer>() {
        @Override
        public Singer createFromParcel(Parcel in) {
            return new Singer(in);
        }

        @Override
        public Singer[] newArray(int size) {
            return new Singer[size];
        }
    };

    private String name;

    public Singer() {
    }

    protected Singer(Parcel in) {
        name = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds only a string and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }
}
