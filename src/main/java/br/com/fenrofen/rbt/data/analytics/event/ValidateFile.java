/*
 * Describes a file-validation result for the validate_file event. Success is kept as
 * "true"/"false" text, and error is optional and reads as "" when unset. The Android version and
 * device name are read from Build on each call.
 */
package br.com.fenrofen.rbt.data.analytics.event;

import android.os.Build;

public class ValidateFile {

    private String success;
    private String error;

    public ValidateFile(boolean success){
        this.success = String.valueOf(success);
    }
    public ValidateFile(boolean success, String error){
        this.success = String.valueOf(success);
        this.error = error;
    }

    public String getAndroidVersion(){
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public String getDeviceModel(){
        return getDeviceName();
    }

    public String isSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getError() {
        return error == null ? "" : error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * When the model already starts with the manufacturer, ignoring case, only the model is used.
     * For example, manufacturer "maker" with model "maker M1" gives "Maker M1", and with model
     * "M1" also gives "Maker M1".
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases only the first character and leaves the rest unchanged; null or empty input
     * returns "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }


}
