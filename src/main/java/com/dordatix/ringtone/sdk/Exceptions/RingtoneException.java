/*
 * Checked exception that carries only a message, passed straight to Exception.
 */
package com.dordatix.ringtone.sdk.Exceptions;

public class RingtoneException extends Exception {
    public RingtoneException(String message) {
        super(message);
    }
}
