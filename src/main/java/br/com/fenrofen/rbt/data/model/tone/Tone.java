/*
 * Holds the catalogue data of one tone: ids, title, singer, preview and true-tone paths,
 * full-track info, album and credit fields, and album artwork. A tone is built empty and filled
 * through setters, duplicated with the copy constructor, or passed between Android components as a
 * Parcelable. The Parcel constructor reads fields in the exact order writeToParcel writes them.
 * The image getters return null for any URL containing the marker _SEM FOTO, and the two artwork
 * getters each pick one AlbumImage size by a fixed priority.
 */
package br.com.fenrofen.rbt.data.model.tone;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Tone implements Parcelable {

    /**
     * Copies field references one by one, so the copy shares the same pathTrueTone list, Singer,
     * FullTrackInfo and AlbumImage objects with the source, and a change to one of them shows
     * through both tones. The source must be non-null.
     */
    public Tone(Tone tone) {
        this.id = tone.getId();
        this.name = tone.getName();
        this.previewUrl = tone.getPreviewUrl();
        this.albumImageUrl = tone.getAlbumImageUrl();
        this.idPhonogram = tone.getIdPhonogram();
        this.pathTrueTone = tone.getPathTrueTone();
        this.singer = tone.getSinger();
        this.setFullTrackInfo(tone.getFullTrackInfo());
        this.albumName = tone.getAlbumName();
        this.authorName = tone.getAuthorName();
        this.publisher = tone.getPublisher();
        this.recordLabel = tone.getRecordLabel();
        this.albumImages = tone.getAlbumImages();

    }

    public Tone() {
    }

    private String id;
    private String name;
    private Singer singer;
    private String albumImageUrl;
    private String idPhonogram;
    private ArrayList<String> pathTrueTone;
    private String previewUrl;
    private FullTrackInfo fullTrackInfo;
    private String albumName;
    private String authorName;
    private String publisher;
    private String recordLabel;
    private AlbumImage albumImages;

    public void setSinger(Singer singer) {
        this.singer = singer;
    }

    /**
     * Replaces any existing Singer with a new one that carries only the given name, so any other
     * data on the previous Singer is dropped.
     */
    public void setArtistName(final String artistName) {
        Singer singer = new Singer();
        singer.setName(artistName);
        this.singer = singer;
    }

    public Singer getSinger() {
        return singer;
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }
    public void setPreviewUrl(final String previewUrl) {
        this.previewUrl = previewUrl;
    }
    public void setAlbumImage(final String albumUrl) {
        this.albumImages = new AlbumImage(albumUrl);
    }

    public void setAlbumImageUrl(final String albumImageUrl) {
        this.albumImageUrl = albumImageUrl;
    }
    public void setIdPhonogram(final String idPhonogram) {
        this.idPhonogram = idPhonogram;
    }
    public void setPathTrueTone(final ArrayList<String> pathTrueTone) {
        this.pathTrueTone = pathTrueTone;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Returns null when no singer is set instead of throwing, so callers can read the name without
     * checking the Singer first.
     */
    public String getArtistName() {
        if (this.singer == null) {
            return null;
        } else {
            return this.singer.getName();
        }
    }

    /**
     * A URL containing _SEM FOTO counts the same as no URL: "img/_SEM FOTO.jpg" gives null, while
     * "img/123.jpg" is returned unchanged.
     */
    public String getAlbumImageUrl() {
        if(albumImageUrl == null){
            return null;
        }
        return albumImageUrl.contains("_SEM FOTO") ? null : albumImageUrl;
    }

    public String getIdPhonogram() {
        return idPhonogram;
    }

    public ArrayList<String> getPathTrueTone() {
        return pathTrueTone;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public FullTrackInfo getFullTrackInfo() {
        return fullTrackInfo;
    }

    public void setFullTrackInfo(final FullTrackInfo fullTrackInfo) {
        this.fullTrackInfo = fullTrackInfo;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(final String albumName) {
        this.albumName = albumName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(final String authorName) {
        this.authorName = authorName;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(final String publisher) {
        this.publisher = publisher;
    }

    public String getRecordLabel() {
        return recordLabel;
    }

    public void setRecordLabel(final String recordLabel) {
        this.recordLabel = recordLabel;
    }

    public AlbumImage getAlbumImages() {
        return albumImages;
    }

    public void setAlbumImages(final AlbumImage albumImages) {
        this.albumImages = albumImages;
    }

    /**
     * Picks the first non-null size in the order LARGE, HD, MEDIUM, SMALL, XSMALL. Only that first
     * size is checked for the _SEM FOTO marker, and if it has the marker the result is null with
     * no fallback. So LARGE "a_SEM FOTO" with HD "b.jpg" yields null.
     */
    public String getAlbumImage() {
        if(albumImages == null){
            return null;
        }
        if (albumImages.getLARGE() != null) {
            return albumImages.getLARGE().contains("_SEM FOTO") ? null : albumImages.getLARGE();
        } else if (albumImages.getHD() != null) {
            return albumImages.getHD().contains("_SEM FOTO") ? null : albumImages.getHD();
        } else if (albumImages.getMEDIUM() != null) {
            return albumImages.getMEDIUM().contains("_SEM FOTO") ? null : albumImages.getMEDIUM();
        } else if (albumImages.getSMALL() != null) {
            return albumImages.getSMALL().contains("_SEM FOTO") ? null : albumImages.getSMALL();
        } else if (albumImages.getXSMALL() != null) {
            return albumImages.getXSMALL().contains("_SEM FOTO") ? null : albumImages.getXSMALL();
        } else {
            return null;
        }
    }

    /**
     * Uses the same selection as getAlbumImage but tries HD before LARGE. With both sizes set,
     * this returns HD while getAlbumImage returns LARGE.
     */
    public String getHighlightUrl() {
        if (albumImages == null) {
            return null;
        }
        if (albumImages.getHD() != null) {
            return albumImages.getHD().contains("_SEM FOTO") ? null : this.albumImages.getHD();
        } else if (albumImages.getLARGE() != null) {
            return albumImages.getLARGE().contains("_SEM FOTO") ? null : this.albumImages.getLARGE();
        } else if (albumImages.getMEDIUM() != null) {
            return albumImages.getMEDIUM().contains("_SEM FOTO") ? null : this.albumImages.getMEDIUM();
        } else if (albumImages.getSMALL() != null) {
            return albumImages.getSMALL().contains("_SEM FOTO") ? null : this.albumImages.getSMALL();
        } else if (albumImages.getXSMALL() != null) {
            return albumImages.getXSMALL().contains("_SEM FOTO") ? null : this.albumImages.getXSMALL();
        } else {
            return null;
        }
    }

    /**
     * A Parcel carries values by position, not by name. Adding, removing or reordering a field
     * here without the same change in writeToParcel shifts every later value. Nested objects
     * written as null are read back as null.
     */
    protected Tone(Parcel in) {
        id = in.readString();
        name = in.readString();
        previewUrl = in.readString();
        albumImageUrl = in.readString();
        idPhonogram = in.readString();
        pathTrueTone = in.createStringArrayList();
        // Each nested Parcelable is read with its own class's loader so readParcelable can find
        // that class's CREATOR.
        fullTrackInfo = in.readParcelable(FullTrackInfo.class.getClassLoader());
        singer = in.readParcelable(Singer.class.getClassLoader());
        albumName = in.readString();
        authorName = in.readString();
        publisher = in.readString();
        recordLabel = in.readString();
        albumImages = in.readParcelable(AlbumImage.class.getClassLoader());
    }

    /**
     * Android uses this to rebuild tones, and arrays of tones, from a Parcel.
     */
    public static final Creator<Tone> CREATOR = new Creator<Tone>() {
        @Override
        public Tone createFromParcel(Parcel in) {
            return new Tone(in);
        }

        @Override
        public Tone[] newArray(int size) {
            return new Tone[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(previewUrl);
        dest.writeString(albumImageUrl);
        dest.writeString(idPhonogram);
        // writeStringList accepts a null list, and createStringArrayList then returns null, so a
        // null pathTrueTone stays null across the round trip.
        dest.writeStringList(pathTrueTone);
        dest.writeParcelable(fullTrackInfo, flags);
        dest.writeParcelable(singer, flags);
        dest.writeString(albumName);
        dest.writeString(authorName);
        dest.writeString(publisher);
        dest.writeString(recordLabel);
        dest.writeParcelable(albumImages, flags);
    }
}
