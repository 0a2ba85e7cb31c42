/*
 * Holds a singer and an optional record range for a singer search, and travels between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel must handle the fields in
 * the same order: singer, then start, then end. Each nullable bound is preceded by a presence
 * byte, so null survives a round trip.
 */
package br.com.fenrofen.rbt.data.model.search;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.fenrofen.rbt.data.model.tone.Singer;

public class SearchSingerRequest implements Parcelable {

    public static final Creator<SearchSingerRequest> CREATOR = new Creator<SearchSingerRequest>() {
        @Override
        public SearchSingerRequest createFromParcel(Parcel in) {
            return new SearchSingerRequest(in);
        }

        @Override
        public SearchSingerRequest[] newArray(int size) {
            return new SearchSingerRequest[size];
        }
    };
    private Singer singer;
    /**
     * Boxed so that null can mean no bound was given, which a plain int could not express.
     */
    private Integer startRecordNum, endRecordNum;

    public SearchSingerRequest() {
    }

    protected SearchSingerRequest(Parcel in) {
        singer = in.readParcelable(Singer.class.getClassLoader());
        // A 0 byte means the writer had a null start; any other byte means an int follows, so a
        // start of 20 is read as byte 1 and then 20.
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

    public Singer getSinger() {
        return singer;
    }

    public void setSinger(Singer singer) {
        this.singer = singer;
    }

    public Integer getStartRecordNum() {
        return startRecordNum;
    }

    public Integer getEndRecordNum() {
        return endRecordNum;
    }

    public void setEndRecordNum(Integer endRecordNum) {
        this.endRecordNum = endRecordNum;
    }

    public void setStartRecordNum(Integer startRecordNum) {
        this.startRecordNum = startRecordNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(singer, flags);
        // Each bound writes its presence byte first and its int only when present, which is
        // exactly what the Parcel constructor expects to read back.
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
