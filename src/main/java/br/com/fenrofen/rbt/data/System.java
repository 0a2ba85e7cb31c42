/*
 * Builds device description strings: a readable Android release with its SDK level, and a UUID
 * derived from the telephony device id, SIM serial and secure Android id.
 */
package br.com.fenrofen.rbt.data;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class System {

    public static String getAndroidVersion() {
        // Example: release "10" on SDK 29 gives "Android 10 (SDK=29)".
        return "Android " + Build.VERSION.RELEASE + " (SDK=" + Build.VERSION.SDK_INT + ")";

	}


	public static String getUniqueDeviceId(Context contex) {

        final TelephonyManager tm = (TelephonyManager) contex.getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;

        // Prefixing with "" turns a null result into the text "null", so hashCode below never
        // meets null.
        tmDevice = "" + tm.getDeviceId();

        tmSerial = "" + tm.getSimSerialNumber();

        androidId = "" + Settings.Secure.getString(contex.getContentResolver(),

                Settings.Secure.ANDROID_ID);



        // The Android id hash forms the high 64 bits; the low 64 bits OR the device id hash
        // shifted left 32 with the SIM serial hash, so the same three inputs always give the same
        // UUID.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());

        return deviceUuid.toString();

    }

}
