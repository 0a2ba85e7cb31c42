package com.dordatix.autoprofile.digitalstarrepository.managers;

import java.util.Calendar;

/**
 * Told by DigitalStarCopyRepository whether an ended call gets its content.
 */
public interface IDigitalStarManager {

    void digitalStarCopyRequestForTheCall(String callType, String callerMSISDN, String calleeMSISDN, Calendar date);

    void noValidCallError();
}
