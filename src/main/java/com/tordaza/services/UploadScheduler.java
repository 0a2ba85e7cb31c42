/*
 * Serialises session UploadData to JSON and queues it as a one-time WorkManager job for
 * UEUploadWorker, tagged with the UPLOAD_DATA action and an exception flag. When the built Data is
 * too large, uploadData splits the entries list in half and recurses, so one call can enqueue
 * several jobs. Any Exception or Error is logged and swallowed, and none reaches the caller.
 */
package com.tordaza.services;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.tordaza.TordaZa;
import com.google.gson.Gson;
import com.tordaza.networkmodels.upload.UploadAction;
import com.tordaza.networkmodels.upload.UploadData;
import com.tordaza.utilities.UELogger;

import java.util.ArrayList;
import java.util.logging.Level;

/**
 * Enqueues upload work that runs once a network connection is available.
 */
public abstract class UploadScheduler {

  /**
   * The NetworkType.CONNECTED constraint holds the request until a network connection exists.
   */
  public static void enqueue(Context context, Data data) {
    // The Data keys set by uploadData must match those UEUploadWorker reads: "action",
    // "upload_data" and "exception".
    OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(UEUploadWorker.class).setInputData(data)
        .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build();
    WorkManager.getInstance(context).enqueue(request);
  }

  public static void uploadData(Context context, UploadData data, boolean exception) {
    try {
      if (data != null) {
        // The version key is set before serialising; the halves made by a split are new UploadData
        // objects, and each gets its own key on its recursive call.
        data.appVersionKey = TordaZa.getUeSdkAppVersionKey();
        String uploadJson = new Gson().toJson(data);

        Data inputData;
        try {
          inputData = new Data.Builder().putString("action", UploadAction.UPLOAD_DATA.toString())
              .putString("upload_data", uploadJson).putBoolean("exception", exception).build();
        } catch (IllegalStateException tooLarge) {
          // Past WorkManager's input size the entries go in two halves, each split again as needed.
          if (data.entries == null || data.entries.size() < 2) throw tooLarge;
          // With 5 entries, half is 2, so first holds entries 0 to 1 and second holds entries 2 to
          // 4; only the entries list is copied into each half.
          int half = data.entries.size() / 2;
          UploadData first = new UploadData();
          first.entries = new ArrayList<>(data.entries.subList(0, half));
          UploadData second = new UploadData();
          second.entries = new ArrayList<>(data.entries.subList(half, data.entries.size()));
          // Each half goes through the size check again, so splitting continues until every piece
          // fits or a single oversized entry rethrows into the outer catch.
          uploadData(context, first, exception);
          uploadData(context, second, exception);
          return;
        }

        if (data.entries != null) {
          data.entries.size();
        }

        enqueue(context, inputData);
      }
    } catch (Exception | Error e) {
        UELogger.logger.log(Level.INFO,
                "UEUploadService: Error in uploadData - " + e.getClass().getSimpleName() + ": " + e.getMessage());
        e.printStackTrace();
    }
  }
}
