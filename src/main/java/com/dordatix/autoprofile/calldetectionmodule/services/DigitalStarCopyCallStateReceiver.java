/*
 * Turns phone-state and new-outgoing-call broadcasts into start and end callbacks on a shared
 * DigitalStarCallStateHandler. A new-outgoing-call broadcast reports an outgoing start at once and
 * records the dialled number statically. The first phone-state broadcast creates the static
 * PhonecallStartEndDetector and registers it with TelephonyManager. From then on, its lastState
 * tracks the current call.
 */
package com.dordatix.autoprofile.calldetectionmodule.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dordatix.autoprofile.calldetectionmodule.callback_manager.DigitalStarCallStateHandler;
import com.dordatix.autoprofile.calldetectionmodule.callback_manager.ICallStateHandler;

import java.util.Date;

public class DigitalStarCopyCallStateReceiver extends BroadcastReceiver {
    /**
     * Static so that one telephony registration survives across receiver instances; the services
     * clear it when they stop listening.
     */
    public static PhonecallStartEndDetector listener;
    public Context mContext;
    private String TAG = getClass().getName();
    private static String mIncomingNumber;
    private static String mOutingCallNumber;
    private boolean copyToStarIsEnabled = false;
    private boolean isOutgoingCallStarts = false;
    /**
     * Created lazily from the first receiving context, then shared by the receiver and its
     * detector.
     */
    public static ICallStateHandler digitalStarCallStateHandler;

    public static String getOutgoingCallNumber() {
        return mOutingCallNumber;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "call state receiving starts");
        mContext = context;

            if (digitalStarCallStateHandler == null)
                digitalStarCallStateHandler = new DigitalStarCallStateHandler(context);

// A broadcast without an action or without extras throws here. The exception is caught and
// printed, and the rest of the broadcast is skipped.
try {

    if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
        Log.e(TAG, "outgoing call started");
        isOutgoingCallStarts = true;
        digitalStarCallStateHandler.onOutgoingCallStarted(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
        // Stored statically so the detector can report the outgoing end when the telephony
        // callback gives no number.
        mOutingCallNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

    } else {
        intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
        mIncomingNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

    }
    if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {

        // Only the first phone-state broadcast registers a listener; later ones reuse it.
        if (listener == null) {
            listener = new PhonecallStartEndDetector();
            listener.setOutgoingNumber(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        // setOutgoingNumber only logs the value; nothing is stored.
        listener.setOutgoingNumber(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
    }
}catch (Exception e){
    e.printStackTrace();
}
        }


    /**
     * An inner class, so each detector keeps the receiver that created it and uses that receiver's
     * mContext and tag.
     */
    public class PhonecallStartEndDetector extends PhoneStateListener {
        Date callStartTime;
        boolean isIncoming;
        boolean isIncomingPicked;
        /**
         * -1 means no call is in progress; it is set back after each reported end.
         */
        int lastState = -1;

        public void setOutgoingNumber(String phoneNumber){

            Log.d(TAG, "setOutgoingNumber: "+phoneNumber);

        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            Log.d(TAG, "onCallStateChanged: "+state);

            if (digitalStarCallStateHandler == null )
                digitalStarCallStateHandler = new DigitalStarCallStateHandler(mContext);

            // Repeated RINGING or OFFHOOK reports are ignored. A repeated IDLE falls through and
            // is dropped by the -1 check below.
            if(lastState == state){
                //No change, debounce extras
                Log.d(TAG, "onCallStateChanged: " + "CallListener found same state = " + lastState);
                if(lastState!= TelephonyManager.CALL_STATE_IDLE){
                    return;
                }

            }

            if (state == TelephonyManager.CALL_STATE_IDLE) {
                //Incoming or Outgoing ended
                if (lastState == -1)
                    return;
                Log.e(TAG, "CALL_STATE_IDLE ");


                // Ringing straight to idle is a call that was never answered. It is reported as an
                // incoming end only when a number is known.
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {

                    if (incomingNumber != null && !incomingNumber.isEmpty())
                        digitalStarCallStateHandler.onIncomingCallEnded(incomingNumber);

                    lastState = -1;
                    return;
                }

                // Example: RINGING, then OFFHOOK, then IDLE reports an incoming start and sets
                // isIncoming on pickup. It then ends here with onIncomingCallEnded.
                if (isIncoming) {//Incoming call

                    digitalStarCallStateHandler.onIncomingCallEnded(incomingNumber);

                    lastState = -1;
                    return;
                }


                //Outgoing call

                Log.e(TAG, "what is calling number " + incomingNumber);
                // Without a number from the callback, the number from the last new-outgoing-call
                // broadcast is used.
                if (incomingNumber != null && !incomingNumber.isEmpty())
                    digitalStarCallStateHandler.onOutgoingCallEnded(incomingNumber);

                else
                    digitalStarCallStateHandler.onOutgoingCallEnded(getOutgoingCallNumber());

                lastState = -1;

            } else if (state == TelephonyManager.CALL_STATE_RINGING) {

                Log.e(TAG, "CALL_STATE_RINGING ");
                isIncoming = true;
                digitalStarCallStateHandler.onIncomingCallStarted(incomingNumber);

                lastState = state;

            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {

                if (incomingNumber == null) {

                    Log.e(TAG, "CALL_STATE_OFFHOOK ");

                }

                // OFFHOOK not preceded by RINGING is taken as an outgoing call and reported with
                // the callback's number. After RINGING, it is an answered incoming call.
                if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                    isIncoming = false;

                    digitalStarCallStateHandler.onOutgoingCallStarted(incomingNumber);

                } else {
                    isIncoming = true;
                }


                lastState = state;
            }
        }


    }
}
