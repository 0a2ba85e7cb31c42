/*
 * Downloads one file over HTTP and reports each stage to a DownloadListener. create configures a
 * GET with the url and headers from a DownloadData. processResponse receives the opened
 * connection. A non-2xx status fails at once with nothing written. Otherwise the body is streamed
 * into the target file with progress events until it ends, fails or is canceled. A failed or
 * canceled transfer deletes the partial file.
 */
package com.fenrofen.lib.http.download.http;

import android.content.Context;
import android.util.Log;

import com.fenrofen.lib.http.MyHttp;
import com.fenrofen.lib.http.download.DownloadData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * GET of downloadData's url with its headers; a 2xx body is written to downloadData's file path,
 * the rest is reported to the DownloadListener. Runs on the caller's thread.
 */
public class HttpDownload extends MyHttp {

    private static final String TAG = "HttpDownload";
    /**
     * Read size per loop pass; a cancel takes effect within one buffer.
     */
    private static final int BUFFER_SIZE = 8192;

    private final DownloadData downloadData;
    private final Context context;
    private DownloadListener downloadListener;
    /**
     * Volatile, because cancelDownload may run on another thread than the read loop, and the loop
     * must see the new value.
     */
    private volatile boolean canceled = false;

    private HttpDownload(DownloadData downloadData, Context context) {
        this.downloadData = downloadData;
        this.context = context;
    }

    /**
     * The constructor is private, so this factory is the only way to build a configured download.
     */
    public static HttpDownload create(DownloadData downloadData, Context context) {
        HttpDownload download = new HttpDownload(downloadData, context);
        download.setRequestMethod(REQUEST_METHOD.GET);
        download.setRequestUrl(downloadData.getDownloadUrl());
        download.setHeaders(downloadData.getHeaders());
        return download;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * Stops the transfer at the next buffer; the partial file is deleted.
     */
    public void cancelDownload() {
        canceled = true;
    }

    /**
     * @return the file path when the file was written, null otherwise
     */
    @Override
    protected String processResponse(HttpURLConnection httpUrlConnection) throws IOException {
        responseCode = httpUrlConnection.getResponseCode();
        setResponseHeaders(httpUrlConnection);
        // -1 when the server sends no length, or when the length exceeds int range.
        int fullSize = httpUrlConnection.getContentLength();
        // Any status outside 200 to 299 is reported with 0 bytes downloaded, and no file is
        // created.
        if (responseCode < 200 || responseCode > 299) {
            if (downloadListener != null)
                downloadListener.sendFail(downloadData, responseCode, httpUrlConnection.getResponseMessage(), 0, fullSize);
            return null;
        }
        if (downloadListener != null)
            downloadListener.sendStart(downloadData, fullSize);

        File file = new File(downloadData.getFilePath());
        File dir = file.getParentFile();
        // A failed mkdirs is only logged; the FileOutputStream below then throws, and the failure
        // path reports it.
        if (dir != null && !dir.exists() && !dir.mkdirs())
            Log.w(TAG, "could not create " + dir);

        int downloaded = 0;
        int lastPercent = -1;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(httpUrlConnection.getInputStream());
            out = new FileOutputStream(file);
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            // canceled is checked before each read, so a cancel stops the loop after the current
            // buffer is written.
            while (!canceled && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                downloaded += read;
                // one progress event per percent, or per buffer when the size is unknown
                int percent = fullSize > 0 ? (int) (downloaded * 100L / fullSize) : downloaded;
                if (percent != lastPercent && downloadListener != null) {
                    lastPercent = percent;
                    downloadListener.publishProgress(downloadData, downloaded, fullSize);
                }
            }
        } catch (IOException e) {
            // out is closed and nulled before the delete so the file is not still held open;
            // finally then skips it.
            closeQuietly(out);
            out = null;
            file.delete();
            if (downloadListener != null)
                downloadListener.sendFail(downloadData, responseCode, e.getMessage(), downloaded, fullSize);
            // The listener has been told, and the exception also reaches the caller.
            throw e;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }

        // After a cancel the partial file is removed and null is returned.
        if (canceled) {
            file.delete();
            if (downloadListener != null)
                downloadListener.sendCanceled(downloadData, downloaded, fullSize);
            return null;
        }
        if (downloadListener != null)
            downloadListener.sendSuccess(downloadData, downloaded);
        return file.getAbsolutePath();
    }

    /**
     * Close errors are logged instead of thrown, so they cannot replace an exception already
     * leaving the try block.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
            Log.w(TAG, "close: " + e.getMessage());
        }
    }
}
