/*
 * Gives the host a set of static entry points into the auto-profile tune repository, the
 * auto-detect module manager and the digital star repository. The tune methods check whether a tag
 * is enabled and whether a response is allowed, and they apply enabled, set-status and config
 * updates. processEOCN reads the stored MSISDN, token and minimum gap. It then asks the digital
 * star repository whether the call qualifies; if it does, the callback throttles, records the
 * showing, looks up the contact and encodes both numbers. Last, it starts the main activity after
 * a short delay. For the map-based config update, the module manager is given the context before
 * it is used.
 */
package com.dordatix.autoprofile.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.dordatix.autoprofile.PluginUtils;
import com.dordatix.autoprofile.autodetectprofilerepository.AutoDetectRepositoryModuleManager;
import com.dordatix.autoprofile.autodetectprofilerepository.managers.AutoProfileTuneRepository;
import com.dordatix.autoprofile.autoprofiledetection.AutoDetectConstants;
import com.dordatix.autoprofile.calldetectionmodule.EncoderHelper;
import com.dordatix.autoprofile.calldetectionmodule.utils.ContactDetailProvider;
import com.dordatix.autoprofile.calldetectionmodule.utils.ContactModelDTO;
import com.dordatix.autoprofile.calldetectionmodule.utils.IContactDetailProvider;
import com.dordatix.autoprofile.digitalstarrepository.DigitalStarCopyRepository;
import com.dordatix.autoprofile.digitalstarrepository.DigitalStarRepositoryModuleManager;
import com.dordatix.autoprofile.digitalstarrepository.db.DigitalStarCopyDBUtils;
import com.dordatix.autoprofile.digitalstarrepository.managers.IDigitalStarManager;
import com.dordatix.autoprofile.digitalstarrepository.utils.DateUtils;
import com.dordatix.autoprofile.preference.SharedPrefProvider;
import com.onmobile.generatecodes.CodeGenerator;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class NativeConnectorHandler {
    /*
        Checks if the auto-profile tune mentioned in the tag is enabled or not
     */
    public static boolean isAutoProfileEnabled(Context context, String tag){
        // A null tag answers false without opening the repository.
        if (tag == null)
            return false;
        return new AutoProfileTuneRepository(context).getAutoTuneIsEnabled(tag);
    }

    /*
        Checks if the AUTO DETECT module is being initialised for the first time
     */
    public static boolean isInitFirstTime(){
        return AutoDetectRepositoryModuleManager.isInitFirstTime();
    }

    /*
        Checks if auto-profile tune can be shown to the user or not, based on `ON` or `OFF` state
     */
    public static boolean isResponseAllowed(Context context, AppConstants.AutoProfileState state, AppConstants.AutoProfileStatus status){
        String tag = null;
        // UNKNOWN, or any name without a case, leaves tag null, so the method falls through to
        // false.
        switch (state.name().toUpperCase()){

            case "SILENT":
                tag     = AutoDetectConstants.PROFILE_TUNES.SILENT.value();
                break;

            case "LOW_BATTERY":
                tag     = AutoDetectConstants.PROFILE_TUNES.LOWBATTERY.value();
                break;

            case "ROAMING":
                tag     = AutoDetectConstants.PROFILE_TUNES.ROAMING.value();
                break;

            case "MEETING":
                tag     = AutoDetectConstants.PROFILE_TUNES.MEETING.value();
                break;
        }

        if (tag != null) {
            AutoProfileTuneRepository repository = new AutoProfileTuneRepository(context);

            // For status ON the answer comes from the repository's time-interval check. For OFF or
            // UNKNOWN an enabled tune is always allowed; for example, MEETING enabled with OFF
            // gives true.
            if (repository.getAutoTuneIsEnabled(tag)) {
                if (status == AppConstants.AutoProfileStatus.ON){
                    return repository.doCheckTimeInterval(tag);
                }
                return true;
            }
        }
        return false;
    }

    /*
        Get SharedPreference database values and checks if digital star trigger can happen or not
     */
    public static void processEOCN(Context context, String eocnNumber, String callType){
        SharedPrefProvider prefProvider = SharedPrefProvider.getInstance(context);

        String mMsisdn = prefProvider.getMsisdn();
        String mUserToken = prefProvider.getUserToken();
        int mDigitalStarMinimumGap = prefProvider.getDigitalStarMinimumGap();

        // If the MSISDN, the token or the number is empty, nothing is requested and neither
        // callback runs.
        if (
                !TextUtils.isEmpty(mMsisdn)
                && !TextUtils.isEmpty(mUserToken)
                && !TextUtils.isEmpty(eocnNumber)
        ){
            // The repository receives the call type, the number, the stored MSISDN and the current
            // time, and answers through one of the two callbacks.
            new DigitalStarCopyRepository(context).digitalStarCopyToBeShowForTheCall(callType, eocnNumber, mMsisdn, Calendar.getInstance(), new IDigitalStarManager() {
                @Override
                public void digitalStarCopyRequestForTheCall(String callType, String callerMSISDN, String calleeMSISDN, Calendar date) {
                    // This is the digitalstarrepository provider class, a different store from the
                    // SharedPrefProvider read above.
                    com.dordatix.autoprofile.digitalstarrepository.provider.SharedPrefProvider prefProvider = com.dordatix.autoprofile.digitalstarrepository.provider.SharedPrefProvider.getInstance(context);
                    // With no stored value the default 0 gives the epoch date, so isSameDate is
                    // false and the gap check cannot block the first showing.
                    long lastDsTimestamp = prefProvider.getSharedLong("last_digital_star_timestamp", 0L);

                    String lastTakenTimeStamp = DateUtils.getDayFromDateObject(new Date(lastDsTimestamp));
                    String currentTimeStamp = DateUtils.getDayFromDateObject(new Date());
                    boolean isSameDate = currentTimeStamp.equals(lastTakenTimeStamp);

                    long currentTimeLong = System.currentTimeMillis();

                    long delta = currentTimeLong - lastDsTimestamp;
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(delta);

                    // The call is skipped only when both conditions hold. With a gap of 30, a last
                    // showing at 10:00 and a call at 10:20 today, 20 <= 30 returns early. A call
                    // at 00:05 after one at 23:50 on the day before proceeds, because the day
                    // strings differ.
                    if (minutes <= mDigitalStarMinimumGap && isSameDate) {
                        return;
                    }

                    // The timestamp is stored before the contact lookup and activity launch, so a
                    // later call inside the gap is suppressed even if those steps do not finish.
                    com.dordatix.autoprofile.digitalstarrepository.provider.SharedPrefProvider.getInstance(context)
                            .writeSharedLongValue(
                            "last_digital_star_timestamp",
                            System.currentTimeMillis()
                    );
                    // Marks the slot's call type and the contact as shown today, as the repository checks
                    new DigitalStarCopyDBUtils(context).updateCallCountForTimeSlot(date, callType);
                    DigitalStarRepositoryModuleManager.updateDigitalStarDatabaseContact(context, eocnNumber);

                    // The number is set now; the name is filled in by the contact callback and
                    // then read inside the delayed runnable.
                    ContactModelDTO dto = new ContactModelDTO();
                    dto.setMobileNumber(eocnNumber);

                    IContactDetailProvider provider = (info) -> {
                        dto.setName(info.getName());

                        // Both keys are derived with the same user token, and each encode call
                        // opens its own input stream from EncoderHelper.
                        List<String> callerMsisdnKey = EncoderHelper.getEncoderParameter(context, callerMSISDN, mUserToken);
                        List<String> calledMsisdnKey = EncoderHelper.getEncoderParameter(context, calleeMSISDN, mUserToken);

                        String callerMsisdnEncoded   = CodeGenerator.encode(EncoderHelper.getInputStream(context), callerMsisdnKey);
                        String calledMsisdnEncoded   = CodeGenerator.encode(EncoderHelper.getInputStream(context), calledMsisdnKey);

                        // new Handler() binds to the looper of the thread running this callback,
                        // which must have one; the launch runs 100 ms later on that thread.
                        new Handler().postDelayed(() -> {
                            Class mainActivity = PluginUtils.Companion.getMainActivityClass(context);

                            Intent openIntent = new Intent(context, mainActivity);

                            Bundle bundle = new Bundle();
                            bundle.putString(AppConstants.EXTRA_EOCN_CALLER_MSISDN, callerMSISDN);
                            bundle.putString(AppConstants.EXTRA_EOCN_CALLED_MSISDN, calleeMSISDN);
                            bundle.putString(AppConstants.EXTRA_EOCN_CALLER_MSISDN_KEY, callerMsisdnEncoded);
                            bundle.putString(AppConstants.EXTRA_EOCN_CALLED_MSISDN_KEY, calledMsisdnEncoded);
                            bundle.putString(AppConstants.EXTRA_EOCN_CALL_TYPE, callType);
                            bundle.putString(AppConstants.EXTRA_EOCN_CONTACT_NAME, dto.getName());

                            openIntent.putExtras(bundle);
                            openIntent.setAction(AppConstants.ACTION_EOCN_DETECTED);
                            // FLAG_ACTIVITY_NEW_TASK is required because the context used to start
                            // the activity need not be an Activity.
                            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(openIntent);
                        }, 100);
                    };

                    ContactDetailProvider contactDetailProvider = new ContactDetailProvider(
                            context,
                            eocnNumber,
                            provider
                    );

                    contactDetailProvider.execute();
                }

                @Override
                public void noValidCallError() {
                    // A call the repository rejects is only printed; no state is written.
                    System.out.print("noValidCallError");
                }
            });
        }
    }

    /*
        Reset DATABASE
     */
    public static boolean resetAllData(Context context){
        // The tune database is reset first, and the module manager gets the context before its own
        // reset; the method always reports true.
        new AutoProfileTuneRepository(context).resetDataBase();
        AutoDetectRepositoryModuleManager.setAppContext(context);
        AutoDetectRepositoryModuleManager.reset();
        return true;
    }

    /*
        Updates the enabled status of all auto-profile tunes
     */
    public static boolean updateAllStatusEnabled(Context context, boolean status){
        // Returns whatever the repository reports for the bulk enable or disable.
        return new AutoProfileTuneRepository(context).updateAllStatusEnabled(status);
    }

    /*
        Updates the detailed auto-profile tune list from the app config and, on the first
        init, enables all tunes.
     */
    public static boolean updateAppConfigProfileListIdsWithMap(Context context, Map<String, Object> info){
        // Populating Auto Profile Tune details
        AutoDetectRepositoryModuleManager.setAppContext(context);
        // The context must be set on the module manager before this update.
        AutoDetectRepositoryModuleManager.updateAppConfigDetailProfileList(info);

        // The first-init check runs after the list is stored; only on the first init are all tunes
        // enabled, and that result is returned.
        if (isInitFirstTime()){
            return updateAllStatusEnabled(context, true);
        }
        return true;
    }

    /*
        Updates the auto-profile tune ID list from the app config.
     */
    public static boolean updateAppConfigProfileListIds(Context context, Object profileList){
        // Populating Auto Profile Tune ID List
        AutoDetectRepositoryModuleManager.updateAppConfigProfileListIds(context, profileList);
        // Always returns true, whatever the module manager did with the list.
        return true;
    }

    /*
        Updates DigitalStar DataBase with the slot value from the app config
     */
    public static boolean updateAppConfigCallDigitalStarCopy(Context context, Object digitalStarConfig){
        // Digital Star Database Update
        if (digitalStarConfig != null){
            // Null config is skipped and still returns true; a non-null value is cast, so it must
            // be a String or a ClassCastException is thrown.
            DigitalStarRepositoryModuleManager.updateDigitalStarDatabaseSlot(context, (String) digitalStarConfig);
        }
        return true;
    }

    /*
        Updates the set status of the autoprofile tune, if both tag and status are given
     */
    public static boolean updateAutoProfileTuneSetStatus(Context context, Map<String, Object> info){
        Object tag   = info.get("tag");
        Object status   = info.get("status");

        // Both values are required and must be a String and a Boolean; if either is missing,
        // nothing is written and false is returned.
        if (tag != null && status != null){
            new AutoProfileTuneRepository(context).updateSetStatus((String) tag, (Boolean) status);
            return true;
        }
        return false;
    }

    /**
     * Same checks and casts as updateAutoProfileTuneSetStatus, but writes the tune's enabled flag
     * instead of its set status.
     */
    public static boolean updateAutoProfileTuneEnableStatus(Context context, Map<String, Object> info){
        Object tag   = info.get("tag");
        Object status   = info.get("status");

        if (tag != null && status != null){
            new AutoProfileTuneRepository(context).updateProfileTuneEnabled((String) tag, (Boolean) status);
            return true;
        }
        return false;
    }
}
