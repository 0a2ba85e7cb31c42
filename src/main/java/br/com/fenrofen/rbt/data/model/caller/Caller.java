/*
 * Models a caller or contact that can travel through a Parcel, be copied from another Caller, and
 * be filtered by name. setMsisdn normalizes numbers to the configured msisdn length, and
 * getPhoneNumber falls back to the msisdn when no phone number was set. performFiltering matches
 * names case-insensitively.
 */
package br.com.fenrofen.rbt.data.model.caller;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import br.com.fenrofen.rbt.data.phone.RbtPhoneFactory;

import com.google.gson.annotations.SerializedName;
import com.fenrofen.lib.ui.views.listeners.PhoneMaskHandler;

import java.util.ArrayList;

public class Caller implements Parcelable {

    private String contactLocalId = null;

    private String name;

    private String msisdn;

    private String callerGroupId;

    private String phoneNumber;

    private String imageUri;

    private String rawContactId;

    private String callerType;

    /**
     * Eight strings are read in the same order writeToParcel writes them, so any new field must be
     * added at the same position on both sides.
     */
    protected Caller(Parcel parcel) {
        contactLocalId = parcel.readString();
        name = parcel.readString();
        msisdn = parcel.readString();
        callerGroupId = parcel.readString();
        phoneNumber = parcel.readString();
        imageUri = parcel.readString();
        rawContactId = parcel.readString();
        callerType = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(contactLocalId);
        parcel.writeString(name);
        parcel.writeString(msisdn);
        parcel.writeString(callerGroupId);
        parcel.writeString(phoneNumber);
        parcel.writeString(imageUri);
        parcel.writeString(rawContactId);
        parcel.writeString(callerType);
    }

    public static final Creator<Caller> CREATOR = new Creator<Caller>() {
        @Override
        public Caller createFromParcel(Parcel parcel) {
            return new Caller(parcel);
        }

        @Override
        public Caller[] newArray(int i) {
            return new Caller[i];
        }
    };

    public Caller() {
        super();
    }

    public String getContactLocalId() {
        return this.contactLocalId;
    }

    public void setContactLocalId(String contactLocalId) {
        this.contactLocalId = contactLocalId;
    }

    /**
     * Copies through the setters, so the msisdn is normalized again. If the source has no image
     * URI, this caller keeps its current one. A null source name arrives as "" because getName
     * never returns null. rawContactId is not copied.
     */
    public void copy(Context context, Caller caller) {
        this.setContactLocalId(caller.getContactLocalId());
        this.setName(caller.getName());
        this.setMsisdn(caller.getMsisdn());
        this.setCallerGroupId(caller.getCallerGroupId());
        this.setImageUri(caller.getImageUri());
        this.setPhoneNumber(caller.getPhoneNumber());
        this.setCallerType(caller.getCallerType());
    }

    public void setPhoneNumber (String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Returns "" for a null name and the trimmed name otherwise.
     */
    public String getName () {
        if (this.name == null) {
            return "";
        }

        return this.name.trim();
    }

    public void setName (String name) {
        this.name = name;
    }

    public String getMsisdn () {
        return this.msisdn;
    }

    /**
     * The number first passes through PhoneMaskHandler.getCleanNumbers, and only its last
     * msisdnSize characters are kept. For example, with msisdnSize 11, a cleaned "5511987654321"
     * (13 characters) becomes substring(2), giving "11987654321". Shorter or null values are
     * stored as they are.
     */
    public void setMsisdn (String phone) {
        phone = PhoneMaskHandler.getCleanNumbers(phone);
        int msisdnSize = RbtPhoneFactory.getMaskHandlerInstance().getMsisdnSize(phone);

        this.msisdn = (phone != null && phone.length() > msisdnSize) ? phone.substring(phone.length() - msisdnSize) : phone;
    }

    /**
     * On the first read with no phone number set, the current msisdn is stored as the phone
     * number. A later setMsisdn therefore does not change what this returns.
     */
    public String getPhoneNumber () {
        if (this.phoneNumber == null) {
            this.phoneNumber = this.msisdn;
        }

        return this.phoneNumber;
    }

    /**
     * The string form is what gets parcelled, so each call parses a new Uri from it.
     */
    public Uri getImageUri () {
        if (this.imageUri == null) {
            return null;
        }

        return Uri.parse(this.imageUri);
    }

    /**
     * A null argument is ignored, so an image URI that has been set cannot be cleared through this
     * method.
     */
    public void setImageUri(Uri imageUri) {
        if (imageUri == null) {
            return;
        }

        this.imageUri = imageUri.toString();
    }

    /**
     * Keeps input order and tests whether the lower-cased trimmed name contains the lower-cased
     * constraint. An empty constraint matches every caller. A null constraint throws before the
     * loop starts.
     */
    public static ArrayList<Caller> performFiltering(CharSequence constraint, ArrayList<Caller> callers) {
        String filterPattern = constraint.toString().toLowerCase();

        final int count = callers.size();

        final ArrayList<Caller> filteredList = new ArrayList<>(count);

        for (Caller caller : callers) {
            if (caller.getName() == null){
                continue;
            }

            if (caller.getName().toLowerCase().contains(filterPattern)) {
                filteredList.add(caller);
            }
        }

        return filteredList;
    }

    public String getCallerGroupId () {
        return this.callerGroupId;
    }

    public void setCallerGroupId (String callerGroupId) {
        this.callerGroupId = callerGroupId;
    }

    public String getRawContactId() {
        return rawContactId;
    }

    public void setRawContactId(String rawContactId) {
        this.rawContactId = rawContactId;
    }

    public String getCallerType() {
        return callerType;
    }

    public void setCallerType(String callerType) {
        this.callerType = callerType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gson maps these constants by their serialized names. The callerType field itself stores a
     * plain String.
     */
    public enum CallerType {
        @SerializedName("CONTESTONE")
        CONTESTONE,
        @SerializedName("RINGTONE")
        RINGTONE
    }
}
