package com.dordatix.autoprofile.calldetectionmodule.utils;

/**
 * A phone number and the name the contacts give it (null when none).
 */
public class ContactModelDTO {
    private String mobileNumber;
    private String name;

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
