package com.tordaza.services.recording;

import android.content.Context;
import android.util.Log;

import androidx.work.Data;

import com.google.gson.Gson;
import com.tordaza.TordaZa;
import com.tordaza.networkmodels.upload.ErrorData;
import com.tordaza.networkmodels.upload.UploadAction;
import com.tordaza.services.UploadScheduler;
import com.tordaza.utilities.UELogger;

import java.util.logging.Level;

/**
 * Reports uncaught exceptions of the SDK's threads as crash uploads, then hands them on to the
 * default handler that was installed before.
 */
public final class RecordingManager {

  // WorkManager refuses input data over 10 KB: the message and stack trace together are cut to fit.
  private static final int MAX_STACK_TRACE_CHARS = 6000;
  private static Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

  private RecordingManager() {
  }

  /** One handler for the process; it keeps the default handler found when it was first asked for. */
  public static synchronized Thread.UncaughtExceptionHandler getUncaughtExceptionHandler() {
    if (uncaughtExceptionHandler == null) {
      final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
      uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
          reportCrash(thread, throwable);
          if (previous != null) previous.uncaughtException(thread, throwable);
        }
      };
    }
    return uncaughtExceptionHandler;
  }

  private static void reportCrash(Thread thread, Throwable throwable) {
    Context context = TordaZa.getContext();
    if (context == null) return;
    try {
      ErrorData crash = new ErrorData();
      crash.appVersionKey = TordaZa.getUeSdkAppVersionKey();
      crash.threadName = thread.getName();
      crash.exception = throwable.getClass().getName();
      String message = throwable.getMessage();
      String stackTrace = Log.getStackTraceString(throwable);
      crash.timestamp = System.currentTimeMillis();

      // JSON escaping can make the text longer (Gson writes a "<" as six characters), so the cut is
      // halved until WorkManager takes the data.
      Data inputData = null;
      for (int chars = MAX_STACK_TRACE_CHARS; inputData == null; chars /= 2) {
        crash.message = message == null ? null : message.substring(0, Math.min(message.length(), chars / 2));
        int stackTraceChars = chars - (crash.message == null ? 0 : crash.message.length());
        crash.stackTrace = stackTrace.substring(0, Math.min(stackTrace.length(), stackTraceChars));
        try {
          inputData = new Data.Builder().putString("action", UploadAction.UPLOAD_CRASH_DATA.toString())
              .putString("upload_crash_data", new Gson().toJson(crash)).build();
        } catch (IllegalStateException e) {
          if (chars == 0) throw e;
        }
      }
      UploadScheduler.enqueue(context, inputData);
    } catch (Exception | Error e) {
      UELogger.logger.log(Level.INFO, "RecordingManager: crash not reported - " + e.getClass().getSimpleName() + ": " + e.getMessage());
    }
  }
}
