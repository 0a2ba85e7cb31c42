package com.tordaza.networkmodels.upload;

/** A crash or ANR report, sent as JSON to the collector. */
public final class ErrorData {

  public String appVersionKey;
  public String threadName;
  public String exception;
  public String message;
  public String stackTrace;
  public long timestamp;
}
