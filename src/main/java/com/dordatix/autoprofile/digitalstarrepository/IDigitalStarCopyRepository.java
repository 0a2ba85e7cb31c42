package com.dordatix.autoprofile.digitalstarrepository;

import com.dordatix.autoprofile.digitalstarrepository.managers.IDigitalStarManager;

import java.util.Calendar;

/**
 * Decides whether the content is shown for an ended call and tells the manager.
 */
public interface IDigitalStarCopyRepository {

    boolean digitalStarCopyToBeShowForTheCall(String callType, String phoneNumber, String msisdn, Calendar callTime,
                                              IDigitalStarManager iDigitalStarManager);
}
