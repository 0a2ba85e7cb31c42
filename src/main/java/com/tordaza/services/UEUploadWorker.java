/*
 * Runs as a WorkManager job that reads an action string from its input Data and dispatches to one
 * of three static uploaders. Each uploader reads a JSON string under its own key, parses it with
 * Gson into a model and hands it to the UploadClient singleton. Outcomes map to WorkManager
 * results: success once the client call returns, retry when an Exception is thrown, and failure
 * for missing input, a null parse result or an OutOfMemoryError. The process-wide default uncaught
 * exception handler is set again on every run that gets past the action check.
 */
package com.tordaza.services;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.tordaza.network.UploadClient;
import com.tordaza.networkmodels.upload.ErrorData;
import com.tordaza.networkmodels.upload.UploadAction;
import com.tordaza.networkmodels.upload.UploadData;
import com.tordaza.services.recording.RecordingManager;
import com.tordaza.utilities.UELogger;

import java.util.logging.Level;

public class UEUploadWorker extends Worker {

  public UEUploadWorker(Context context, WorkerParameters workerParams) {
    super(context, workerParams);
  }

  /**
   * A checked Exception anywhere returns ListenableWorker.Result.retry(), and any other Throwable
   * returns ListenableWorker.Result.failure(). A missing or unrecognised action also returns
   * ListenableWorker.Result.failure().
   */
  @Override public final ListenableWorker.Result doWork() {
    try {
      Data input = getInputData();
      String action = input.getString("action");
      // Without an action no handler can be picked, so the job fails rather than retrying.
      if (action == null) return ListenableWorker.Result.failure();

      UploadClient uploadClient = UploadClient.getInstance();
      // This replaces the default handler for every thread in the process, not only for this
      // worker's thread.
      Thread.setDefaultUncaughtExceptionHandler(RecordingManager.getUncaughtExceptionHandler());

      // Matching uses the enum's toString, which is the same value UploadScheduler writes under
      // "action" when it builds the input Data.
      if (action.equals(UploadAction.UPLOAD_DATA.toString())) return uploadSessionData(input, uploadClient);
      if (action.equals(UploadAction.UPLOAD_CRASH_DATA.toString())) return uploadCrashData(input, uploadClient);
      if (action.equals(UploadAction.UPLOAD_ANR_DATA.toString())) return uploadAnrData(input, uploadClient);

      return ListenableWorker.Result.failure();
    } catch (Throwable t) {
        UELogger.logger.log(Level.INFO,
                "UEUploadWorker: " + t.getClass().getSimpleName() + " in doWork: " + t.getMessage());
        t.printStackTrace();
        // Only Exception subclasses lead to a retry; an Error such as OutOfMemoryError ends the
        // job as a failure.
        if (t instanceof Exception) {
            return ListenableWorker.Result.retry();
        }
        return ListenableWorker.Result.failure();
    }
  }

  /**
   * If the JSON is null, parses to null or fails isValid, this returns ListenableWorker.Result.failure() without trying to
   * upload.
   */
  public static ListenableWorker.Result uploadSessionData(Data input, UploadClient uploadClient) {
    try {
      String json = input.getString("upload_data");
      if (json == null) return ListenableWorker.Result.failure();

      // Gson returns null for an empty string, hence the null check below; malformed JSON throws
      // JsonSyntaxException, which reaches the outer catch and becomes a retry.
      UploadData sessionData = new Gson().fromJson(json, UploadData.class);
      if (sessionData == null) return ListenableWorker.Result.failure();
      // A parsed object that fails isValid is dropped as a failure, so WorkManager never reruns
      // it.
      if (!sessionData.isValid()) return ListenableWorker.Result.failure();
      input.getBoolean("exception", false);

      try {
        // An Exception from the client leads to retry, so WorkManager runs the job again later; an
        // OutOfMemoryError leads to failure, so this payload is not tried again.
        uploadClient.uploadData(sessionData);
        return ListenableWorker.Result.success();
      } catch (Exception e) {
        e.getMessage();
        UELogger.logger.log(Level.SEVERE, "Error while u z: " + e.getMessage());
        e.printStackTrace();
        return ListenableWorker.Result.retry();
      } catch (OutOfMemoryError e) {
        e.getMessage();
        UELogger.logger.log(Level.SEVERE, "Error while u z: " + e.getMessage());
        e.printStackTrace();
        return ListenableWorker.Result.failure();
      }
    } catch (Exception e) {
      e.getMessage();
      e.printStackTrace();
      return ListenableWorker.Result.retry();
    }
  }

  /**
   * Follows the same flow as uploadSessionData, but reads "upload_crash_data" and has no isValid
   * check, so any non-null ErrorData is passed to uploadCrash.
   */
  public static ListenableWorker.Result uploadCrashData(Data input, UploadClient uploadClient) {
    try {
      String json = input.getString("upload_crash_data");
      if (json == null) return ListenableWorker.Result.failure();

      ErrorData crashData = new Gson().fromJson(json, ErrorData.class);
      if (crashData == null) return ListenableWorker.Result.failure();

      try {
        uploadClient.uploadCrash(crashData);
        return ListenableWorker.Result.success();
      } catch (Exception e) {
        e.getMessage();
        UELogger.logger.log(Level.SEVERE, "Error while u c: " + e.getMessage());
        e.printStackTrace();
        return ListenableWorker.Result.retry();
      } catch (OutOfMemoryError e) {
        e.getMessage();
        UELogger.logger.log(Level.SEVERE, "Error while u c: " + e.getMessage());
        e.printStackTrace();
        return ListenableWorker.Result.failure();
      }
    } catch (Exception e) {
      e.getMessage();
      e.printStackTrace();
      return ListenableWorker.Result.retry();
    }
  }

  /**
   * Follows the same flow as uploadCrashData, but reads "upload_anr_data" and sends the result
   * through uploadAnr.
   */
  public static ListenableWorker.Result uploadAnrData(Data input, UploadClient uploadClient) {
    try {
      String json = input.getString("upload_anr_data");
      if (json == null) return ListenableWorker.Result.failure();

      ErrorData anrData = new Gson().fromJson(json, ErrorData.class);
      if (anrData == null) return ListenableWorker.Result.failure();

      try {
        uploadClient.uploadAnr(anrData);
        return ListenableWorker.Result.success();
      } catch (Exception e) {
        e.getMessage();
        UELogger.logger.log(Level.SEVERE, "Error while u a: " + e.getMessage());
        e.printStackTrace();
        return ListenableWorker.Result.retry();
      } catch (OutOfMemoryError e) {
        e.getMessage();
        UELogger.logger.log(Level.SEVERE, "Error while u a: " + e.getMessage());
        e.printStackTrace();
        return ListenableWorker.Result.failure();
      }
    } catch (Exception e) {
      e.getMessage();
      e.printStackTrace();
      return ListenableWorker.Result.retry();
    }
  }
}
