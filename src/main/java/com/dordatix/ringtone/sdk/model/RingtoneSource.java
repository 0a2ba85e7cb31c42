package com.dordatix.ringtone.sdk.model;

/**
 * Marker type for where a ringtone request comes from; RingtoneHelper takes it but passes null on.
 */
public interface RingtoneSource {
}
