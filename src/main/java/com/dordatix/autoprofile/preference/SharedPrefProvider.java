/*
 * Keeps one process-wide wrapper around a private SharedPreferences file holding a numeric gap
 * setting, a user token and a mobile number. The token and number are encrypted with
 * StringEncrypter on write and decrypted on read, always with the same password field, while the
 * gap is stored as a plain int. Writes use apply(), so they are committed asynchronously.
 */
package com.dordatix.autoprofile.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefProvider {

    /**
     * The "digital_star_minimum_gap" field is used to store the digital star minimum gap value
     */
    private static final String DIGITAL_START_MIN_GAP = "digital_star_minimum_gap";


    /**
     * The "user_token" field is used to store user token
     */
    private static final String USER_TOKEN = "user_token";

    /**
     * The "msisdn" field is used to store mobile number
     */
    private static final String MSISDN = "msisdn";

    private final String E_SECRET = "SECRET_KEY_PLACEHOLDER";

    private final String FIXED_BLANK = "";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile SharedPrefProvider sharedPrefProvider;


    private SharedPreferences sharedPreferences;

    private SharedPrefProvider(Context context) {
        this.sharedPreferences = context.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
    }

    /**
     * The Context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static SharedPrefProvider getInstance(Context context){
        if(sharedPrefProvider == null){
            synchronized (SharedPrefProvider.class){
                if(sharedPrefProvider == null) sharedPrefProvider = new SharedPrefProvider(context);
            }
        }
        return sharedPrefProvider;
    }

    public void clear(){
        // Removes every key in the file, encrypted values included.
        sharedPreferences.edit().clear().apply();
    }

    public int getDigitalStarMinimumGap(){
        // Returns 60 when no gap has been stored, including after clear().
        return sharedPreferences.getInt(DIGITAL_START_MIN_GAP,60);
    }

    public String getMsisdn() {
        String encMsisdn = sharedPreferences.getString(MSISDN,null);
        // A missing key yields null without attempting decryption; a stored value that is not
        // three ']'-separated parts makes decrypt throw.
        if(encMsisdn == null) return null;
        else return StringEncrypter.decrypt(encMsisdn,E_SECRET);
    }

    public String getUserToken(){
        String encToken = sharedPreferences.getString(USER_TOKEN,null);
        if(encToken == null) return null;
        else return StringEncrypter.decrypt(encToken,E_SECRET);
    }

    public void setDigitalStarMinimumGap(int digitalStarMinimumGap){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(DIGITAL_START_MIN_GAP,digitalStarMinimumGap);
        editor.apply();
    }

    public void setMsisdn(String msisdn){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null number is written as null, which SharedPreferences treats as removing the key, so
        // getMsisdn then returns null.
        editor.putString(MSISDN,msisdn != null ? StringEncrypter.encrypt(msisdn,E_SECRET) : msisdn);
        editor.apply();
    }

    public void setUserToken(String userToken){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Same null handling as setMsisdn: a null token removes the key instead of being
        // encrypted.
        editor.putString(USER_TOKEN,userToken != null ? StringEncrypter.encrypt(userToken,E_SECRET) : userToken);
        editor.apply();
    }

}
