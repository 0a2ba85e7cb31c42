/*
 * Declares lookups and updates of auto-profile tunes; most take a reference id, a song id or a
 * source id, and getAtoProfileSongId and getAutoProfileTuneReferenceId return one id for another.
 */
package com.dordatix.autoprofile.autodetectprofilerepository.managers;

import java.util.List;

/**
 * The auto-profile tunes: their rows in auto_detect.db and the profile list kept in preferences.
 */
public interface IAutoProfileTunesManager {

    boolean doCheckTimeInterval(String referenceId);

    boolean doesSongExist(String referenceId);

    String getAtoProfileSongId(String referenceId);

    String getAutoProfileTuneReferenceId(String sourceId);

    boolean getAutoTuneIsEnabled(String songId);

    /**
     * Returns a plain Object, so callers cast it to the type they expect.
     */
    Object getRBTObject(String key);

    /**
     * Both list getters return List<Object>; callers cast each element.
     */
    List<Object> getTunesIfSet();

    List<Object> getTunesNotificationRcv();

    boolean isTuneIsSet(String songId);

    void resetDataBase();

    boolean updateAllStatusEnabled(boolean status);

    void updateAutoProfileTuneRefId(String refId, boolean enabled, String sourceId);

    void updateNotificationStatus(String songId, boolean status);

    void updateNotificationTime(long time, String songId, boolean status);

    void updatePlayRuleAutoList(String songId, boolean enable, String referenceId);

    void updateProfileTuneEnabled(String referenceId, boolean status);

    void updateSetStatus(String songId, boolean status);
}
