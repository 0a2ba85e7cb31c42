/*
 * Converts between Date objects, millisecond timestamps and strings in fixed patterns, using a set
 * of static SimpleDateFormat instances that every caller shares. The parsing methods never throw a
 * ParseException: a failed parse becomes 0 or null, depending on the method.
 */
package com.dordatix.autoprofile.autoprofiledetection.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Pattern "yyyy-MM-dd HH:mm:ss", used by getDateInMilliSeconds, getDateTime and the
     * one-argument getDateTimeFromString, so those three read and write the same text form.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat INAPPNOTIFICATION_BANNER_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static final SimpleDateFormat SUBSCRIPTION_DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    /**
     * Calendar carries the value over into the next day or month, so 23:00 plus 2 hours gives
     * 01:00 of the next day. A negative count moves the time backwards.
     */
    public static Date addHours(Date date, int hours) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.HOUR_OF_DAY, hours);
        return cal.getTime();

    }

    /**
     * Returns 0 when the text does not match the pattern, so callers cannot tell a failed parse
     * from the epoch itself.
     */
    public static long getDateInMilliSeconds(String givenDateString) {
        long timeInMilliseconds = 0;

        try {
            Date mDate = dateFormat.parse(givenDateString);
            timeInMilliseconds = mDate.getTime();
            System.out.println("Date in milli :: " + timeInMilliseconds);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timeInMilliseconds;
    }

    /**
     * Gives "" for a null date instead of throwing. Otherwise it gives day/month/year, for example
     * "05/03/2021".
     */
    public static String getDateSubscription(Date date) {
        String subscription_date = "";
        if (date != null) {
            subscription_date = SUBSCRIPTION_DATE_FORMAT.format(date);
            return subscription_date;
        }

        return subscription_date;
    }

    public static String getDateTime() {
        Date date = new Date();
        return dateFormat.format(date);

    }

    /**
     * Returns null when parsing fails, so callers must check for null before use.
     */
    public static Date getDateTimeFromString(String date) {

        try {
            return dateFormat.parse(date);
        } catch (ParseException pe) {
            return null;
        }

    }

    public static String getDayFromDateObject(Date date) {

        return DAY_FORMAT.format(date);
    }

    /**
     * Same as the one above, but with a pattern the caller supplies, for example
     * INAPPNOTIFICATION_BANNER_DATE_FORMAT for text with a 'T' separator.
     */
    public static Date getDateTimeFromString(String date, SimpleDateFormat simpleDateFormat) {

        try {
            return simpleDateFormat.parse(date);
        } catch (ParseException pe) {
            return null;
        }

    }

}
