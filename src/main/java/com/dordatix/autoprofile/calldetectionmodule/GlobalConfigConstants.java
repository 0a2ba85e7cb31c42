/*
 * Holds the preference key strings and the enum of call states that travels in call-state events,
 * where each constant's value is its own name.
 */
package com.dordatix.autoprofile.calldetectionmodule;

public class GlobalConfigConstants {

    public static final String RECENT_CALL_STATE = "call_state";
    public static final String CALL_NUMBER = "call_number";

    /**
     * Enum for call state
     */
    public enum CALL_STATE {

        ON_INCOMING_START("ON_INCOMING_START"),
        ON_INCOMING_END("ON_INCOMING_END"),
        ON_OUTGOING_START("ON_OUTGOING_START"),
        ON_OUTGOING_END("ON_OUTGOING_END"),
        /**
         * CallDetectApplication.onEvent has no branch for this state.
         */
        ON_MISSED_CALL("ON_MISSED_CALL");
        private String value;

        CALL_STATE(String value) {
            this.value = value;
        }

        /**
         * Gives the text that CallDetectApplication logs for each event.
         */
        public String value() {
            return this.value;
        }
    }
}
