/*
 * Joins two stores behind one interface: flags, times and ids keyed by reference or song id are
 * read and written through the database helper, while the tune objects live in a single
 * AutoProfileTuneList saved in shared preferences. Lookups that return tune objects take ids from
 * the database and resolve each one against that saved map. Most methods forward straight to the
 * database helper; doCheckTimeInterval and isTuneIsSet add their own decision logic on top.
 */
package com.dordatix.autoprofile.autodetectprofilerepository.managers;

import android.content.Context;

import com.dordatix.autoprofile.autodetectprofilerepository.AutoProfileSharedPrefProvider;
import com.dordatix.autoprofile.autodetectprofilerepository.ProfileTuneSharedPrefConstants;
import com.dordatix.autoprofile.autodetectprofilerepository.db.AutoProfileTuneDBUtils;
import com.dordatix.autoprofile.autodetectprofilerepository.db.IAutoProfileTuneDBUtils;
import com.dordatix.autoprofile.autodetectprofilerepository.dto.AutoProfileTuneList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AutoProfileTuneRepository implements IAutoProfileTunesManager{
    private Context context;
    /**
     * Created in the constructor, so each repository has its own database helper.
     */
    private IAutoProfileTuneDBUtils databaseUtils;
    private AutoProfileSharedPrefProvider autoPrefs;

    public AutoProfileTuneRepository(Context context) {
        this.context = context;
        databaseUtils = new AutoProfileTuneDBUtils(context);
        autoPrefs =  AutoProfileSharedPrefProvider.getInstance(context);
    }

    /**
     * Decides whether a notification may go out now, and when it may, records now as the new
     * notification time. A stored time of -1 means none was recorded and gives false. A stored
     * time at or after now gives true at once. Otherwise the configured interval is read as
     * minutes: 30 minutes is 1,800,000 ms, so an elapsed 2,000,000 ms passes while exactly
     * 1,800,000 ms does not, because the test is strict.
     */
    @Override
    public boolean doCheckTimeInterval(String referenceId) {
        long frequentTime = databaseUtils.getNotificationTime(referenceId);
        long currentTime= System.currentTimeMillis();
        if(frequentTime!=-1L)
        {
            if(currentTime<=frequentTime){
                updateNotificationTime(currentTime,referenceId,true);
                return true;
            }
            else {
                long configInterval = databaseUtils.getConfigInterval(referenceId);
                long configDelay = TimeUnit.MINUTES.toMillis(configInterval);
                if (configDelay < (currentTime - frequentTime)) {
                    updateNotificationTime(currentTime,referenceId,true);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean doesSongExist(String referenceId)
    {
        return databaseUtils.isSongId(referenceId);
    }

    @Override
    public String getAtoProfileSongId(String referenceId) {
        return databaseUtils.getSongId(referenceId);
    }


    @Override
    public String getAutoProfileTuneReferenceId(String sourceId) {
        return databaseUtils.getAutoProfileTuneReferenceId(sourceId);
    }

    @Override
    public boolean getAutoTuneIsEnabled(String songId)
    {
        return databaseUtils.getAutoTuneIsEnabled(songId);
    }
    /**
     * Returns null when no list is saved in preferences, and also when the key is absent from the
     * saved map.
     */
    @Override
    public Object getRBTObject(String key) {
        AutoProfileTuneList bandTunes = autoPrefs.getSharedObjectValue(ProfileTuneSharedPrefConstants.AUTO_PROFILE_LIST,AutoProfileTuneList.class);
        if(bandTunes==null)
            return null;
        else{
            return bandTunes.getProfile_list().get(key);
        }
    }

    /**
     * Resolves each id the database reports as set against the saved map, keeping the database
     * order; an id with no map entry adds a null element, and with no saved list the result is
     * empty.
     */
    @Override
    public List<Object> getTunesIfSet() {
        List<Object> encodedList = new ArrayList<>();
        List<String> autotunes =  databaseUtils.getTuneIsSet();
        AutoProfileTuneList bandTunes = autoPrefs.getSharedObjectValue(ProfileTuneSharedPrefConstants.AUTO_PROFILE_LIST,AutoProfileTuneList.class);
        if( bandTunes != null){
            Map<String,Object> tuneMap = bandTunes.getProfile_list();
            for(String u : autotunes){
                encodedList.add(tuneMap.get(u));
            }
        }
        return encodedList;
    }

    /**
     * Same resolution as getTunesIfSet, but over the ids the database reports as having a received
     * notification.
     */
    @Override
    public List<Object> getTunesNotificationRcv() {
        List<Object> encodedList = new ArrayList<>();
        List<String> autotunes =  databaseUtils.getNotificationIsRcv();
        AutoProfileTuneList bandTunes = autoPrefs.getSharedObjectValue(ProfileTuneSharedPrefConstants.AUTO_PROFILE_LIST,AutoProfileTuneList.class);
        if( bandTunes != null){
            Map<String,Object> tuneMap = bandTunes.getProfile_list();
            for(String u : autotunes){
                encodedList.add(tuneMap.get(u));
            }
        }
        return encodedList;
    }

    /**
     * True only when the database's current tune id is non-blank and equals songId ignoring case:
     * "AB12" against "ab12" gives true, while null, blank or any other id gives false.
     */
    @Override
    public boolean isTuneIsSet(String songId) {
        String tuneId = databaseUtils.AnyTuneIsSet();
        if(tuneId!=null && !tuneId.trim().isEmpty() && !tuneId.equalsIgnoreCase(songId))
            return false;
        else if(tuneId==null || tuneId.trim().isEmpty() || !tuneId.equalsIgnoreCase(songId))
            return false;
        else
            return true;
    }

    @Override
    public void resetDataBase() {
        databaseUtils.resetDataBase();
    }

    @Override
    public boolean updateAllStatusEnabled(boolean status) {
        return databaseUtils.updateAllStatusEnabled(status);
    }

    @Override
    public void updateAutoProfileTuneRefId(String refId,boolean enabled,String sourceId) {

        databaseUtils.updateAutoProfileTuneRefId(refId,enabled,sourceId);

    }

    /**
     * Stamps the status change with the current time in milliseconds before passing it on.
     */
    @Override
    public void updateNotificationStatus(String songId, boolean status) {
        databaseUtils.updateNotificationStatus(System.currentTimeMillis(),songId,status);
    }

    @Override
    public void updateNotificationTime(long time, String songId, boolean status) {
        databaseUtils.updateNotificationTime(time, songId, status);
    }

    /**
     * Goes to the same database call as updateAutoProfileTuneRefId, with songId in the refId slot
     * and referenceId in the sourceId slot.
     */
    @Override
    public void updatePlayRuleAutoList(String songId, boolean enable, String referenceId) {
        databaseUtils.updateAutoProfileTuneRefId(songId, enable, referenceId);
    }

    @Override
    public void updateProfileTuneEnabled(String referenceId, boolean status) {
        databaseUtils.updateStatusForAutoProfile(referenceId, status);
    }

    @Override
    public void updateSetStatus(String songId, boolean status) {
        databaseUtils.updateSetStatus(songId, status);
    }

}
