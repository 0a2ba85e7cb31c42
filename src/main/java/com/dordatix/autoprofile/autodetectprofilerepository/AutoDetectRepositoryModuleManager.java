package com.dordatix.autoprofile.autodetectprofilerepository;

import android.content.Context;

import com.dordatix.autoprofile.autodetectprofilerepository.db.AutoProfileTuneDBUtils;
import com.dordatix.autoprofile.autodetectprofilerepository.dto.AutoProfileTuneList;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoDetectRepositoryModuleManager {
    /**
     * Holds the context of the last call that brings one (updateAppConfigProfileListIds, or
     * NativeConnectorHandler before a reset or a profile map). Every other method passes it on.
     */
    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * If the module got initialized first time then return true, else false
     */
    public static boolean isInitFirstTime() {
        boolean result;
        AutoProfileSharedPrefProvider autoProfileSharedPrefProvider =
                AutoProfileSharedPrefProvider.getInstance(appContext);
        // The stored flag is read with a default of true, so it reads true until false has been
        // written.
        result =
                autoProfileSharedPrefProvider.getSharedBoolean(
                        ProfileTuneSharedPrefConstants.IS_INIT_FIRST_TIME, true);

        // This write comes after the read, so the first call returns true and later calls return
        // false.
        autoProfileSharedPrefProvider.writeSharedBooleanValue(
                ProfileTuneSharedPrefConstants.IS_INIT_FIRST_TIME, false);

        return result;
    }

    /**
     * Resets the shared preference values
     */
    public static void reset() {
        AutoProfileSharedPrefProvider autoProfileSharedPrefProvider =
                AutoProfileSharedPrefProvider.getInstance(appContext);
        autoProfileSharedPrefProvider.reset();
    }

    /**
     * Stores the profile list into shared preference
     */
    public static void updateAppConfigDetailProfileList(Map<String, Object> bundle) {
        updateSharedPrefs(bundle);
    }

    /**
     * Keeps the context and updates the profile list in the database
     */
    public static void updateAppConfigProfileListIds(Context context, Object profileList) {
        appContext = context;
        updateAutoDetectDatabase(profileList);
    }

    private static void updateAutoDetectDatabase(Object profileList) {

        Gson gson = new Gson();
        JSONObject jsonObject = null;
        try {
            // The toString text of profileList must be a JSON object.
            jsonObject = new JSONObject(profileList.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Type type = new TypeToken<LinkedTreeMap>() {
        }.getType();

        // Gson reads that text into a LinkedTreeMap, which keeps the keys in their JSON order.
        LinkedTreeMap tuneListResponse =
                gson.fromJson(jsonObject.toString(), type);

        AutoProfileTuneDBUtils.getInstance(appContext).insertOrUpdateAutoDetect(tuneListResponse);

    }

    private static void updateSharedPrefs(Map<String, Object> bundle) {
        // The map is wrapped in AutoProfileTuneList so it is stored as one object under
        // AUTO_PROFILE_LIST.
        AutoProfileTuneList tuneList = new AutoProfileTuneList();
        tuneList.setProfile_list(bundle);
        AutoProfileSharedPrefProvider.getInstance(appContext).writeSharedObjectValue(ProfileTuneSharedPrefConstants.AUTO_PROFILE_LIST, tuneList);
    }
}
