package com.tordaza.services;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.f;
import androidx.work.v;

import com.tordaza.external.gson.b0;
import com.tordaza.network.UploadClient;
import com.tordaza.networkmodels.upload.ErrorData;
import com.tordaza.networkmodels.upload.UploadAction;
import com.tordaza.networkmodels.upload.UploadData;
import com.tordaza.services.recording.RecordingManager;
import com.tordaza.utilities.UELogger;

import java.util.logging.Level;

/**
 * Worker that reads an "action" string from its input and hands off to one of three upload paths.
 * Each path reads its JSON under its own key.
 */
public class UEUploadWorker extends Worker {

  public UEUploadWorker(Context context, WorkerParameters workerParams) {
    super(context, workerParams);
  }

  /**
   * A checked Exception anywhere returns v.a.b(), and any other Throwable returns v.a.a(). A
   * missing or unrecognised action also returns v.a.a().
   */
  @Override public final v.a n() {
    try {
      f input = e();
      String action = input.e("action");
      if (action == null) return v.a.a();

      UploadClient UEUploadService = UploadClient.getInstance();
      // This sets the process-wide default handler, not just this thread's, before any upload
      // runs.
      Thread.setDefaultUncaughtExceptionHandler(RecordingManager.getUncaughtExceptionHandler());

      // Action strings must match UploadAction.toString() exactly, as UploadScheduler writes them.
      if (action.equals(UploadAction.UPLOAD_DATA.toString())) return uploadSessionData(input, UEUploadService);
      if (action.equals(UploadAction.UPLOAD_CRASH_DATA.toString())) return uploadCrashData(input, UEUploadService);
      if (action.equals(UploadAction.UPLOAD_ANR_DATA.toString())) return uploadAnrData(input, UEUploadService);

      return v.a.a();
    } catch (Throwable t) {
        UELogger.logger.log(Level.INFO,
                "UEUploadWorker: " + t.getClass().getSimpleName() + " in doWork: " + t.getMessage());
        t.printStackTrace();
        if (t instanceof Exception) {
            return v.a.b();
        }
        return v.a.a();
    }
  }

  /**
   * If the JSON is null, parses to null or fails isValid, this returns v.a.a() without trying to
   * upload.
   */
  public static v.a uploadSessionData(f input, UploadClient UEUploadService) {
    try {
      String json = input.e("upload_data");
      if (json == null) return v.a.a();

      UploadData sessionData = (UploadData) new b0().d(json, UploadData.class);
      if (sessionData == null) return v.a.a();
      if (!sessionData.isValid()) return v.a.a();
      input.c("exception", false);

      try {
        UEUploadService.uploadData(sessionData);
        return v.a.c();
      } catch (Exception e) {
        e.getMessage();
        UELogger.logger.log(Level.SEVERE, "Error while u z: " + e.getMessage());
        e.printStackTrace();
        return v.a.b();
      } catch (OutOfMemoryError e) {
        e.getMessage();
        UELogger.logger.log(Level.SEVERE, "Error while u z: " + e.getMessage());
        e.printStackTrace();
        return v.a.a();
      }
    } catch (Exception e) {
      e.getMessage();
      e.printStackTrace();
      return v.a.b();
    }
  }

  /**
   * Same flow as uploadSessionData, keyed by "upload_crash_data". Non-null is the only check
   * before upload.
   */
  public static v.a uploadCrashData(f input, UploadClient UEUploadService) {
    try {
      String json = input.e("upload_crash_data");
      if (json == null) return v.a.a();

      ErrorData crashData = (ErrorData) new b0().d(json, ErrorData.class);
      if (crashData == null) return v.a.a();

      try {
        UEUploadService.uploadCrash(crashData);
        return v.a.c();
      } catch (Exception e) {
        e.getMessage();
        UELogger.logger.log(Level.SEVERE, "Error while u c: " + e.getMessage());
        e.printStackTrace();
        return v.a.b();
      } catch (OutOfMemoryError e) {
        e.getMessage();
        UELogger.logger.log(Level.SEVERE, "Error while u c: " + e.getMessage());
        e.printStackTrace();
        return v.a.a();
      }
    } catch (Exception e) {
      e.getMessage();
      e.printStackTrace();
      return v.a.b();
    }
  }

  /**
   * Same flow as uploadCrashData, keyed by "upload_anr_data".
   */
  public static v.a uploadAnrData(f input, UploadClient UEUploadService) {
    try {
      String json = input.e("upload_anr_data");
      if (json == null) return v.a.a();

      ErrorData anrData = (ErrorData) new b0().d(json, ErrorData.class);
      if (anrData == null) return v.a.a();

      try {
        UEUploadService.uploadAnr(anrData);
        return v.a.c();
      } catch (Exception e) {
        e.getMessage();
        UELogger.logger.log(Level.SEVERE, "Error while u a: " + e.getMessage());
        e.printStackTrace();
        return v.a.b();
      } catch (OutOfMemoryError e) {
        e.getMessage();
        UELogger.logger.log(Level.SEVERE, "Error while u a: " + e.getMessage());
        e.printStackTrace();
        return v.a.a();
      }
    } catch (Exception e) {
      e.getMessage();
      e.printStackTrace();
      return v.a.b();
    }
  }
}
