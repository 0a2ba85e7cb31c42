/*
 * Mutable record pairing a phone number and a call type string with the Calendar time of the call.
 */
package com.dordatix.autoprofile.digitalstarrepository.model;

import java.util.Calendar;

public class DigitalStarCopyDBModel {
    private String phoneNumber;
    private String typeOfCall;
    /**
     * The Calendar is stored by reference, so changing the instance after construction, or the one
     * returned by getTimeOfCall, also changes what this record holds.
     */
    private Calendar timeOfCall;

    public DigitalStarCopyDBModel(String phoneNumber, String typeOfCall, Calendar timeOfCall) {
        this.phoneNumber = phoneNumber;
        this.typeOfCall = typeOfCall;
        this.timeOfCall = timeOfCall;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Calendar getTimeOfCall() {
        return timeOfCall;
    }

    public String getTypeOfCall() {
        return typeOfCall;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setTimeOfCall(Calendar timeOfCall) {
        this.timeOfCall = timeOfCall;
    }

    public void setTypeOfCall(String typeOfCall) {
        this.typeOfCall = typeOfCall;
    }
}
