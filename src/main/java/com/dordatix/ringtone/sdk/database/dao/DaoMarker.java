package com.dordatix.ringtone.sdk.database.dao;

/**
 * Marker interface implemented by {@link AbstractDao}.
 */
public interface DaoMarker {
}
