/*
 * Callback contract for a download: a success result, an error message, or an exception.
 */
package com.dordatix.ringtone.sdk.download.action;

public interface DownloadListener {
    void onSuccess(Object res);

    void onError(String msg);

    void onException(Exception e);
}
