package com.tordaza.networkmodels.upload;

import java.util.List;
import java.util.Map;

/** The recorded data of a session, sent as JSON to the collector. */
public final class UploadData {

  public String appVersionKey;
  /** The recorded events, each a JSON object. */
  public List<Map<String, Object>> entries;

  /** Only data with an app key and at least one entry is sent. */
  public boolean isValid() {
    return appVersionKey != null && !appVersionKey.isEmpty() && entries != null && !entries.isEmpty();
  }
}
