package com.dordatix.connect.call;

/**
 * One banner of the batch the app returns for executeBannerRequest (JSON, read with Gson). It is
 * stored as the JSON of its content_banner row, whose banner_id is the event id. A video is
 * downloaded (ConnectDownloadService) and then played from filePath.
 */
public class CallEvent {
    public String id;
    public String type;
    public String video;
    public String image;
    public String gif;
    public String url;
    public String contentId;
    public String contentName;
    public String filePath;

    public String getId() {
        return id;
    }

    public String getBannerId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getVideo() {
        return video;
    }

    public String getImage() {
        return image;
    }

    public String getGif() {
        return gif;
    }

    public String getUrl() {
        return url;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentName() {
        return contentName;
    }

    // Only videos are downloaded.
    public String getDownloadUrl() {
        return video;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    // The downloaded file when there is one, else the remote video, image or gif.
    public String getMediaPath() {
        if (filePath != null && filePath.length() > 0) {
            return filePath;
        }
        if (video != null) {
            return video;
        }
        return image != null ? image : gif;
    }
}
