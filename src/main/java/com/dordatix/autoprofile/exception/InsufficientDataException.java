package com.dordatix.autoprofile.exception;

/**
 * Thrown when a notification lacks the data it needs (title or message).
 */
public class InsufficientDataException extends Exception {

    public InsufficientDataException(String message) {
        super(message);
    }
}
