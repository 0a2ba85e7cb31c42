package com.dordatix.connect.call;

/**
 * Result of a request made to the app over the channel.
 */
public interface EventCallback {
    boolean success(Object result);

    boolean onError(String message);
}
