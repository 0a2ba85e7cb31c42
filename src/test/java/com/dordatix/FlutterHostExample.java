/*
 * Drives three plugins the way a Flutter host would and prints what happens, asserting nothing.
 * For each plugin, host registers a handler that prints and refuses the calls the plugin makes to
 * the app, attaches the plugin to the engine binding and, when it implements ActivityAware, to the
 * activity, listens on its event channel if it has one, then sends the calls one by one. All
 * plugins share one BinaryMessenger and one activity, so run must create the activity before the
 * first host call. After each call the main looper is idled, so what the plugin posted is printed
 * right after its answer.
 */
package com.dordatix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dordatix.connect_feature.ConnectFeaturePlugin;
import com.dordatix.autoprofile.AndroidAutoProfilePlugin;
import com.dordatix.plugin.np.nativepreference.NativePreferencePlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the Flutter app's part for the plugins of com.dordatix: attaches each plugin to the stand-in engine
 * (stubs/io/flutter) and to an Activity, calls its methods, prints each answer and what the plugin sends to
 * the app. Not part of the suite: mvn -q test -Dtest=FlutterHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterHostExample {

    /**
     * Shared by all three plugins; the method channel names passed in run differ for each plugin.
     */
    private final BinaryMessenger messenger = new BinaryMessenger();
    /**
     * Set at the start of run; host reads it for both the engine binding's context and the
     * activity binding.
     */
    private Activity activity;

    @Test
    public void run() {
        // setup takes the activity through create, start and resume before any plugin is bound to
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One line a plugin: the plugin, its method channel, its event channel (or null), the calls the app makes
        host(new NativePreferencePlugin(), "plugin.baseline/nativepreference/method", null,
                new MethodCall("getMsisdn", null), new MethodCall("setMsisdn", "5511987654321"),
                new MethodCall("getMsisdn", null), new MethodCall("setToken", "token-0001"),
                new MethodCall("getSelectedLanguageCodes", null),
                new MethodCall("setAvatarImagePath", "/sdcard/avatar.png"), new MethodCall("getAvatarImagePath", null),
                new MethodCall("setAvatarImageType", "gallery"), new MethodCall("getAvatarImageType", null),
                new MethodCall("isBadgeSeenForUserProfileSupported", null),
                new MethodCall("setBadgeSeenForUserProfileSupported", true),
                new MethodCall("isBadgeSeenForUserProfileSupported", null),
                new MethodCall("setMsisdn", null), new MethodCall("getMsisdn", null));
        // writeSharedStringValue takes a map of key and value, built here with an anonymous
        // HashMap subclass; the getSharedString call right after reads the same key back.
        host(new ConnectFeaturePlugin(), "plugin.baseline/connect_feature/method", "plugin.baseline/connect_feature/event",
                new MethodCall("setUserSelectedConnectConfiguration", "{\"enabled\":true,\"intervalDays\":7}"),
                new MethodCall("writeSharedStringValue", new HashMap<String, Object>() {{
                    put("key", "application_host_name");
                    put("value", "tones.example");
                }}),
                new MethodCall("getSharedString", "application_host_name"), new MethodCall("startConnectFeature", null),
                new MethodCall("checkIfSettingcanDrawOverLay", null), new MethodCall("getSharedPrefBoolValue", "connect_enabled"),
                new MethodCall("getUserStatusForBannerRequest", new HashMap<String, Object>()),
                new MethodCall("initialize", null), new MethodCall("stopConnectFeature", null));
        // The profile list comes first as JSON text and then as a map keyed by the same tag, and
        // isAutoProfileEnabled is asked both before and after resetAllData so the output shows the
        // change.
        host(new AndroidAutoProfilePlugin(), "plugin.baseline/autoprofile/method", "plugin.baseline/autoprofile/event",
                new MethodCall("initialize", Map.of("default_icon", "ic_launcher_small")),
                new MethodCall("setAppConfigProfileListIds", "{\"silent\":{\"trackid\":101,\"interval_minutes\":30}}"),
                new MethodCall("setAppConfigProfileListIdsWithMap", Map.of("silent", Map.of("primary_image", ""))),
                new MethodCall("isAutoProfileEnabled", "silent"),
                new MethodCall("updateAutoProfileTuneSetStatus", Map.of("tag", "silent", "status", true)),
                new MethodCall("setAppConfigCallDigitalStarCopy", "{\"timeslots\":{\"day\":{\"starttime\":900,\"endtime\":1800}}}"),
                new MethodCall("setDigitalStarMinimumGap", Map.of("durationInMinutes", 30)),
                new MethodCall("startAutoDetection", Map.of("profile_detection", true, "call_detection", true)),
                new MethodCall("isAutoDetectionRunning", null),
                new MethodCall("stopAutoDetection", Map.of("profile_detection", true, "call_detection", true)),
                new MethodCall("isAutoDetectionRunning", null), new MethodCall("resetAllData", null),
                new MethodCall("isAutoProfileEnabled", "silent"));
    }

    private void host(FlutterPlugin plugin, final String methodChannel, String eventChannel, MethodCall... calls) {
        // The plugin's class name prefixes every printed line, so the output of the three plugins
        // can be told apart.
        final String name = plugin.getClass().getSimpleName();
        // The app has no Dart code here: it prints what the plugin sends and answers it not implemented
        messenger.setHostHandler(methodChannel, new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                System.out.println(name + " sends " + call.method + " " + call.arguments);
                result.notImplemented();
            }
        });
        // The app-side handler is already in place, so a call the plugin sends to the app from
        // here on is printed.
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(), messenger));
        // Only plugins that implement ActivityAware receive the activity binding.
        if (plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onAttachedToActivity(new ActivityPluginBinding(activity));
        }
        // A null event channel, as for the preference plugin, means no listener is set.
        if (eventChannel != null) {
            messenger.listen(eventChannel, null, new EventChannel.EventSink() {
                @Override
                public void success(Object event) {
                    System.out.println(name + " event " + event);
                }
            });
        }
        for (final MethodCall call : calls) {
            // Built before sending so whichever answer arrives is printed next to the call and its
            // arguments.
            final String asked = name + " " + call.method + "(" + call.arguments + ") -> ";
            // Whichever of the three Result methods the plugin invokes prints one line starting
            // with the call.
            messenger.send(methodChannel, call, new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    System.out.println(asked + result);
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    System.out.println(asked + "error " + errorCode + ": " + errorMessage);
                }

                @Override
                public void notImplemented() {
                    System.out.println(asked + "not implemented");
                }
            });
            // what the plugin posted to the main thread (its calls to the app) runs now
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
