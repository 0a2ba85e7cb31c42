package com.dordatix.autoprofile.digitalstarrepository;

/**
 * Call types (sent to Dart as call_type) and the preference key of the last call's day.
 */
public class DigitalStarCopyConstants {
    public static final String CALL_TYPE_INCOMING = "incoming";
    public static final String CALL_TYPE_OUTGOING = "outgoing";
    public static final String LAST_CALL_PREF_KEY = "digital_star_last_call_date";
}
