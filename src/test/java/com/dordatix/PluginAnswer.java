package com.dordatix;

import io.flutter.plugin.common.MethodChannel;

/**
 * Keeps what a plugin answers the host's method call: its result, "error " and the message, or
 * NOT_IMPLEMENTED; "no answer" until it answers.
 */
public class PluginAnswer implements MethodChannel.Result {

    public static final Object NOT_IMPLEMENTED = new Object() {
        @Override
        public String toString() {
            return "not implemented";
        }
    };

    public Object value = "no answer";

    @Override
    public void success(Object result) {
        value = result;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        value = "error " + errorMessage;
    }

    @Override
    public void notImplemented() {
        value = NOT_IMPLEMENTED;
    }
}
