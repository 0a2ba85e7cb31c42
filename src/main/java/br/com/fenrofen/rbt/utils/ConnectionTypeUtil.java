package br.com.fenrofen.rbt.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Names the network the device is on, for the analytics events.
 */
public class ConnectionTypeUtil {

    public static final String WIFI = "wifi";
    public static final String MOBILE = "mobile";
    public static final String OTHER = "other";
    public static final String NONE = "none";

    /**
     * "wifi", "mobile", "other" for any other connected network, or "none" when there is no
     * connection or no activity to ask.
     */
    public static String getConnection(Activity activity) {
        if (activity == null) {
            return NONE;
        }

        ConnectivityManager manager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return NONE;
        }

        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NONE;
        }

        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return MOBILE;
            default:
                return OTHER;
        }
    }
}
