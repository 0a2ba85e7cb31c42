package com.tordaza.utilities;

import java.util.logging.Logger;

/** The SDK's log; on Android java.util.logging goes to logcat. */
public final class UELogger {

  public static final Logger logger = Logger.getLogger("com.tordaza");

  private UELogger() {
  }
}
