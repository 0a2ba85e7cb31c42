package com.dordatix.autoprofile.calldetectionmodule.services;

/**
 * A service that listens for calls through DigitalStarCopyCallStateReceiver.
 */
public interface ICallDetectService {

    void startDigitalStarCopyBroadcastReceiver();

    void stopDigitalStarCopyBroadcastReceiver();
}
