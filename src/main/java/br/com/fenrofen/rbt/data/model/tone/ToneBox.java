/*
 * Represents one tone box of a user: an ordered list of tones plus the owner msisdn, name,
 * description and artwork URL. It also holds the caller or caller group it applies to, and a type
 * marking it as the default, a personal or a group box. It travels as a Parcelable and is copied
 * by a constructor that duplicates the tone list but not the tones. Only some fields are parceled:
 * toneBoxType and callerGroup are not written, so a box read back from a Parcel has both null and
 * isDefault returns false.
 */
package br.com.fenrofen.rbt.data.model.tone;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.fenrofen.rbt.data.model.BaseResponse;
import br.com.fenrofen.rbt.data.model.caller.Caller;
import br.com.fenrofen.rbt.data.model.caller.CallerGroup;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ToneBox extends BaseResponse implements Parcelable {

    private ArrayList<Tone> tones;
    private String id;
    private String msisdn;
    private String name;
    private UserToneBoxType toneBoxType;
    private Caller caller;
    private CallerGroup callerGroup;
    private String description;
    private String albumImageUrl;

    protected ToneBox(Parcel in) {
        // Field order must match writeToParcel exactly, since values are read by position only.
        tones = in.createTypedArrayList(Tone.CREATOR);
        id = in.readString();
        msisdn = in.readString();
        name = in.readString();
        description = in.readString();
        albumImageUrl = in.readString();
        caller = in.readParcelable(Caller.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(tones);
        dest.writeString(id);
        dest.writeString(msisdn);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(albumImageUrl);
        dest.writeParcelable(caller, flags);
    }

    public static final Creator<ToneBox> CREATOR = new Creator<ToneBox>() {
        @Override
        public ToneBox createFromParcel(Parcel in) {
            return new ToneBox(in);
        }

        @Override
        public ToneBox[] newArray(int size) {
            return new ToneBox[size];
        }
    };

    public ToneBox() {
    }

    public ToneBox(ToneBox toneBox) {
        this.callerGroup = toneBox.getCallerGroup();
        // A new list means adding or removing tones on the copy leaves the source list as it was,
        // but the Tone objects inside are shared. Throws NullPointerException if the source's
        // tones is null.
        this.tones = new ArrayList<>(toneBox.getTones());
        this.id = toneBox.getId();
        this.msisdn = toneBox.getMsisdn();
        this.name = toneBox.getName();
        this.toneBoxType = toneBox.getToneBoxType();
        this.caller = toneBox.getCaller();
        this.description = toneBox.getDescription();
        this.albumImageUrl = toneBox.getAlbumImageUrl();

    }

    public enum UserToneBoxType {
        /**
         * Gson maps these exact JSON strings onto the constants.
         */
        @SerializedName("DEFAULT")
        DEFAULT,
        @SerializedName("PERSONAL")
        PERSONAL,
        @SerializedName("GROUP")
        GROUP
    }

    public UserToneBoxType getToneBoxType() {
        return toneBoxType;
    }

    public void setToneBoxType(final String toneBoxTypeName) {
        // Enum.valueOf is case-sensitive: "GROUP" works, "group" throws IllegalArgumentException,
        // and null throws NullPointerException.
        toneBoxType = UserToneBoxType.valueOf(toneBoxTypeName);
    }

    public void setToneBoxType(final UserToneBoxType userToneBoxType) {
        this.toneBoxType = userToneBoxType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Removes every tone whose id equals the given tone's id, not just the first. The loop runs
     * from the end so a removal never shifts an index still to be visited. For ids [a, b, a] and
     * tone a, index 2 and then index 0 are removed, leaving [b]. A null tone is ignored, but
     * tones, the given tone's id and every stored id must be non-null.
     */
    public void removeTone(final Tone tone) {
        if (tone == null) {
            return;
        }
        for (int i = tones.size() - 1; i >= 0; i--) {
            if (tones.get(i).getId().compareTo(tone.getId()) == 0) {
                tones.remove(i);
            }
        }
    }

    /**
     * Returns null when no caller is set rather than throwing.
     */
    public String getCallerId() {
        return caller == null ? null : this.caller.getMsisdn();
    }

    public ArrayList<Tone> getTones() {
        return tones;
    }

    public void setTones(final ArrayList<Tone> tones) {
        this.tones = tones;
    }

    public boolean isDefault() {
        return toneBoxType == UserToneBoxType.DEFAULT;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * Setting DEFAULT is what makes isDefault return true.
     */
    public void setAllCallers() {
        toneBoxType = UserToneBoxType.DEFAULT;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(final String msisdn) {
        this.msisdn = msisdn;
    }

    public CallerGroup getCallerGroup() {
        return callerGroup;
    }

    public void setCallerGroup(final CallerGroup callerGroup) {
        this.callerGroup = callerGroup;
    }

    public Caller getCaller() {
        return caller;
    }

    public void setCaller(final Caller caller) {
        this.caller = caller;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getAlbumImageUrl() {
        if(albumImageUrl == null){
            return null;
        }
        return albumImageUrl.contains("_SEM FOTO") ? null : albumImageUrl;
    }

    public void setAlbumImageUrl(final String albumImageUrl) {
        this.albumImageUrl = albumImageUrl;
    }
}
