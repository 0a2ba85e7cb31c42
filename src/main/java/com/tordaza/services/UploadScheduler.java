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

import java.util.logging.Level;

/**
 * Enqueues upload work that runs once a network connection is available.
 */
public abstract class UploadScheduler {

  /**
   * The NetworkType.CONNECTED constraint holds the request until a network connection exists.
   */
  public static void enqueue(Context context, Data data) {
    OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(UEUploadWorker.class).setInputData(data)
        .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build();
    WorkManager.getInstance(context).enqueue(request);
  }

  /**
   * Null data is ignored. appVersionKey is set before serialising so it goes into the JSON. The
   * keys must match those UEUploadWorker reads. Error is caught too, so scheduling never throws
   * into the caller.
   */
  public static void uploadData(Context context, UploadData data, boolean exception) {
    try {
      if (data != null) {
        data.appVersionKey = TordaZa.getUeSdkAppVersionKey();
        String uploadJson = new Gson().toJson(data);

        Data inputData = new Data.Builder().putString("action", UploadAction.UPLOAD_DATA.toString())
            .putString("upload_data", uploadJson).putBoolean("exception", exception).build();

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
