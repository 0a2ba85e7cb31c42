/*
 * Holds the data for one auto-profile notification: an integer ID, channel ID and name, title,
 * message, banner image string, and the auto-profile state and status. Instances come either from
 * the all-argument constructor or from the nested Builder. Builder setters fill private fields,
 * and build() checks that title and message are present before calling that constructor. The bean
 * exposes only getters, so its own methods never change a field after construction.
 */
package com.dordatix.autoprofile.pojo;

import android.text.TextUtils;

import com.dordatix.autoprofile.exception.InsufficientDataException;
import com.dordatix.autoprofile.utils.AppConstants;

public class NotificationBean {
    private int notificationId;
    private String channelId;
    private String channelName;
    private String title;
    private String message;
    private String bannerImage;

    private AppConstants.AutoProfileState state;

    private AppConstants.AutoProfileStatus status;

    /**
     * Leaves every field at its default, zero for the ID and null for all strings and enums, and
     * skips the title and message check that Builder.build() applies.
     */
    public NotificationBean() {
    }

    public String getBannerImage() {
        return bannerImage;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getMessage() {
        return message;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public AppConstants.AutoProfileState getState() {
        return state;
    }

    public AppConstants.AutoProfileStatus getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Copies each argument straight into its field without validation; Builder.build() reaches it
     * only after rejecting an empty title or message.
     */
    public NotificationBean(int notificationId, String channelId, String channelName, String title, String message, String bannerImage, AppConstants.AutoProfileState state, AppConstants.AutoProfileStatus status) {
        this.notificationId = notificationId;
        this.channelId = channelId;
        this.channelName = channelName;
        this.title = title;
        this.message = message;
        this.bannerImage = bannerImage;
        this.state = state;
        this.status = status;
    }

    /**
     * Mutable builder: each setter overwrites one field and returns void, so calls cannot be
     * chained, and any field left unset reaches the bean as 0 or null.
     */
    public static class Builder {

        private int notificationId;
        private String channelId;
        private String channelName;
        private String title;
        private String message;
        private String bannerImage;

        private AppConstants.AutoProfileState state;

        private AppConstants.AutoProfileStatus status;

        /**
         * @return The built NotificationBean instance
         * @throws InsufficientDataException if either the title or message is empty
         */
        public NotificationBean build() throws InsufficientDataException {

            // TextUtils.isEmpty is true for both null and a zero-length string, so a title never
            // set fails here, while a title of a single space passes.
            if(TextUtils.isEmpty(title))
                throw new InsufficientDataException("Notification title is empty");

            // The message is checked only after the title, so when both are missing the exception
            // names the title.
            if(TextUtils.isEmpty(message))
                throw new InsufficientDataException("Notification message is empty");

            // Channel fields, banner image, state and status pass through unchecked and may be
            // null.
            return new NotificationBean(notificationId, channelId, channelName, title, message,bannerImage, state, status);
        }

        /**
         * @param bannerImage - Image resource string for banner image
         */
        public void setBannerImage(String bannerImage) {
            this.bannerImage = bannerImage;
        }

        /**
         * @param channelId - Channel ID for notification
         */
        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        /**
         * @param channelName - Channel name
         */
        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }

        /**
         * @param message - Message for notification
         */
        public void setMessage(String message) {
            this.message = message;
        }

        /**
         * @param notificationId - Integer value for notification
         */
        public void setNotificationId(int notificationId) {
            this.notificationId = notificationId;
        }

        /**
         * @param state - State for notification
         */
        public void setState(AppConstants.AutoProfileState state) {
            this.state = state;
        }

        /**
         * @param status - Status for notification
         */
        public void setStatus(AppConstants.AutoProfileStatus status) {
            this.status = status;
        }

        /**
         * @param title - Title for notification
         */
        public void setTitle(String title) {
            this.title = title;
        }
    }
}
