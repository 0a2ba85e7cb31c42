/*
 * Declares the time-slot store with two insertUpdateTimeSlot overloads, one for a slot list and
 * one for a whole config, plus the checks and counter updates that take a Calendar time and a call
 * type.
 */
package com.dordatix.autoprofile.digitalstarrepository.db;

import com.dordatix.autoprofile.digitalstarrepository.dto.DigitalStarCopyConfigDTO;
import com.dordatix.autoprofile.digitalstarrepository.model.DigitalStarCopyContactDBDTO;
import com.dordatix.autoprofile.digitalstarrepository.model.DigitalStarCopyTimeSlot;

import java.util.Calendar;
import java.util.List;

/**
 * The time slots of digital_star.db, and (nested) its contacts already shown.
 */
public interface IDigitalStarCopyDBUtils {

    boolean deleteAllExpiredTimeSlots();

    void insertUpdateTimeSlot(List<DigitalStarCopyTimeSlot> timeSlotList);

    void insertUpdateTimeSlot(DigitalStarCopyConfigDTO config);

    boolean isContentToBeShownForCallType(Calendar currentTime, String callType);

    boolean resetAllCallCounterValue();

    boolean updateCallCountForTimeSlot(Calendar currentTime, String callType);

    /**
     * Nested, so outside this file it is named
     * IDigitalStarCopyDBUtils.IDigitalStarToCopyContactsDBUtils; as a member interface it is
     * implicitly public and static.
     */
    interface IDigitalStarToCopyContactsDBUtils {

        void closeDB();

        void deleteTable();

        boolean insertContact(DigitalStarCopyContactDBDTO dbdto);

        boolean isContentToBeShownForContact(String number);

        boolean isTableExists();

        boolean updateContact(DigitalStarCopyContactDBDTO dbdto);
    }
}
