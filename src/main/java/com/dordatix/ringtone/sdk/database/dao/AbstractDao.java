package com.dordatix.ringtone.sdk.database.dao;

import java.util.Collections;
import java.util.List;

/**
 * Base abstract class providing a default {@link #emptyList()} helper.
 */
public abstract class AbstractDao implements DaoMarker {

  /**
   * Returns an empty list.
   *
   * @return an empty list, do note that it is immutable.
   */
  @SuppressWarnings("unchecked")
  public static <T> List<T> emptyList() {
    // Collections.emptyList() returns a shared immutable instance, so calling add on it throws
    // UnsupportedOperationException.
    return Collections.emptyList();
  }


}
