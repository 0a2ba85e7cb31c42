/*
 * Sends each report with one blocking HTTP POST. The three public methods pick the path suffix and
 * hand the object to post. post reads the collector address from TordaZa, serialises the body with
 * Gson and checks the status code. The only state kept between calls is the lazily made singleton:
 * every call opens its own connection and disconnects it.
 */
package com.tordaza.network;

import com.google.gson.Gson;
import com.tordaza.TordaZa;
import com.tordaza.networkmodels.upload.ErrorData;
import com.tordaza.networkmodels.upload.UploadData;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts each upload as JSON to the collector set in TordaZa.init, under /upload/session, /upload/crash
 * or /upload/anr. Any answer other than 2xx, or no answer, throws, so the worker retries later.
 */
public final class UploadClient {

  /**
   * Used for both the connect and the read timeout, 30 s each.
   */
  private static final int TIMEOUT_MILLIS = 30000;
  private static UploadClient instance;

  private UploadClient() {
  }

  public static synchronized UploadClient getInstance() {
    if (instance == null) instance = new UploadClient();
    return instance;
  }

  public void uploadData(UploadData data) throws IOException {
    post("session", data);
  }

  public void uploadCrash(ErrorData crash) throws IOException {
    post("crash", crash);
  }

  public void uploadAnr(ErrorData anr) throws IOException {
    post("anr", anr);
  }

  private void post(String kind, Object body) throws IOException {
    String collectorUrl = TordaZa.getCollectorUrl();
    // Checked before any connection is made, so an upload before init fails with the same
    // IOException type as a network error.
    if (collectorUrl == null) throw new IOException("No collector address: TordaZa.init has not run");

    byte[] json = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
    HttpURLConnection connection = (HttpURLConnection) new URL(collectorUrl + "/upload/" + kind).openConnection();
    try {
      connection.setConnectTimeout(TIMEOUT_MILLIS);
      connection.setReadTimeout(TIMEOUT_MILLIS);
      connection.setRequestMethod("POST");
      connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
      connection.setDoOutput(true);
      // The byte length is known beforehand, so the body goes out with a fixed Content-Length.
      connection.setFixedLengthStreamingMode(json.length);
      OutputStream out = connection.getOutputStream();
      try {
        out.write(json);
      } finally {
        out.close();
      }
      int code = connection.getResponseCode();
      if (code < 200 || code > 299) throw new IOException("Collector answered " + code + " to " + kind);
    } finally {
      connection.disconnect();
    }
  }
}
