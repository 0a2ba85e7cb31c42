// Stands in for the Flutter embedding (io.flutter.plugin.common.BinaryMessenger): carries calls and events between host and plugins.
package io.flutter.plugin.common;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * One messenger per engine. Plugins register on it through MethodChannel and EventChannel; the host
 * (the app's side) calls them with send, listens with listen, and takes their calls with setHostHandler.
 * Everything is delivered at once on the calling thread.
 */
public class BinaryMessenger {
    private static final String TAG = "BinaryMessenger";

    private final Map<String, MethodChannel.MethodCallHandler> pluginHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> hostHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

    void setPluginHandler(String channel, MethodChannel.MethodCallHandler handler) {
        put(pluginHandlers, channel, handler);
    }

    void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        put(streamHandlers, channel, handler);
    }

    /** The host takes the calls plugins make on channel; null stops taking them. */
    public void setHostHandler(String channel, MethodChannel.MethodCallHandler handler) {
        put(hostHandlers, channel, handler);
    }

    /** The host calls the plugin on channel. */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        deliver(pluginHandlers.get(channel), channel, call, result);
    }

    void sendToHost(String channel, MethodCall call, MethodChannel.Result result) {
        deliver(hostHandlers.get(channel), channel, call, result);
    }

    /** The host starts listening to the event stream on channel; the plugin sends into events. */
    public void listen(String channel, Object arguments, EventChannel.EventSink events) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) {
            Log.w(TAG, "no stream on " + channel);
            return;
        }
        handler.onListen(arguments, events);
    }

    /** The host stops listening on channel. */
    public void cancel(String channel, Object arguments) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler != null) {
            handler.onCancel(arguments);
        }
    }

    private static <T> void put(Map<String, T> handlers, String channel, T handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /**
     * A call nobody takes is answered notImplemented, an exception of the handler as error("error"),
     * and a call sent without result has its answer logged only.
     */
    private static void deliver(MethodChannel.MethodCallHandler handler, final String channel, final MethodCall call,
                                MethodChannel.Result result) {
        if (result == null) {
            result = new MethodChannel.Result() {
                @Override
                public void success(Object value) {
                    Log.d(TAG, channel + " " + call.method + " -> " + value);
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    Log.d(TAG, channel + " " + call.method + " -> error " + errorCode + ": " + errorMessage);
                }

                @Override
                public void notImplemented() {
                    Log.d(TAG, channel + " " + call.method + " -> not implemented");
                }
            };
        }
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, result);
        } catch (RuntimeException e) {
            Log.e(TAG, channel + " " + call.method, e);
            result.error("error", e.getMessage(), null);
        }
    }
}
