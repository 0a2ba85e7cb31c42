package com.dordatix.autoprofile.calldetectionmodule;

import android.content.Context;

import com.dordatix.ringtone.sdk.download.action.CodeTableReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The parts and code table that com.onmobile.generatecodes turns into the key of a number, in the
 * shape of the ringtone SDK's preview URL: a time stamp, then key=value parts.
 */
public class EncoderHelper {

    public static List<String> getEncoderParameter(Context context, String msisdn, String userToken) {
        // Seconds since the start of the current GMT year, as PreviewUrlBuilder counts them
        Calendar cl = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        long timeStamp = ((cl.get(Calendar.DAY_OF_YEAR) - 1) * 24L * 60 * 60) + (cl.get(Calendar.HOUR_OF_DAY) * 60L * 60)
                + (cl.get(Calendar.MINUTE) * 60L) + cl.get(Calendar.SECOND);
        List<String> parts = new ArrayList<>();
        parts.add(Long.toString(timeStamp));
        parts.add("MSISDN=" + msisdn);
        parts.add("token=" + userToken);
        return parts;
    }

    /** The asset codetable.txt. */
    public static InputStream getInputStream(Context context) {
        return CodeTableReader.openCodeTable(context);
    }
}
