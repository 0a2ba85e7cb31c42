package br.com.fenrofen.rbt.data.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SmsCodeReceiver extends BroadcastReceiver
{
    private static final String TAG = "SmsCodeReceiver";

    /**
     * Callback for handing the text of a received SMS to the caller.
     */
    public interface SmsReceiverListener
    {
        void onSmsReceived(String message);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public static SmsCodeReceiver createAndRegisterItSelf(Context context, SmsReceiverListener listener)
    {
        return null;
    }
}
