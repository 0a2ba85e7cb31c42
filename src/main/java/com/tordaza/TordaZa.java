package com.tordaza;

import android.content.Context;

/**
 * The SDK's entry class: the host calls init once with its app version key and the address of the
 * collector that uploads go to.
 */
public final class TordaZa {

  private static volatile Context context;
  private static volatile String ueSdkAppVersionKey;
  private static volatile String collectorUrl;

  private TordaZa() {
  }

  public static void init(Context appContext, String appVersionKey, String uploadCollectorUrl) {
    context = appContext.getApplicationContext();
    ueSdkAppVersionKey = appVersionKey;
    collectorUrl = uploadCollectorUrl;
  }

  /** Null until init has run. */
  public static Context getContext() {
    return context;
  }

  public static String getUeSdkAppVersionKey() {
    return ueSdkAppVersionKey;
  }

  /** Base address of the collector, e.g. http://127.0.0.1:8080; null until init has run. */
  public static String getCollectorUrl() {
    return collectorUrl;
  }
}
