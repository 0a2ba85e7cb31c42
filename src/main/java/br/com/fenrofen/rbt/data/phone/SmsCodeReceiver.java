package br.com.fenrofen.rbt.data.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsCodeReceiver extends BroadcastReceiver
{
    private static final String TAG = "SmsCodeReceiver";

    // The validation code is the first run of 4 to 8 digits in the message
    private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");

    private SmsReceiverListener listener;

    /**
     * Callback for handing the validation code of a received SMS to the caller (null when the
     * message holds none).
     */
    public interface SmsReceiverListener
    {
        void onSmsReceived(String message);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null || !Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            return;
        }
        StringBuilder body = new StringBuilder();
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            if (sms != null && sms.getMessageBody() != null) {
                body.append(sms.getMessageBody());
            }
        }
        Matcher matcher = CODE_PATTERN.matcher(body);
        String code = matcher.find() ? matcher.group() : null;
        Log.d(TAG, "SMS received, code found: " + (code != null));
        listener.onSmsReceived(code);
    }

    /**
     * Registers a new receiver for incoming SMS on the context; the caller unregisters it.
     */
    public static SmsCodeReceiver createAndRegisterItSelf(Context context, SmsReceiverListener listener)
    {
        SmsCodeReceiver receiver = new SmsCodeReceiver();
        receiver.listener = listener;
        IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        return receiver;
    }
}
