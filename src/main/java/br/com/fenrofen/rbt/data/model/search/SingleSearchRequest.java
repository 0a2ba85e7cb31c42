/*
 * Holds a free-text search term and an optional record range, and can be passed as a Parcelable.
 * Read and write handle term, start and end in the same order. Each bound's presence is encoded as
 * a byte, so null and zero stay distinct after a round trip.
 */
package br.com.fenrofen.rbt.data.model.search;

import android.os.Parcel;
import android.os.Parcelable;

public class SingleSearchRequest implements Parcelable {

    public static final Creator<SingleSearchRequest> CREATOR = new Creator<SingleSearchRequest>() {
        @Override
        public SingleSearchRequest createFromParcel(Parcel in) {
            return new SingleSearchRequest(in);
        }

        @Override
        public SingleSearchRequest[] newArray(int size) {
            return new SingleSearchRequest[size];
        }
    };
    private static final long serialVersionUID = -3051879878008712921L;
    private String term;
    /**
     * Boxed bounds; null is kept separate from 0, which the parcel encoding preserves.
     */
    private Integer startRecordNum, endRecordNum;

    public SingleSearchRequest() {
    }

    protected SingleSearchRequest(Parcel in) {
        // writeString and readString handle a null term themselves, so unlike the bounds the term
        // needs no presence byte.
        term = in.readString();
        if (in.readByte() == 0) {
            startRecordNum = null;
        } else {
            startRecordNum = in.readInt();
        }
        // Same flag scheme as the start bound: a 0 byte yields null and a 1 byte is followed by
        // the int, for example 1, 50 for an end of 50.
        if (in.readByte() == 0) {
            endRecordNum = null;
        } else {
            endRecordNum = in.readInt();
        }
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public Integer getStartRecordNum() {
        return startRecordNum;
    }

    public void setStartRecordNum(Integer startRecordNum) {
        this.startRecordNum = startRecordNum;
    }

    public Integer getEndRecordNum() {
        return endRecordNum;
    }

    public void setEndRecordNum(Integer endRecordNum) {
        this.endRecordNum = endRecordNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay first, matching the read in the Parcel constructor.
        dest.writeString(term);
        if (startRecordNum == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(startRecordNum);
        }
        if (endRecordNum == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(endRecordNum);
        }
    }
}
