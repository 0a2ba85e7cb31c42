/*
 * Broadcast receiver that keeps the handler passed to its constructor in a static field, shared by
 * all instances and replaced by each new one. Its onReceive does nothing with incoming broadcasts.
 */
package com.dordatix.autoprofile.calldetectionmodule.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dordatix.autoprofile.calldetectionmodule.callback_manager.ICallStateHandler;

public class CallDetectLocalReceiver extends BroadcastReceiver {
    private static ICallStateHandler mICallStateHandler;
    public CallDetectLocalReceiver(ICallStateHandler iCallStateHandler) {
        mICallStateHandler = iCallStateHandler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
