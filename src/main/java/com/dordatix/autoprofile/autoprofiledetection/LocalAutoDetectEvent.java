package com.dordatix.autoprofile.autoprofiledetection;

/**
 * Posted on the module EventBus by AutoProfileReceiveHandler; AutoProfileDetectApplication hands it
 * to the registered IAutoDetectStateHandler.
 */
public class LocalAutoDetectEvent {

    AutoDetectConstants.PROFILE_TUNES profile_tunes;

    public LocalAutoDetectEvent(AutoDetectConstants.PROFILE_TUNES profile_tunes) {
        this.profile_tunes = profile_tunes;
    }

    public AutoDetectConstants.PROFILE_TUNES getProfile_tunes() {
        return profile_tunes;
    }
}
