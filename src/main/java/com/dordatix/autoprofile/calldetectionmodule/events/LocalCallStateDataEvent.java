/*
 * Mutable value object pairing a call state with a phone number, posted on the EventBus by the
 * call state handler. The number comes straight from intent extras or telephony callbacks and may
 * be null or empty.
 */
package com.dordatix.autoprofile.calldetectionmodule.events;

import com.dordatix.autoprofile.calldetectionmodule.GlobalConfigConstants;

public class LocalCallStateDataEvent {

    GlobalConfigConstants.CALL_STATE call_state;

    String number;

    public LocalCallStateDataEvent(GlobalConfigConstants.CALL_STATE call_state, String number) {
        this.call_state = call_state;
        this.number = number;
    }

    public GlobalConfigConstants.CALL_STATE getCall_state() {
        return call_state;
    }

    public String getNumber() {
        return number;
    }

    public void setCall_state(GlobalConfigConstants.CALL_STATE call_state) {
        this.call_state = call_state;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
