package br.com.fenrofen.rbt.data.model.catalog;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One catalog (category) of the catalog list. The colour is a "#RRGGBB" string; selected is the
 * user's choice in the categories screen and is not sent by the server.
 */
public class Catalog implements Parcelable {

    public static final Creator<Catalog> CREATOR = new Creator<Catalog>() {
        @Override
        public Catalog createFromParcel(Parcel in) {
            return new Catalog(in);
        }

        @Override
        public Catalog[] newArray(int size) {
            return new Catalog[size];
        }
    };

    private String id;
    private String name;
    private String color;
    private boolean selected;

    public Catalog() {
    }

    /**
     * Read order must match writeToParcel: id, name, color, selected.
     */
    protected Catalog(Parcel in) {
        id = in.readString();
        name = in.readString();
        color = in.readString();
        selected = in.readByte() != 0;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(color);
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
