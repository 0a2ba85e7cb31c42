package com.dordatix.ringtone.sdk.io;

/**
 * Result of RingtoneHelper.requestAndFetch: the stored item on success, a message on error.
 */
public interface RingtoneCallback {
    void onSuccess(Object response);

    void onError(String msg);
}
