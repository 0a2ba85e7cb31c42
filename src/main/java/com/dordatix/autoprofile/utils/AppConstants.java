/*
 * Holds the constants and enums that the notification and connector code share. The notification
 * channel, the per-state notification IDs and the default banner values feed NotificationHelper.
 * The action and extra keys name the Intent contents that launch the host's main activity. The
 * AutoProfileState and AutoProfileStatus enums are the inputs that both helpers switch on by name.
 */
package com.dordatix.autoprofile.utils;

public class AppConstants {
    public static final String DRAWABLE                    = "drawable";
    /**
     * Used as the channel ID of every notification built here, so all auto-profile notifications
     * share one channel.
     */
    public static final String CHANNEL_ID                  = "10039";
    public static final String CHANNEL_NAME                = "Auto Profile";

    /**
     * Each ID serves as both the notification ID and the PendingIntent request code, so a state's
     * notification only replaces or cancels its own earlier one.
     */
    public static final int BATTERY_NOTIFICATION_ID        = 786677;
    public static final int MEETING_NOTIFICATION_ID        = 786679;
    public static final int ROAMING_NOTIFICATION_ID        = 786678;
    public static final int SILENT_NOTIFICATION_ID         = 786676;

    /**
     * These defaults are replaced only when the tune repository holds a "primary_image" entry for
     * the tag.
     */
    public static final String DEFAULT_MEETING_BANNER_IMG  = "https://content.example/streaming/v3/image?target=content_url%2F55.jpg&item_type=content&width=100&store_id=168";
    public static final String DEFAULT_ROAMING_BANNER_IMG  = "https://content.example/streaming/v3/image?target=content_url%2F58.jpg&item_type=content&width=100&store_id=168";
    public static final String DEFAULT_LOW_BATTERY_BANNER_IMG = "https://content.example/streaming/v3/image?target=content_url%2F50.jpg&item_type=content&width=100&store_id=168";
    public static final String DEFAULT_SILENT_BANNER_IMG   = "https://content.example/streaming/v3/image?target=content_url%2F12995438.jpg&item_type=content&width=100&store_id=168";

    public static final String PLATFORM_DATA_APP_DEFAULT_ICON = "default_icon";
    public static final String PLATFORM_DATA_DETECTION_REQ_CALL = "call_detection";
    public static final String PLATFORM_DATA_DETECTION_REQ_PROFILE = "profile_detection";

    /**
     * Set as the action of the Intent that tapping a notification opens, with the three extras
     * below that carry its ID, state and status.
     */
    public static final String ACTION_CLICK_NOTIFICATION   = "action_click_notification";
    public static final String EXTRA_NOTIFICATION_ID       = "extra:notification_id";
    public static final String EXTRA_NOTIFICATION_STATE    = "extra:notification_state";
    public static final String EXTRA_NOTIFICATION_STATUS    = "extra:notification_status";
    public static final String EXTRA_NOTIFICATION_PAYLOAD    = "extra:notification_payload";

    public static final String INVALID_ICON_ERROR_CODE    = "invalid_icon";
    public static final String INVALID_DRAWABLE_RESOURCE_ERROR_MESSAGE    = "Invalid drawable resource";

    /**
     * Callers switch on name(), so the constant names must match the switch case strings; UNKNOWN
     * matches no case in either helper.
     */
    public enum AutoProfileState {SILENT, LOW_BATTERY, ROAMING, MEETING, UNKNOWN}
    public enum AutoProfileStatus {ON, OFF, UNKNOWN}

    /**
     * Action and bundle keys for the activity that processEOCN starts after a qualifying call.
     */
    public static final String ACTION_EOCN_DETECTED                = "action_eocn_detected";
    public static final String EXTRA_EOCN_CALLED_MSISDN            = "called_msisdn";
    public static final String EXTRA_EOCN_CALLED_MSISDN_KEY            = "called_msisdn_key";
    public static final String EXTRA_EOCN_CALLER_MSISDN            = "caller_msisdn";
    public static final String EXTRA_EOCN_CALLER_MSISDN_KEY            = "caller_msisdn_key";
    public static final String EXTRA_EOCN_CALL_TYPE                = "call_type";
    public static final String EXTRA_EOCN_CONTACT_NAME             = "contact_name";
}
