// Stands in for the Flutter embedding (io.flutter.embedding.engine.plugins.FlutterPlugin): a plugin the host attaches to its engine.
package io.flutter.embedding.engine.plugins;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;

public interface FlutterPlugin {

    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    /** What the host hands a plugin when attaching it: the application context and the messenger to the app. */
    class FlutterPluginBinding {
        private final Context applicationContext;
        private final BinaryMessenger binaryMessenger;

        public FlutterPluginBinding(Context applicationContext, BinaryMessenger binaryMessenger) {
            this.applicationContext = applicationContext;
            this.binaryMessenger = binaryMessenger;
        }

        public Context getApplicationContext() {
            return applicationContext;
        }

        public BinaryMessenger getBinaryMessenger() {
            return binaryMessenger;
        }
    }
}
