/*
 * Holds a set of tones assigned to a target: a single caller, a caller group, or every caller when
 * its type is DEFAULT. It can be passed as a Parcelable and copied. writeToParcel and the Parcel
 * constructor use one fixed field sequence. The caller group is flattened into its id, name and
 * callers behind a presence int. removeTone changes the tone list in place. The copy constructor
 * gives the copy its own list so that edits to it leave the source's list unchanged.
 */
package br.com.fenrofen.rbt.data.model.tone;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.fenrofen.rbt.data.model.BaseResponse;
import br.com.fenrofen.rbt.data.model.caller.Caller;
import br.com.fenrofen.rbt.data.model.caller.CallerGroup;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RingtoneBox extends BaseResponse implements Parcelable {

    public static final Creator<RingtoneBox> CREATOR = new Creator<RingtoneBox>() {
        @Override
        public RingtoneBox createFromParcel(Parcel in) {
            return new RingtoneBox(in);
        }

        @Override
        public RingtoneBox[] newArray(int size) {
            return new RingtoneBox[size];
        }
    };
    private String id, name, description, albumImageUrl, msisdn;
    private ArrayList<Tone> tones;
    private Caller caller;
    private CallerGroup callerGroup;

    /**
     * Serialized as the enum name string in a parcel; null is kept as a null string.
     */
    private RingtoneBoxType ringtoneBoxType;

    /**
     * Read order must mirror writeToParcel: tones, id, msisdn, name, description, albumImageUrl,
     * caller, box type, caller group (id, name, callers) when present.
     */
    protected RingtoneBox(Parcel in) {
        tones = in.createTypedArrayList(Tone.CREATOR);
        id = in.readString();
        msisdn = in.readString();
        name = in.readString();
        description = in.readString();
        albumImageUrl = in.readString();
        caller = in.readParcelable(Caller.class.getClassLoader());
        String type = in.readString();
        // A null string restores a null type. A non-null string must match an enum constant
        // exactly, or valueOf throws IllegalArgumentException.
        ringtoneBoxType = type == null ? null : RingtoneBoxType.valueOf(type);
        // The writer puts 1 before group data and 0 when there is no group; with 0, nothing more
        // is read and callerGroup stays null.
        if (in.readInt() == 1) {
            callerGroup = new CallerGroup();
            callerGroup.setId(in.readString());
            callerGroup.setName(in.readString());
            callerGroup.setCallers(in.createTypedArrayList(Caller.CREATOR));
        }
    }

    public RingtoneBox() {
    }

    /**
     * Only the tone list is copied into a new ArrayList. The caller, caller group and individual
     * Tone objects are shared with the source, so changing one of them is visible through both
     * boxes.
     */
    public RingtoneBox(RingtoneBox ringtoneBox) {
        this.callerGroup = ringtoneBox.getCallerGroup();
        this.tones = new ArrayList<>(ringtoneBox.getTones());
        this.id = ringtoneBox.getId();
        this.msisdn = ringtoneBox.getMsisdn();
        this.name = ringtoneBox.getName();
        this.ringtoneBoxType = ringtoneBox.getRingtoneBoxType();
        this.caller = ringtoneBox.getCaller();
        this.description = ringtoneBox.getDescription();
        this.albumImageUrl = ringtoneBox.getAlbumImageUrl();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Begins the sequence that the Parcel constructor reads back in the same order.
        dest.writeTypedList(tones);
        dest.writeString(id);
        dest.writeString(msisdn);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(albumImageUrl);
        dest.writeParcelable(caller, flags);
        // Writes the enum's name so that valueOf can rebuild it on read.
        dest.writeString(ringtoneBoxType == null ? null : ringtoneBoxType.name());
        // Presence marker for the group, since CallerGroup is written field by field rather than
        // as a Parcelable.
        dest.writeInt(callerGroup == null ? 0 : 1);
        if (callerGroup != null) {
            dest.writeString(callerGroup.getId());
            dest.writeString(callerGroup.getName());
            dest.writeTypedList(callerGroup.getCallers());
        }
    }

    /**
     * Removes every tone whose id equals the given tone's id, not only the first. Stepping i back
     * after a removal re-checks the element that moved into slot i. For example, ids [a, b, b, c]
     * with b removed become [a, c], where skipping the i-- would leave [a, b, c].
     */
    public void removeTone(Tone tone) {
        if (tone == null) {
            return;
        }

        for (int i = 0; i < tones.size(); i++) {
            if (tones.get(i).getId().compareTo(tone.getId()) == 0) {
                tones.remove(i);
                i--;
            }
        }
    }

    public RingtoneBoxType getRingtoneBoxType() {
        return ringtoneBoxType;
    }

    /**
     * Converts a name with Enum.valueOf, which throws IllegalArgumentException for an unknown name
     * and NullPointerException for null.
     */
    public void setRingtoneBoxType(String ringtoneBoxType) {
        this.ringtoneBoxType = RingtoneBox.RingtoneBoxType.valueOf(ringtoneBoxType);
    }

    public void setRingtoneBoxType(RingtoneBoxType ringtoneBoxType) {
        this.ringtoneBoxType = ringtoneBoxType;
    }

    /**
     * Returns the caller's msisdn, or null when the box is not tied to a single caller.
     */
    public String getCallerId() {
        if (caller == null) {
            return null;
        } else {
            return caller.getMsisdn();
        }
    }

    public String getName() {
        return name;
    }

    public ArrayList<Tone> getTones() {
        return tones;
    }

    public void setTones(ArrayList<Tone> tones) {
        this.tones = tones;
    }

    /**
     * True only for DEFAULT; a null type counts as not default.
     */
    public boolean isDefault() {
        return (ringtoneBoxType == RingtoneBoxType.DEFAULT);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Marks the box as applying to all callers by setting the DEFAULT type. Caller and caller
     * group are left as they were.
     */
    public void setAllCallers() {
        this.ringtoneBoxType = RingtoneBoxType.DEFAULT;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public CallerGroup getCallerGroup() {
        return callerGroup;
    }

    public void setCallerGroup(CallerGroup callerGroup) {
        this.callerGroup = callerGroup;
    }

    public Caller getCaller() {
        return caller;
    }

    public void setCaller(Caller caller) {
        this.caller = caller;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAlbumImageUrl() {
        return albumImageUrl;
    }

    public void setAlbumImageUrl(String albumImageUrl) {
        this.albumImageUrl = albumImageUrl;
    }

    /**
     * The SerializedName values match the constant names, so Gson maps each JSON string to the
     * constant of the same name.
     */
    public enum RingtoneBoxType {
        @SerializedName("DEFAULT")
        DEFAULT,
        @SerializedName("PERSONAL")
        PERSONAL,
        @SerializedName("GROUP")
        GROUP
    }
}
