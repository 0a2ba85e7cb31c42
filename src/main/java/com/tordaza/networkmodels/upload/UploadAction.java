package com.tordaza.networkmodels.upload;

/** What an upload job carries; toString() is the "action" string of the worker's input. */
public enum UploadAction {
  UPLOAD_DATA,
  UPLOAD_CRASH_DATA,
  UPLOAD_ANR_DATA
}
