/*
 * Declares the storage operations on per-tag auto-profile tune rows: reading and writing their
 * song id, interval, enable, set and notification flags, notification time and reference id, plus
 * a full reset. AutoProfileTuneDBUtils implements it over SQLite.
 */
package com.dordatix.autoprofile.autodetectprofilerepository.db;

import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

public interface IAutoProfileTuneDBUtils {

    /**
     * Returns a single tag, while getAnyTuneIsSet and getTuneIsSet return a list.
     */
    String AnyTuneIsSet();

    List<String> getAnyTuneIsSet();

    String getAutoProfileTuneReferenceId(String songId);

    boolean getAutoTuneIsEnabled(String songId);

    long getConfigInterval(String songId);

    List<String> getNotificationIsRcv();

    long getNotificationTime(String songId);

    String getSongId(String songId);

    List<String> getTuneIsSet();

    boolean insertOrUpdateAutoDetect(LinkedTreeMap configJson);

    boolean isSongId(String songId);

    void resetDataBase();

    boolean updateAllStatusEnabled(boolean isEnabled);

    void updateAutoProfileTuneRefId(String songId, boolean isSet, String reference);

    void updateNotificationStatus(long initTime, String songId, boolean status);

    void updateNotificationTime(long initTime, String songId, boolean status);

    void updateSetStatus(String songId, boolean status);

    boolean updateStatusForAutoProfile(String tag, boolean isEnabled);
}
