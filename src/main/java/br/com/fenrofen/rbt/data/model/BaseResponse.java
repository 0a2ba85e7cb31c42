/*
 * Parcelable base for server response models, holding three optional error strings: a general
 * error plus a provider code and message. The Parcel constructor and writeToParcel must keep the
 * same field order. Subclasses in these files inherit the fields and getters.
 */
package br.com.fenrofen.rbt.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseResponse implements Parcelable {

    protected String error;

    protected String providerErrorCode;

    protected String providerErrorMessage;

    /**
     * Android uses this CREATOR to rebuild instances, and arrays of them, from a Parcel through
     * the protected constructor.
     */
    public static final Creator<BaseResponse> CREATOR = new Creator<BaseResponse>() {
        @Override
        public BaseResponse createFromParcel(Parcel parcel) {
            return new BaseResponse(parcel);
        }

        @Override
        public BaseResponse[] newArray(int i) {
            return new BaseResponse[i];
        }
    };

    /**
     * Reads the strings in exactly the order writeToParcel writes them. Reordering either side
     * silently swaps the values after unparcelling.
     */
    protected BaseResponse(Parcel parcel) {
        this.error = parcel.readString();
        this.providerErrorCode = parcel.readString();
        this.providerErrorMessage = parcel.readString();
    }

    public BaseResponse() {
        super();
    }

    public String getError() {
        return error;
    }

    public String getProviderErrorCode() {
        return providerErrorCode;
    }

    public String getProviderErrorMessage() {
        return providerErrorMessage;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.error);
        parcel.writeString(this.providerErrorCode);
        parcel.writeString(this.providerErrorMessage);
    }
}
