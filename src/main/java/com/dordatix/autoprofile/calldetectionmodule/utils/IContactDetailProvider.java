package com.dordatix.autoprofile.calldetectionmodule.utils;

/**
 * Receives, on the main thread, the contact found by ContactDetailProvider.
 */
public interface IContactDetailProvider {

    void onContactDetail(ContactModelDTO contact);
}
