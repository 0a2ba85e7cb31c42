/*
 * Holds a tone and an optional record range for a tone search, and can be passed as a Parcelable.
 * The Parcel constructor reads in the order writeToParcel writes: tone, start flag and value, end
 * flag and value. Swapping any step would shift every later read and corrupt the rebuilt request.
 */
package br.com.fenrofen.rbt.data.model.search;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.fenrofen.rbt.data.model.tone.Tone;

public class SearchToneRequest implements Parcelable {

    public static final Creator<SearchToneRequest> CREATOR = new Creator<SearchToneRequest>() {
        @Override
        public SearchToneRequest createFromParcel(Parcel in) {
            return new SearchToneRequest(in);
        }

        @Override
        public SearchToneRequest[] newArray(int size) {
            return new SearchToneRequest[size];
        }
    };
    private Tone tone;
    /**
     * Nullable bounds; null means the range end is left open rather than zero.
     */
    private Integer startRecordNum, endRecordNum;

    public SearchToneRequest() {
    }

    protected SearchToneRequest(Parcel in) {
        tone = in.readParcelable(Tone.class.getClassLoader());
        // The flag byte decides whether an int follows; reading an int when the flag is 0 would
        // consume bytes that belong to the end bound.
        if (in.readByte() == 0) {
            startRecordNum = null;
        } else {
            startRecordNum = in.readInt();
        }
        if (in.readByte() == 0) {
            endRecordNum = null;
        } else {
            endRecordNum = in.readInt();
        }
    }

    public Tone getTone() {
        return tone;
    }

    public void setTone(Tone tone) {
        this.tone = tone;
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
        dest.writeParcelable(tone, flags);
        // Null bounds write only a 0 byte, while set bounds write a 1 byte followed by the value,
        // so an end of 40 becomes 1, 40.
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
