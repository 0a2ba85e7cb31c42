/*
 * IntentService that works through the static CallEvent list in PendingTasks on its worker thread.
 * For each event with a download URL, it fetches the bytes, writes them to an app-private
 * directory as the banner id plus .mp4, and stores the resulting path on the event. It then
 * serializes the whole event with Gson into that banner's JSON column through updateBannerJson.
 * PendingTasks.setTasks must run before the service starts, because a null list makes the loop
 * throw.
 */
package com.dordatix.connect.tasks;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.dordatix.connect.call.CallEvent;
import com.dordatix.connect.database.AppDatabase;
import com.dordatix.connect.database.BannerRepository;
import com.dordatix.connect.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ConnectDownloadService extends IntentService {
    public static final String LOG_TAG = "ConnectDownloadService";

    public ConnectDownloadService() {
        super(LOG_TAG);
    }

    public void onHandleIntent(Intent intent) {
        Logger.info(LOG_TAG, "onHandleIntent");
        com.google.gson.Gson gson = new com.google.gson.Gson();
        AppDatabase db = BannerRepository.getInstance(getApplicationContext()).getDatabase();
        // Events without a URL are skipped, so their stored JSON is left unchanged.
        for (CallEvent callEvent : PendingTasks.getTasks()) {
            if (callEvent.getDownloadUrl() != null) {
                callEvent.setFilePath(downloadFile(getApplicationContext(), callEvent.getDownloadUrl(), callEvent.getBannerId()));
                if (db != null) {
                    db.getBannerDao().updateBannerJson(callEvent.getBannerId(), gson.toJson(callEvent));
                }
            }
        }
        Logger.info(LOG_TAG, "stopSelf");
        stopSelf();
    }

    /**
     * Reads the stream in 4096-byte chunks until read returns -1. For example, 10000 bytes arrive
     * as 4096, 4096 and 1808. Any IOException gives null instead of partial data.
     */
    public static byte[] downloadBytes(URL url) {
        byte[] data;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream is = url.openStream()) {
            byte[] chunk = new byte[4096];
            while (true) {
                int read = is.read(chunk);
                if (read <= 0) {
                    break;
                }
                out.write(chunk, 0, read);
            }
            data = out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    public final String downloadFile(Context context, String urlString, String fileName) {
        try {
            Logger.debug(LOG_TAG, "download URL = " + urlString);
            // A malformed URL or any other exception returns null, so the event's file path
            // becomes null.
            return saveFile(context, downloadBytes(new URL(urlString)), fileName + ".mp4");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final String saveFile(Context context, byte[] bytes, String fileName) {
        String savedFilePath = "";
        try {
            File baseDir = context.getDir("filesdir", Context.MODE_PRIVATE);
            File file = new File(baseDir, fileName);
            // Comparing canonical paths rejects names such as "../x" that would resolve outside
            // the download directory.
            if (!file.getCanonicalPath().startsWith(baseDir.getCanonicalPath())) {
                throw new IOException("File name resolves outside download directory: " + fileName);
            }
            if (file.getParentFile().exists() || file.getParentFile().mkdirs()) {
                file.createNewFile();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(bytes);
                    out.flush();
                }
            }
            // This line is reached only when no exception occurred; if the write fails, the method
            // returns an empty string.
            savedFilePath = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debug(LOG_TAG, "file downloaded = " + fileName);
        return savedFilePath;
    }
}
