/*
 * Downloads the audio for one ContentItem into the download folder and records it in the ringtone
 * table. download() gets the folder from DownloadPaths, rejects file names that escape it and
 * makes sure the item has a database row. It then either reports a file that is already there, or
 * queues a GET on a Volley queue shared by the whole process. The response callback writes the
 * bytes, marks the item completed and stores its file path, while network errors become a message.
 * Results go to the DownloadListener given to the constructor, which may be null.
 */
package com.dordatix.ringtone.sdk.download.action;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.dordatix.ringtone.sdk.database.AppDatabase;
import com.dordatix.ringtone.sdk.database.DatabaseManager;
import com.dordatix.ringtone.sdk.database.dao.ContentDao;
import com.dordatix.ringtone.sdk.download.DownloadPaths;
import com.dordatix.ringtone.sdk.helper.DebugLog;
import com.dordatix.ringtone.sdk.helper.RingtoneHelper;
import com.dordatix.ringtone.sdk.model.ContentItem;
import com.dordatix.ringtone.sdk.preferences.Preferences;
import com.dordatix.ringtone.sdk.utils.FileUtils;
import com.dordatix.ringtone.sdk.volley.ByteArrayRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class RingtoneDownloadTask extends DownloadTask {

    /**
     * Status strings set on ContentItem through setStatus; value() gives the lowercase form, for
     * example COMPLETED gives "completed".
     */
    public enum DownloadStatus {
        COMPLETED("completed"), IN_PROGRESS("in_progress"), FAILED("failed");

        private String value;

        DownloadStatus(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    public ContentItem ringtone;
    public final static String TAG = "a";
    public DownloadListener listener;
    public Context context;

    public ByteArrayRequest request;

    /**
     * One Volley queue for every task in the process, created on first use by
     * getSharedRequestQueue.
     */
    private static RequestQueue sharedRequestQueue;

    public RingtoneDownloadTask(Context context, DownloadListener listener, ContentItem ringtone) {
        this.listener = listener;
        this.ringtone = ringtone;
        this.context = context;
    }

    /**
     * The anonymous error listener in download() reaches this task's fields through these static
     * accessors.
     */
    public static Context getContext(RingtoneDownloadTask task) {
        return task.context;
    }

    public static DownloadListener getListener(RingtoneDownloadTask task) {
        return task.listener;
    }

    public static ContentItem getRingtone(RingtoneDownloadTask task) {
        return task.ringtone;
    }

    public static String unknownErrorMessageFor(RingtoneDownloadTask task, Context context) {
        return task.getUnknownErrorMessage(context);
    }

    public static String getTag() {
        return TAG;
    }


    /**
     * Queues an asynchronous GET for the item's URL and returns; results reach the listener later.
     * An existing file short-circuits straight to onSuccess.
     */
    public void download() {
        try {
            DebugLog.log(TAG, "Download URL = " + ringtone.getUrl());

            // An absent or empty URL ends the call before any database or file work, and no
            // listener method is called.
            if (ringtone.getUrl() == null
                    || ringtone.getUrl().isEmpty()) {

                DebugLog.log(TAG, "Download URL should not be null \n Download Cancelled ");

                return;
            }

            final AppDatabase database = DatabaseManager.getInstance(context).getDatabase();

            final String downloadDirectory = DownloadPaths.getDownloadDirectory(context);
            // The file is named after the item: the name song gives <dir>/song.mp3.
            final String filePath = downloadDirectory + File.separator + ringtone.getName() + ".mp3";
            // A name with separators or .. could resolve outside the folder; such a name ends in
            // onException through the catch below.
            if (!isInsideDirectory(downloadDirectory, filePath)) {
                throw new IOException("invalid ringtone file name: " + ringtone.getName());
            }

            // The item gets its row first, so that the paths written below have a row to update.
            if (database.getRingtoneDao().getByContentId(ringtone.getContentId()) == null) {
                ringtone.setStatus(DownloadStatus.IN_PROGRESS.value());
                database.getRingtoneDao().insert(ringtone);
            }

            // An existing file counts as finished: the row gets the file path and an empty
            // ringtone path, and onSuccess fires without any network call.
            if (FileUtils.fileExists(context, filePath)) {
                ringtone.setStatus(DownloadStatus.COMPLETED.value());
                ringtone.setFilePath(filePath);
                database.getRingtoneDao().updatePaths(ringtone.getContentId(), filePath, "");
                if (listener != null)
                    listener.onSuccess(ringtone);
                return;
            }


            ringtone.setStatus(DownloadStatus.IN_PROGRESS.value());

            request = new ByteArrayRequest(Request.Method.GET, ringtone.getUrl(), new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((byte[]) response);
                }

                public void handleResponse(byte[] response) {
                    if (response != null) {
                        // Save
                        FileOutputStream outputStream = null;
                        try {
                            // append=false replaces any earlier content at filePath.
                            outputStream = new FileOutputStream(filePath, false);
                            outputStream.write(response);
                            outputStream.close();
                            // A failure after the file is written, such as in the database update,
                            // keeps the file and reports onError.
                            try {
                                ContentDao contentDao = database.getRingtoneDao();
                                ringtone.setStatus(DownloadStatus.COMPLETED.value());
                                DebugLog.log(getTag(), "Downloaded path = " + filePath);
                                ringtone.setFilePath(filePath);
                                contentDao.updatePaths(ringtone.getContentId(), filePath, "");
                                if (listener != null)
                                    listener.onSuccess(ringtone);

                            } catch (Exception e) {
                                e.printStackTrace();
                                String errorMessage = e.getMessage();
                                if (listener != null) listener.onError(errorMessage);
                                DatabaseManager.getInstance(context).getDatabase().getRingtoneDao();
                                ringtone.setStatus(DownloadStatus.FAILED.value());
                            }
                        } catch (Exception e) {
                            // A write failure closes the stream and deletes filePath, so a later
                            // download() does not find a partial file and report it as done.
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (IOException ignored) {
                                }
                            }
                            new File(filePath).delete();
                            e.printStackTrace();
                            String errorMessage = e.getMessage();
                            if (listener != null) listener.onError(errorMessage);
                            DatabaseManager.getInstance(context).getDatabase().getRingtoneDao();
                            ringtone.setStatus(DownloadStatus.FAILED.value());
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The server's error body, decoded as UTF-8, becomes the message; with no
                    // response or an empty body, the localized unknown-error text is used.
                    String errorMessage = null;
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null) {
                        errorMessage = new String(networkResponse.data, StandardCharsets.UTF_8);
                        Log.d(getTag(), "error message = " + errorMessage);
                    }
                    error.printStackTrace();

                    if (errorMessage == null || errorMessage.isEmpty()) {
                        RingtoneDownloadTask task = RingtoneDownloadTask.this;
                        errorMessage = unknownErrorMessageFor(task, getContext(task));
                    }

                    if (getListener(RingtoneDownloadTask.this) != null) {
                        getListener(RingtoneDownloadTask.this).onError(errorMessage);
                    }
                }
            }, null);
            RequestQueue requestQueue = getSharedRequestQueue(context);
            // 20000 ms first timeout and one retry; with multiplier 1.0, Volley raises the retry's
            // timeout by 20000 ms to 40000 ms.
            DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(20000, 1, 1.0f);
            request.setRetryPolicy(retryPolicy);
            requestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null)
                listener.onException(e);
        }
    }


    /**
     * Compares canonical paths, which resolve .. and symbolic links; adding the separator stops a
     * sibling such as RTTones2 from matching RTTones.
     */
    private static boolean isInsideDirectory(String directory, String path) throws IOException {
        String base = new File(directory).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    /**
     * synchronized so that concurrent first calls create only one queue; the application context
     * keeps the queue from holding on to the caller's context.
     */
    private static synchronized RequestQueue getSharedRequestQueue(Context context) {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack());
        }
        return sharedRequestQueue;
    }

    /**
     * Gives Spanish text only when the stored "language" preference equals the enum name SPANISH;
     * any other value, or none, gives English.
     */
    public final String getUnknownErrorMessage(Context context) {
        String language = Preferences.getString(context, "language");
        if (language != null && language.equals(RingtoneHelper.Language.SPANISH.name())) {
            return "error desconocido";
        }
        return "unknown error";
    }
}
