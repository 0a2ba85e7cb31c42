package com.dordatix.autoprofile.autoprofiledetection;

/**
 * Receives the profile changes found by the detection: silent/general ringer mode, low/okay
 * battery, roaming/home network.
 */
public abstract class IAutoDetectStateHandler {

    public abstract void onLowBatteryEventReceived();

    public abstract void onLowBatteryOkayEventReceived();

    public abstract void onGeneralEventReceived();

    public abstract void onSilentEventReceived();

    public abstract void onRoamingEventReceived();

    public abstract void onOutOfRoamingEventReceived();
}
