/*
 * Static helpers that format and parse dates with shared SimpleDateFormat instances built on the
 * device's default locale and time zone.
 */
package com.dordatix.autoprofile.autodetectprofilerepository.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * Pattern used by getDateTime and by both parsers that take no explicit format.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat INAPPNOTIFICATION_BANNER_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat SUBSCRIPTION_DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    public static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());


    /**
     * Adds through Calendar, so day, month and year roll over; negative hours move backwards.
     */
    public static Date addHours(Date date, int hours) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.HOUR_OF_DAY, hours);
        return cal.getTime();
    }
    /**
     * Returns epoch milliseconds, or 0 when the string does not match the yyyy-MM-dd HH:mm:ss
     * pattern; the failure is only printed, never thrown.
     */
    public static long getDateInMilliSeconds(String dateString) {

        long dateInMilliseconds = 0;
        try
        {
             Date date_app = dateFormat.parse(dateString);
             dateInMilliseconds = date_app.getTime();
            System.out.println("Date in milli :: " + dateInMilliseconds);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        return dateInMilliseconds;
    }
    /**
     * A null date gives an empty string rather than an exception.
     */
    public static String getDateSubscription(Date date) {
        if (date != null) {
            return SUBSCRIPTION_DATE_FORMAT.format(date);
        }
        return "";
    }


    public static String getDateTime()
    {
        Date date = new Date();
        return dateFormat.format(date);
    }
    /**
     * Returns null when parsing fails, unlike getDateInMilliSeconds, which returns 0.
     */
    public static Date getDateTimeFromString(String dataTime)
    {
        Date convertedDate = null;
        try {
           convertedDate = dateFormat.parse(dataTime);
        } catch (ParseException e) {
            return null;
        }
        return convertedDate;
    }
    public static String getDayFromDateObject(Date date) {
        return DAY_FORMAT.format(date);
    }
    /**
     * Same as the one-argument form but with a caller-supplied format, such as the constants
     * above.
     */
    public static Date getDateTimeFromString(String dataTime, SimpleDateFormat format)
    {
        try {
           return format.parse(dataTime);
        }catch (ParseException e )
        {
            return null;
        }
    }
}
