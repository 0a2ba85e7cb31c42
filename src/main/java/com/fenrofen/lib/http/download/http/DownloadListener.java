package com.fenrofen.lib.http.download.http;

import com.fenrofen.lib.http.download.DownloadData;

/**
 * Events of an HttpDownload. Sizes are in bytes; fullSize is -1 when the server sends no length.
 */
public interface DownloadListener {

    void sendCanceled(DownloadData downloadData, int downloadedByteCount, int fullSize);

    void sendStart(DownloadData downloadData, int fullSize);

    void sendFail(DownloadData downloadData, int responseCode, String responseMessage, int downloadedByteCount, int fullSize);

    void sendSuccess(DownloadData downloadData, int fullSize);

    void publishProgress(DownloadData downloadData, int downloadedByteCount, int fullSize);
}
