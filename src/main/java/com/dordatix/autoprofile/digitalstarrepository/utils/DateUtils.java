/*
 * Static helpers that turn dates into strings and back using four shared SimpleDateFormat
 * instances built with the device's default locale. Parsing failures are absorbed rather than
 * thrown: the millisecond helper answers 0 and the Date parsers answer null.
 */
package com.dordatix.autoprofile.digitalstarrepository.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Pattern shared by getDateTime, getDateTimeFromString and getDateInMilliSeconds, so text
     * produced by one can be read back by the others.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat INAPPNOTIFICATION_BANNER_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
    public static final SimpleDateFormat SUBSCRIPTION_DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy",Locale.getDefault());

    /**
     * Calendar.add carries over into the date, so adding 3 hours to 23:00 yields 02:00 on the next
     * day, and a negative count moves backwards.
     */
    public static Date addHours(Date date, int hours){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR_OF_DAY, hours);

        return calendar.getTime();
    }

    public static long getDateInMilliSeconds(String givenDateString) {
        // Stays 0 when parsing fails, so callers cannot tell a bad string from the epoch itself.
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
     * A null date yields an empty string rather than an exception.
     */
    public static String getDateSubscription(Date date){
        if(date != null) {
            return SUBSCRIPTION_DATE_FORMAT.format(date);
        }
        else
            return "";
    }

    public static String getDateTime(){
        Date date = new Date();
        return dateFormat.format(date);
    }

    public static Date getDateTimeFromString(String dateTime) {
        try {
            return dateFormat.parse(dateTime);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date getDateTimeFromString(String dateTime, SimpleDateFormat simpleDateFormat) {
        try {
            return simpleDateFormat.parse(dateTime);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getDayFromDateObject(Date date) {
        return DAY_FORMAT.format(date);
    }
}
