// Stands in for the Flutter embedding (io.flutter.plugin.common.MethodChannel): named method calls between host and plugin.
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** The plugin takes the host's calls on this channel; null stops taking them. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setPluginHandler(name, handler);
    }

    /** The plugin calls the host; the host's answer is not wanted. */
    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    /** The plugin calls the host; the host answers through callback. */
    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.sendToHost(name, new MethodCall(method, arguments), callback);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
