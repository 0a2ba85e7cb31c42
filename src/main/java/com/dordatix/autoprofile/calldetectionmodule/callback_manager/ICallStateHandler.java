package com.dordatix.autoprofile.calldetectionmodule.callback_manager;

/**
 * Receives the starts and ends of calls found by the call detection, with the other party's number.
 */
public abstract class ICallStateHandler {

    public abstract void onOutgoingCallStarted(String callNumber);

    public abstract void onIncomingCallStarted(String callNumber);

    public abstract void onOutgoingCallEnded(String callNumber);

    public abstract void onIncomingCallEnded(String callNumber);

    public abstract void onMissedCall(String callNumber);
}
