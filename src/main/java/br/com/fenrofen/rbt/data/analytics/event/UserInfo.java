/*
 * Gathers device and account details for the user_info event. Screen size, connection and start
 * time are computed on each getter call, using the held Activity where needed. Country and city
 * are set by the caller and read "null" when unset. getSubscription is static, so other event
 * classes and SendEvents also use it to tag events with the current tier.
 */
package br.com.fenrofen.rbt.data.analytics.event;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import br.com.fenrofen.rbt.data.UserController;
import br.com.fenrofen.rbt.data.analytics.type.SubscriptionType;
import br.com.fenrofen.rbt.utils.ConnectionTypeUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class UserInfo {

    private Activity activity;
    private String country;
    private String city;

    public UserInfo(Activity activity){
        this.activity = activity;
    }

    /**
     * Fills a fresh DisplayMetrics from the default display, so a 1080 by 2340 pixel display gives
     * "1080x2340". It needs a non-null Activity.
     */
    public String getScreen(){
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        return width + "x" + height;
    }

    public String getConnection(){
        return ConnectionTypeUtil.getConnection(activity);
    }

    /**
     * Formats the current local time as day/month/year hour:minute with no zero padding. For
     * example, day 5, Calendar.MONTH 2, hour 9 and minute 7 give "5/3/year 9:7".
     */
    public String getStart(){
        Date agora = new Date();
        Calendar calendario = GregorianCalendar.getInstance();
        calendario.setTime(agora);
        int dia = calendario.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based
        int mes = calendario.get(Calendar.MONTH) + 1;
        int ano = calendario.get(Calendar.YEAR);
        int hora = calendario.get(Calendar.HOUR_OF_DAY);
        int min = calendario.get(Calendar.MINUTE);
        return dia+"/"+mes+"/"+ano+" "+hora+":"+min;
    }

    /**
     * Checks the tiers in the order MAS, contestone, freemium and returns the first that matches,
     * else NONE. A user flagged for more than one tier is reported as the earliest in that order.
     */
    public static String getSubscription(){
        if(UserController.getInstance().isMasSubscription()){
            //Assinante MAS
            return SubscriptionType.CONTESTONEMAS.nameLower();
        } else
        if(UserController.getInstance().isContestoneSubscription()){
            //Assinante normal
            return SubscriptionType.CONTESTONE.nameLower();
        }
        if(UserController.getInstance().isFreemiumSubscription()){
            //Assinante Freemium
            return SubscriptionType.FREEMIUM.nameLower();
        }
        return SubscriptionType.NONE.nameLower();
    }

    public String getSystem(){
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public String getCountry(){
        return country == null ? "null" : country;
    }

    public void setCountry(String country){
        this.country = country;
    }

    public String getCity() {
        return city == null ? "null" : city;
    }

    public void setCity(String city){
        this.city = city;
    }

}
