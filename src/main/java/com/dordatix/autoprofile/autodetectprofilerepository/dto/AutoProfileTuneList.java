/*
 * Wraps one map from keys to stored tune objects; the repository loads it from shared preferences
 * and looks tunes up by key.
 */
package com.dordatix.autoprofile.autodetectprofilerepository.dto;

import java.util.Map;

public class AutoProfileTuneList {
    Map<String,Object> profile_list;

    public AutoProfileTuneList() {
    }

    public Map<String,Object> getProfile_list() {
        return profile_list;
    }

    public void setProfile_list(Map<String,Object> tunes_list) {
        this.profile_list = tunes_list;
    }

}
