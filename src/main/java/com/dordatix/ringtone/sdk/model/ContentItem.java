/*
 * Holds one stored ringtone item as a Room entity. Each field without @Ignore becomes a column
 * named after the field unless @ColumnInfo gives another name. Every column has a plain getter and
 * setter. The short accessors getUrl, getName, setStatus, getFilePath and setFilePath read or
 * write the same fields as the long ones, so a value set through either name shows through both.
 * The four @Ignore fields live only in memory and come back null on any object Room builds from a
 * row.
 */
package com.dordatix.ringtone.sdk.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * A ringtone content item: one row of content_table (ContentDaoImpl maps the columns). The
 * download URL, name, status and file path the download and helper code use are the
 * downloadURL, contentName, downloadStatus and downloadedContentPath columns; clip id, preview
 * path, category and sub-category only feed the preview URL and are not stored.
 */
@Entity(tableName = "content_table")
public class ContentItem {
    /**
     * With autoGenerate, an insert with id 0 makes Room assign the next key. Rows read back carry
     * their key, so keep it set when updating or deleting.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String contentId;
    private String genreId;
    private String genreName;
    private String artworkPath;
    private String downloadedArtworkPath;
    private String downloadedContentPath;
    private String downloadURL;
    /**
     * Spelled contentTpe here and therefore in the column name as well; queries must use that
     * spelling.
     */
    private String contentTpe;
    private String mediaType;
    /**
     * Room stores a boolean as an integer column, 1 for true and 0 for false.
     */
    private boolean isDownloaded;
    private String contentName;
    private String artistName;
    private String albumName;
    private int startTime;
    private int endTime;
    /**
     * Also written by setStatus; read it back through getDownloadStatus.
     */
    private String downloadStatus;
    @ColumnInfo(name = "vrbt_streaming_url")
    private String vrbtStreamingUrl;
    @ColumnInfo(name = "ringtone_path")
    private String ringtonePath;
    @ColumnInfo(name = "made_referenceId")
    private String madeReferenceId;
    @ColumnInfo(name = "made_context")
    private String madeContext;
    /**
     * Not persisted, like the three fields after it: set it again after loading if the preview URL
     * needs it.
     */
    @Ignore
    private String clipId;
    @Ignore
    private String previewPath;
    @Ignore
    private String category;
    @Ignore
    private String subCategory;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getGenreId() {
        return genreId;
    }

    public void setGenreId(String genreId) {
        this.genreId = genreId;
    }

    public String getGenreName() {
        return genreName;
    }

    public void setGenreName(String genreName) {
        this.genreName = genreName;
    }

    public String getArtworkPath() {
        return artworkPath;
    }

    public void setArtworkPath(String artworkPath) {
        this.artworkPath = artworkPath;
    }

    public String getDownloadedArtworkPath() {
        return downloadedArtworkPath;
    }

    public void setDownloadedArtworkPath(String downloadedArtworkPath) {
        this.downloadedArtworkPath = downloadedArtworkPath;
    }

    public String getDownloadedContentPath() {
        return downloadedContentPath;
    }

    public void setDownloadedContentPath(String downloadedContentPath) {
        this.downloadedContentPath = downloadedContentPath;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public String getContentTpe() {
        return contentTpe;
    }

    public void setContentTpe(String contentTpe) {
        this.contentTpe = contentTpe;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public String getContentName() {
        return contentName;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public String getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(String downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getVrbtStreamingUrl() {
        return vrbtStreamingUrl;
    }

    public void setVrbtStreamingUrl(String vrbtStreamingUrl) {
        this.vrbtStreamingUrl = vrbtStreamingUrl;
    }

    public String getRingtonePath() {
        return ringtonePath;
    }

    public void setRingtonePath(String ringtonePath) {
        this.ringtonePath = ringtonePath;
    }

    public String getMadeReferenceId() {
        return madeReferenceId;
    }

    public void setMadeReferenceId(String madeReferenceId) {
        this.madeReferenceId = madeReferenceId;
    }

    public String getMadeContext() {
        return madeContext;
    }

    public void setMadeContext(String madeContext) {
        this.madeContext = madeContext;
    }

    /**
     * Alias of getDownloadURL over the same field.
     */
    public String getUrl() {
        return downloadURL;
    }

    /**
     * Alias of getContentName.
     */
    public String getName() {
        return contentName;
    }

    /**
     * Writes downloadStatus, the same field setDownloadStatus writes.
     */
    public void setStatus(String status) {
        this.downloadStatus = status;
    }

    /**
     * getFilePath and setFilePath share downloadedContentPath with getDownloadedContentPath and
     * setDownloadedContentPath.
     */
    public String getFilePath() {
        return downloadedContentPath;
    }

    public void setFilePath(String filePath) {
        this.downloadedContentPath = filePath;
    }

    public String getClipId() {
        return clipId;
    }

    public void setClipId(String clipId) {
        this.clipId = clipId;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }
}
