/*
 * Provides static entry points that write into the digital star repository's stores. The auth
 * token goes to shared preferences under "auth_token", a contact row goes to the contacts
 * database, and time slots parsed from a JSON config go to the slot database. Each call builds its
 * own database helper from the given context, so nothing is held between calls.
 */
package com.dordatix.autoprofile.digitalstarrepository;

import android.content.Context;

import com.dordatix.autoprofile.digitalstarrepository.db.DigitalStarCopyContactsDBUtils;
import com.dordatix.autoprofile.digitalstarrepository.db.DigitalStarCopyDBUtils;
import com.dordatix.autoprofile.digitalstarrepository.dto.DigitalStarCopyConfigDTO;
import com.dordatix.autoprofile.digitalstarrepository.model.DigitalStarCopyContactDBDTO;
import com.dordatix.autoprofile.digitalstarrepository.provider.SharedPrefProvider;
import com.dordatix.autoprofile.digitalstarrepository.utils.DateUtils;
import com.google.gson.Gson;

public class DigitalStarRepositoryModuleManager {

    public static String digitalStarUserAuthToken(Context context) {
        return SharedPrefProvider.getInstance(context).getSharedString("auth_token", "");
    }

    /**
     * Keeps only the last ten characters, so "+911234567890" (13 characters) becomes "1234567890",
     * while ten or fewer pass unchanged.
     */
    private static String getLastDigits(String mobileNumber) {
        return mobileNumber.length() > 10 ? mobileNumber.substring(mobileNumber.length() - 10, mobileNumber.length()) : mobileNumber;
    }

    private static DigitalStarCopyConfigDTO parseDigitalStarConfig(String digitalStarConfigString) {
        return new Gson().fromJson(digitalStarConfigString, DigitalStarCopyConfigDTO.class);
    }

    public static void updateDigitalStarDatabaseContact(Context context, String mobile_number) {
        // A null number is ignored. Trimming comes before truncation so that surrounding
        // whitespace does not count toward the ten characters kept.
        if (mobile_number != null) {
            mobile_number = mobile_number.trim();
            DigitalStarCopyContactDBDTO digitalStarCopyContactDBDTO = new DigitalStarCopyContactDBDTO(
                    getLastDigits(mobile_number), true, DateUtils.getDateTime());
            DigitalStarCopyContactsDBUtils databaseUtils = new DigitalStarCopyContactsDBUtils(context);
            databaseUtils.insertContact(digitalStarCopyContactDBDTO);
        }

    }

    public static void updateDigitalStarDatabaseSlot(Context context, String digitalStarConfigString) {
        DigitalStarCopyDBUtils databaseUtils = new DigitalStarCopyDBUtils(context);
        databaseUtils.insertUpdateTimeSlot(parseDigitalStarConfig(digitalStarConfigString));
    }

    public static void updateDigitalStarUserAuthToken(Context context, String auth_token) {
        SharedPrefProvider.getInstance(context).writeSharedStringValue("auth_token", auth_token);
    }

}
