package com.tordaza.services;

import android.content.Context;

import androidx.work.e;
import androidx.work.f;
import androidx.work.o0;
import androidx.work.x;
import androidx.work.z;

import com.tordaza.TordaZa;
import com.tordaza.external.gson.b0;
import com.tordaza.networkmodels.upload.UploadAction;
import com.tordaza.networkmodels.upload.UploadData;
import com.tordaza.utilities.UELogger;

import java.util.logging.Level;

/**
 * Enqueues upload work that runs once a network connection is available.
 */
public abstract class UploadScheduler {

  /**
   * The x.CONNECTED constraint holds the request until a network connection exists.
   */
  public static void enqueue(Context context, f data) {
    z request = (z) ((z.a) ((z.a) new z.a(UEUploadWorker.class).l(data))
        .i(new e.a().b(x.CONNECTED).a())).b();
    o0.d(context).a(request);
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
        String uploadJson = new b0().e(data);

        f inputData = new f.a().g("action", UploadAction.UPLOAD_DATA.toString())
            .g("upload_data", uploadJson).e("exception", exception).a();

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
