/*
 * Handles call-state broadcasts whose action is "digital_star_notification", reading a
 * "call_state" and a "call_number" extra. Only the end of an incoming or outgoing call triggers
 * work, by calling NativeConnectorHandler.processEOCN with the number and a call-type constant;
 * start events are only logged.
 */
package com.dordatix.autoprofile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dordatix.autoprofile.calldetectionmodule.GlobalConfigConstants;
import com.dordatix.autoprofile.digitalstarrepository.DigitalStarCopyConstants;
import com.dordatix.autoprofile.utils.NativeConnectorHandler;

import java.util.Locale;

public class CallDetectionReceiver extends BroadcastReceiver {

    /**
     * Broadcasts with any other action, or a null intent, are ignored.
     */
    private String ACTION = "digital_star_notification";

    private static String TAG = CallDetectionReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {


        // The if covers the whole try block, so only matching intents reach it; any failure
        // inside, including an unknown call_state rejected by valueOf, is printed and swallowed.
        if(intent != null && ACTION.equals(intent.getAction()))
        try {

            String stringState = intent.getStringExtra("call_state");

            if(stringState != null) {

                GlobalConfigConstants.CALL_STATE state = GlobalConfigConstants.CALL_STATE
                        .valueOf(stringState.toUpperCase(Locale.ROOT));

                // The number extra is not checked and may reach processEOCN as null.
                String number = intent.getStringExtra("call_number");

                switch (state) {
                    case ON_INCOMING_START:
                        System.out.println(TAG + " ON_INCOMING_START");

                        break;
                    case ON_INCOMING_END:
                        System.out.println(TAG + " ON_INCOMING_END");
                        NativeConnectorHandler.processEOCN(context, number, DigitalStarCopyConstants.CALL_TYPE_INCOMING);

                        break;
                    case ON_OUTGOING_START:
                        System.out.println(TAG + " ON_OUTGOING_START");

                        break;
                    case ON_OUTGOING_END:
                        System.out.println(TAG + " ON_OUTGOING_END");
                        NativeConnectorHandler.processEOCN(context, number, DigitalStarCopyConstants.CALL_TYPE_OUTGOING);

                        break;
                }

            }


        } catch (Exception e){
            e.printStackTrace();
        }

    }
}
