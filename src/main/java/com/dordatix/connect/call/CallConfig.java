package com.dordatix.connect.call;

/**
 * Connect configuration as the app sends it from Dart (setAppConfigConnectConfiguration /
 * setUserSelectedConnectConfiguration); read back with Gson by ServerConfigStore.
 * Intervals are counted in days, the outgoing play interval in calls.
 */
public class CallConfig {
    public boolean enabled;
    public String inAppOverlayImage;
    public String callEndOverlayImage;
    public int intervalDays;
    public int bannerRefreshIntervalDays;
    public int outgoingPlayInterval;
    public boolean callEndPermissionPromptEnabled;
    public int permissionPromptIntervalDays;
    public boolean endOfCallWidgetEnabled;

    public boolean isEnabled() {
        return enabled;
    }

    public String getInAppOverlayImage() {
        return inAppOverlayImage;
    }

    public String getCallEndOverlayImage() {
        return callEndOverlayImage;
    }

    // Days between two in-app (home page) overlay prompts.
    public int getIntervalDays() {
        return intervalDays;
    }

    public int getBannerRefreshIntervalDays() {
        return bannerRefreshIntervalDays;
    }

    public int getOutgoingPlayInterval() {
        return outgoingPlayInterval;
    }

    public boolean isCallEndPermissionPromptEnabled() {
        return callEndPermissionPromptEnabled;
    }

    // Days between two end-of-call overlay prompts.
    public int getPermissionPromptIntervalDays() {
        return permissionPromptIntervalDays;
    }

    public boolean isEndOfCallWidgetEnabled() {
        return endOfCallWidgetEnabled;
    }
}
