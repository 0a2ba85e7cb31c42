/*
 * Makes a ContentItem the device's default ringtone, downloading it first when needed.
 * fetchRingtone checks the stored row and its file, and when either is missing it runs a
 * RingtoneDownloadTask. On success it goes through requestAndFetch, which gets permission to write
 * system settings and then calls fetchRingtone again, which now finds the file. With the file
 * present, createUri and insertRingtone register it in MediaStore and set it as the default
 * ringtone. saveRingtone then stores the path in the form that RingtoneUtils.getDefaultRingtone
 * matches later.
 */
package com.dordatix.ringtone.sdk.helper;

import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.dordatix.ringtone.sdk.database.DatabaseManager;
import com.dordatix.ringtone.sdk.database.dao.ContentDao;
import com.dordatix.ringtone.sdk.download.action.DownloadListener;
import com.dordatix.ringtone.sdk.download.action.RingtoneDownloadTask;
import com.dordatix.ringtone.sdk.io.PermissionCallback;
import com.dordatix.ringtone.sdk.io.RingtoneCallback;
import com.dordatix.ringtone.sdk.model.ContentItem;
import com.dordatix.ringtone.sdk.model.RingtoneSource;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RingtoneHelper {

    public enum Language {
        ENGLISH, SPANISH,
    }

    public Context context;

    public RingtoneHelper(Context context) {
        this.context = context;
    }

    /**
     * Static route into fetchRingtone, used from the permission callback to reach the enclosing
     * helper.
     */
    public static void fetchRingtoneFor(RingtoneHelper helper, ContentItem ringtone, RingtoneSource source, RingtoneCallback callback) {
        helper.fetchRingtone(ringtone, source, callback);
    }

    /**
     * Denial reports the fixed message PERMISSION_DENIED; on grant, null is passed in place of the
     * given source.
     */
    public void requestAndFetch(ContentItem ringtone, RingtoneSource source, RingtoneCallback callback) {

        RingtoneUtils.requestWriteSettings(context, new PermissionCallback() {

            @Override
            public void onGranted() {

                fetchRingtoneFor(RingtoneHelper.this, ringtone, null, callback);
            }

            @Override
            public void onDenied() {
                callback.onError("PERMISSION_DENIED");
            }
        });
    }

    /**
     * With a stored, existing file the callback runs before this returns; otherwise it runs later,
     * from the download and permission callbacks.
     */
    public final void fetchRingtone(ContentItem ringtone, RingtoneSource source, RingtoneCallback callback) {

        final ContentDao contentDao = DatabaseManager.getInstance(context).getDatabase().getRingtoneDao();
        final ContentItem ringtoneFromDB = contentDao.getByContentId(ringtone.getContentId());
        File fileDefault = null;
        if (ringtoneFromDB != null) {
            fileDefault = new File("" + ringtoneFromDB.getFilePath());

            // The stored file is gone: the stale row is dropped and the download stores the item again.
            if (!fileDefault.exists()) {
                contentDao.delete(ringtoneFromDB);
            }
        }
        // Downloads when there is no row, no stored path or no file; the file check also covers
        // the row that was just deleted above.
        if (ringtoneFromDB == null || ringtoneFromDB.getFilePath() == null || fileDefault == null || !fileDefault.exists()) {
            new RingtoneDownloadTask(context, new DownloadListener() {
                @Override
                public void onSuccess(Object res) {
                    // After a download, the second pass through requestAndFetch takes the else
                    // branch, because the row now holds an existing file path.
                    requestAndFetch(ringtone, null, new RingtoneCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            callback.onSuccess(response);
                        }

                        @Override
                        public void onError(String msg) {
                            callback.onError(msg);
                        }
                    });
                }

                @Override
                public void onError(String msg) {
                    callback.onError(msg);
                }

                @Override
                public void onException(Exception e) {
                    // Exceptions reach the caller only as their message text.
                    callback.onError(e.getMessage());
                }
            }, ringtone).download();

        } else {
            Uri ringtoneUri = createUri(context, ringtoneFromDB.getFilePath(), ringtone.getName(), RingtoneManager.TYPE_RINGTONE, ringtoneFromDB, false);
            if (ringtoneUri != null) {
                // Slashes are removed from the content URI path, so /external/audio/media/42
                // becomes externalaudiomedia42, the form getDefaultRingtone compares against.
                String path = ringtoneUri.getEncodedPath().replace("/", "");
                path.replace("/", "");
                ringtoneFromDB.setRingtonePath(path);

                saveRingtone(context, ringtoneFromDB);

                callback.onSuccess(ringtoneFromDB);
            } else {
                // An empty message marks a failed MediaStore registration.
                callback.onError("");
            }
        }
    }

    /**
     * getExtension never returns null, so the lookup always runs; an extension MimeTypeMap does
     * not know gives null.
     */
    public static String getMimeType(String path) {
        String extension = getExtension(path);
        String mime = null;
        if (extension != null) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return mime;
    }

    /**
     * Takes the text after the last dot: song.mp3 gives mp3, while a path with no dot, or with
     * only a leading dot as in .mp3, gives the empty string.
     */
    public static String getExtension(String path) {
        String extension = "";
        int i = path.lastIndexOf('.');
        if (i > 0) {
            extension = path.substring(i + 1);
        }
        return extension;
    }

    /**
     * Parses the path as a Uri and opens a File from its string form, so a plain absolute path
     * reaches insertRingtone unchanged.
     */
    public static Uri createUri(Context context, String path, String title, int ringtoneType, ContentItem ringtone, boolean isDefaultRingtoneChange) {
        Uri uri = Uri.parse(path);
        File sourceFile = new File(uri.toString());
        return insertRingtone(context, uri, sourceFile, ringtone);
    }

    /**
     * Registers the file in MediaStore as a ringtone and sets it as the default ringtone. Returns
     * the new content URI, or null when path is null, the insert gives none or the copy fails.
     */
    public static Uri insertRingtone(Context context, Uri path, File sourceFile, ContentItem contentItem) {
        Uri newUri = null;
        if (path != null) {
            String filePath = path.toString();
            String mimeType = getMimeType(sourceFile.getAbsolutePath());

            ContentValues newValues = new ContentValues();
            // ARTIST holds a fixed prefix followed by the content id.
            newValues.put(MediaStore.MediaColumns.TITLE, "" + contentItem.getName());
            newValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            newValues.put(MediaStore.MediaColumns.SIZE, sourceFile.length());
            newValues.put(MediaStore.Audio.Media.ARTIST, "examplecorp" + contentItem.getContentId());
            newValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);

            // Before Android 10, the row records the file's own path in DATA.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                newValues.put(MediaStore.MediaColumns.DATA, filePath);

                Uri explicitUrl = MediaStore.Audio.Media.getContentUriForPath(filePath);
                // Rows that already point at this path are deleted first, so repeated calls leave
                // a single entry.
                context.getContentResolver().delete(explicitUrl, MediaStore.MediaColumns.DATA + "=?", new String[]{filePath});
                newUri = context.getContentResolver().insert(explicitUrl, newValues);
                try {
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                // From Android 10 on, the row has no DATA path; the file's bytes are copied into
                // the new MediaStore entry instead.
                newUri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, newValues);
                try (OutputStream os = context.getContentResolver().openOutputStream(newUri)) {
                    // The whole file is read into one array sized from its length.
                    int size = (int) sourceFile.length();
                    byte[] bytes = new byte[size];
                    try (FileInputStream fis = new FileInputStream(sourceFile);
                         BufferedInputStream buf = new BufferedInputStream(fis)) {
                        buf.read(bytes, 0, bytes.length);
                        buf.close();
                        os.write(bytes);
                        os.close();
                        os.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw e;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (newUri != null) {
                        context.getContentResolver().delete(newUri, null, null);
                        newUri = null;
                    }
                }
                // Only a completed copy becomes the default ringtone.
                if (newUri != null) {
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
                }
            }
        }

        Log.d("RingtoneHelper", "inserted ringtone uri  = " + newUri);
        return newUri;
    }

    /**
     * Sets the in-memory status to completed, then writes the file path and ringtone path for the
     * item's content id.
     */
    public static void saveRingtone(Context context, ContentItem ringtoneFromDB) {
        final ContentDao contentDao = DatabaseManager.getInstance(context).getDatabase().getRingtoneDao();
        ringtoneFromDB.setStatus(RingtoneDownloadTask.DownloadStatus.COMPLETED.value());
        contentDao.updatePaths(ringtoneFromDB.getContentId(), ringtoneFromDB.getFilePath(), ringtoneFromDB.getRingtonePath());
    }


}
