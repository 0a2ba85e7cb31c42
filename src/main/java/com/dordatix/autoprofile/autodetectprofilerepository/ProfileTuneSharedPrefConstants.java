/*
 * Key strings of two stored values; changing one leaves data saved under the old key unread.
 */
package com.dordatix.autoprofile.autodetectprofilerepository;

/**
 * Keys of AutoProfileSharedPrefProvider.
 */
public class ProfileTuneSharedPrefConstants {
    public static final String IS_INIT_FIRST_TIME = "is_init_first_time";
    public static final String AUTO_PROFILE_LIST = "auto_profile_list";
}
