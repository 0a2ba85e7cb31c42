/*
 * Tests AndroidAutoProfilePlugin as a host drives it over a BinaryMessenger. attach resets static
 * singletons by reflection, registers a launcher activity, reports 80% battery, records every call
 * the plugin makes to Dart in toDart while answering it with success, attaches this plugin and
 * NativePreferencePlugin to the engine and the plugin to an activity, and collects event channel
 * events. Tests send method calls through call, which idles the main looper before reading the
 * answer, and drive detection by running AutoDetectJobService or CallDetectJobScheduler once by
 * hand and by sending system broadcasts. Results are read from active notifications, the last
 * toDart entry, JobScheduler state and shared preferences. Detection tests store tunes and start
 * detection before running a job, and the call tests first log in through the native preference
 * channel.
 */
package com.dordatix.autoprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dordatix.PluginAnswer;
import com.dordatix.autoprofile.autodetectprofilerepository.AutoDetectRepositoryModuleManager;
import com.dordatix.autoprofile.autodetectprofilerepository.db.AutoDetectDatabaseManager;
import com.dordatix.autoprofile.autodetectprofilerepository.db.AutoProfileTuneDBUtils;
import com.dordatix.autoprofile.autoprofiledetection.AutoDetectJobService;
import com.dordatix.autoprofile.autoprofiledetection.AutoProfileDetectApplication;
import com.dordatix.autoprofile.autoprofiledetection.AutoProfileDetectionModuleManager;
import com.dordatix.autoprofile.calldetectionmodule.CallDetectApplication;
import com.dordatix.autoprofile.calldetectionmodule.CallDetectionModuleManager;
import com.dordatix.autoprofile.calldetectionmodule.services.CallDetectJobScheduler;
import com.dordatix.autoprofile.calldetectionmodule.services.DigitalStarCopyCallStateReceiver;
import com.dordatix.autoprofile.digitalstarrepository.db.DigitalStarDatabaseManager;
import com.dordatix.plugin.np.nativepreference.NativePreferencePlugin;
import com.dordatix.plugin.np.nativepreference.handler.PreferenceHandler;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** The autoprofile plugin as the Flutter host (FlutterHostExample) attaches and calls it. */
@RunWith(RobolectricTestRunner.class)
public class AndroidAutoProfilePluginTest {
    /**
     * The same method channel name the host example uses for this plugin.
     */
    private static final String METHOD = "plugin.baseline/autoprofile/method";
    /**
     * JSON keyed by profile tag; the silent, lowbattery and roaming tests each use one of these
     * three tags.
     */
    private static final String TUNES = "{\"silent\":{\"trackid\":101,\"interval_minutes\":0},"
            + "\"lowbattery\":{\"trackid\":102,\"interval_minutes\":30},\"roaming\":{\"trackid\":103,\"interval_minutes\":30}}";

    private final BinaryMessenger messenger = new BinaryMessenger();
    /**
     * Every call the plugin sends to Dart on METHOD, in arrival order; assertToDart reads only the
     * last.
     */
    private final List<MethodCall> toDart = new ArrayList<>();
    /**
     * Events reaching the listener set in attach; stoppingCallDetectionKeepsTheProfileStream adds
     * a second listener of its own.
     */
    private final List<Object> events = new ArrayList<>();
    private Application app;
    private NotificationManager notifications;
    private AndroidAutoProfilePlugin plugin;

    @Before
    public void attach() throws Exception {
        // process-wide singletons would keep the previous test's application
        clear(AutoDetectDatabaseManager.class, "sInstance");
        clear(AutoProfileTuneDBUtils.class, "dataSource");
        clear(DigitalStarDatabaseManager.class, "sInstance");
        clear(com.dordatix.autoprofile.preference.SharedPrefProvider.class, "sharedPrefProvider");
        clear(PreferenceHandler.class, "instance");
        clear(AutoDetectJobService.class, "iAutoDetectStateHandler");
        clear(AutoDetectJobService.class, "lowBatteryRegistered");
        clear(DigitalStarCopyCallStateReceiver.class, "listener");
        clear(DigitalStarCopyCallStateReceiver.class, "digitalStarCallStateHandler");
        clear(CallDetectionModuleManager.class, "isRunning");
        clear(AutoProfileDetectionModuleManager.class, "isRunning");
        clear(AutoDetectRepositoryModuleManager.class, "appContext");

        app = RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
        // the host's launch activity
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ComponentName launcher = new ComponentName(app, Activity.class);
        packages.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, main);
        // 80 of 100 is the starting level: after one job run at this level
        // lowBatteryShowsItsNotification finds no low-battery notification, and only the later 10
        // brings it.
        battery(80);

        // Each call is recorded before it is answered with success(null), so the plugin's call to
        // Dart completes.
        messenger.setHostHandler(METHOD, new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                toDart.add(call);
                result.success(null);
            }
        });
        plugin = new AndroidAutoProfilePlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(app, messenger));
        // Registered on the same messenger, so the calls startCallDetection sends on the
        // nativepreference channel reach it.
        new NativePreferencePlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(app, messenger));
        // The first activity has no launch extras; tests that need a launch intent bind the plugin
        // again to an activity built with that intent.
        plugin.onAttachedToActivity(new ActivityPluginBinding(Robolectric.buildActivity(Activity.class).setup().get()));
        messenger.listen("plugin.baseline/autoprofile/event", null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                events.add(event);
            }
        });
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // Both the get and the set pass null because the fields are static; a primitive boolean
        // field cannot take null, so it gets false instead.
        field.set(null, field.getType() == boolean.class ? (Object) false : null);
    }

    private Object call(String channel, String method, Object arguments) {
        // The answer starts as "no answer" and becomes the result, "error " plus the message, or
        // NOT_IMPLEMENTED; idling first lets an answer the plugin posts to the main thread arrive
        // before value is read.
        PluginAnswer answer = new PluginAnswer();
        messenger.send(channel, new MethodCall(method, arguments), answer);
        shadowOf(Looper.getMainLooper()).idle();
        return answer.value;
    }

    private Object call(String method, Object arguments) {
        return call(METHOD, method, arguments);
    }

    /**
     * Two flags, one per detection module; detectionStartsStopsAndIsReported stops them one at a
     * time.
     */
    private static Map<String, Object> detection(boolean profile, boolean calls) {
        Map<String, Object> map = new HashMap<>();
        map.put("profile_detection", profile);
        map.put("call_detection", calls);
        return map;
    }

    /** Profile tunes configured as the app does at start, then profile detection started. */
    private void configureAndStart() {
        assertEquals(true, call("setAppConfigProfileListIds", TUNES));
        Map<String, Object> silent = new HashMap<>();
        silent.put("primary_image", "https://content.example/img/silent.jpg");
        Map<String, Object> details = new HashMap<>();
        details.put("silent", silent);
        // Only the silent tag gets an image here; the call is expected to answer true.
        assertEquals(true, call("setAppConfigProfileListIdsWithMap", details));
        // Starts profile detection only, leaving call detection off.
        assertEquals(true, call("startAutoDetection", detection(true, false)));
    }

    /** One run of the detection job that the plugin scheduled. */
    private void runDetectionJob() {
        // The job must already be pending, so a run only happens once detection has been started;
        // the service is built and given null JobParameters directly instead of being run by the
        // scheduler.
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(9998));
        Robolectric.buildService(AutoDetectJobService.class).create().get().onStartJob(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void battery(int level) {
        // The scale of 100 makes the level a percentage, so level 10 means 10%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification shown(int id) {
        // Returns the notification posted with the given id, or null when no active notification
        // has it.
        for (android.service.notification.StatusBarNotification n : notifications.getActiveNotifications()) {
            if (n.getId() == id) {
                return n.getNotification();
            }
        }
        return null;
    }

    private void assertToDart(String method, String state) {
        // Expects at least one recorded call and reads the state entry from the arguments map of
        // the latest one.
        MethodCall last = toDart.get(toDart.size() - 1);
        assertEquals(method, last.method);
        assertEquals(state, ((Map<?, ?>) last.arguments).get("state"));
    }

    private Notification silentNotification() {
        // The first job run sees the normal ringer mode and the second sees silent; the result is
        // the notification the silent tests look for.
        configureAndStart();
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        runDetectionJob();
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        runDetectionJob();
        return shown(786676);
    }

    @Test
    public void silentModeShowsItsNotificationAndTellsDart() {
        Notification notification = silentNotification();
        assertNotNull(notification);
        assertEquals("Silent Profile Detected", notification.extras.getString(Notification.EXTRA_TITLE));
        assertToDart("onAppNotificationShow", "SILENT");
        // The state reaches the event channel as well as the method call checked just above.
        assertEquals("SILENT", ((Map<?, ?>) events.get(0)).get("state"));

        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // With the ringer back to normal, another job run takes the notification away.
        runDetectionJob();
        assertNull(shown(786676));
    }

    @Test
    public void withoutThePluginInTheProcessDetectionsStillNotify() {
        configureAndStart();
        // a later process: no plugin handler, the detection broadcasts to AutoProfileDetectionReceiver
        AutoProfileDetectApplication.setiAutoDetectStateHandler(null);
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        runDetectionJob();
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        runDetectionJob();
        assertNotNull(shown(786676));
        // With the handler gone, nothing reaches the method channel, yet the notification is still
        // posted.
        assertTrue(toDart.isEmpty());
    }

    @Test
    public void lowBatteryShowsItsNotification() {
        configureAndStart();
        runDetectionJob();
        assertNull(shown(786677));
        // The broadcast alone posts the notification; no job run happens between the 10% report
        // and the check.
        battery(10);
        assertNotNull(shown(786677));
        assertToDart("onAppNotificationShow", "LOW_BATTERY");
    }

    @Test
    public void roamingShowsItsNotification() {
        configureAndStart();
        NetworkInfo network = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // The active network is marked roaming before the job runs.
        network.setRoaming(true);
        runDetectionJob();
        assertNotNull(shown(786678));
        assertToDart("onAppNotificationShow", "ROAMING");
    }

    @Test
    public void notificationOpensTheAppWhichTellsDartAtInitialize() {
        // The notification's tap intent, taken from the shadow of its PendingIntent, becomes the
        // launch intent of a new activity bound to the plugin.
        Intent open = shadowOf(silentNotification().contentIntent).getSavedIntent();
        plugin.onAttachedToActivity(new ActivityPluginBinding(Robolectric.buildActivity(Activity.class, open).setup().get()));
        // Only after initialize does the click reach Dart, and the notification is gone by then.
        assertEquals(true, call("initialize", new HashMap<String, Object>()));
        assertToDart("onAppNotificationClick", "SILENT");
        assertNull(shown(786676));
    }

    @Test
    public void cancelActionRemovesTheNotification() throws Exception {
        Notification notification = silentNotification();
        // The second action is expected to be the cancel one; sending its PendingIntent and idling
        // delivers it.
        assertEquals("CANCEL", notification.actions[1].title.toString());
        notification.actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown(786676));
    }

    @Test
    public void stoppingCallDetectionKeepsTheProfileStream() {
        configureAndStart();
        // Only call detection is stopped; a listener registered afterwards still gets the SILENT
        // event.
        assertEquals(true, call("stopAutoDetection", detection(false, true)));
        final List<Object> relistened = new ArrayList<>();
        messenger.listen("plugin.baseline/autoprofile/event", null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                relistened.add(event);
            }
        });
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        runDetectionJob();
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        runDetectionJob();
        assertEquals("SILENT", ((Map<?, ?>) relistened.get(0)).get("state"));
    }

    @Test
    public void endOfCallWithoutAContactNameTellsDartAnEmptyName() {
        // The launch intent carries a caller number but no contact name extra.
        Intent launch = new Intent("action_eocn_detected").putExtra("caller_msisdn", "5511987654321");
        plugin.onAttachedToActivity(new ActivityPluginBinding(Robolectric.buildActivity(Activity.class, launch).setup().get()));
        assertEquals(true, call("initialize", new HashMap<String, Object>()));
        // The contact_name entry is present with an empty value rather than missing.
        assertEquals("", ((Map<?, ?>) toDart.get(toDart.size() - 1).arguments).get("contact_name"));
    }

    @Test
    public void detectionStartsStopsAndIsReported() {
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        assertEquals(false, call("isAutoDetectionRunning", null));
        assertEquals(true, call("startAutoDetection", detection(true, true)));
        assertEquals(true, call("isAutoDetectionRunning", null));
        assertNotNull(jobs.getPendingJob(9998));
        assertNotNull(jobs.getPendingJob(9999));

        // Stopping only profile detection removes the job checked as 9998, yet the plugin still
        // reports running while call detection is on; stopping that too gives false.
        assertEquals(true, call("stopAutoDetection", detection(true, false)));
        assertNull(jobs.getPendingJob(9998));
        assertEquals(true, call("isAutoDetectionRunning", null));
        assertEquals(true, call("stopAutoDetection", detection(false, true)));
        assertEquals(false, call("isAutoDetectionRunning", null));
    }

    /** Logged in through the native preference plugin, a slot all day long, call detection started. */
    private void startCallDetection() {
        // Logs in through the other plugin's channel; the slot from 0 to 2359 spans the whole day,
        // the gap is 30 minutes, and the job is run once by hand.
        call("plugin.baseline/nativepreference/method", "setMsisdn", "5511987654321");
        call("plugin.baseline/nativepreference/method", "setToken", "token-0001");
        assertEquals(true, call("setAppConfigCallDigitalStarCopy",
                "{\"timeslots\":{\"day\":{\"starttime\":0,\"endtime\":2359}}}"));
        Map<String, Object> gap = new HashMap<>();
        gap.put("durationInMinutes", 30);
        assertEquals(true, call("setDigitalStarMinimumGap", gap));
        assertEquals(true, call("startAutoDetection", detection(false, true)));
        Robolectric.buildService(CallDetectJobScheduler.class).create().get().onStartJob(null);
    }

    /** An outgoing call to number as the system reports it; the launch intent it leads to, or null. */
    private Intent outgoingCall(String number) throws Exception {
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // The outgoing number arrives first, then the off-hook state change; idling delivers both
        // before the state is set back to idle.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // the contact name comes from a worker thread, the launch 100 ms later
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
        }
        return null;
    }

    private void lastShownMinutesAgo(int minutes) {
        // 1000L makes the product a long, so 45 minutes gives 2,700,000 ms before the current
        // time.
        app.getSharedPreferences("SharedPref", Context.MODE_PRIVATE).edit()
                .putLong("last_digital_star_timestamp", System.currentTimeMillis() - minutes * 60 * 1000L).commit();
    }

    @Test
    public void endOfCallInASlotStartsTheAppWithEncodedNumbersOnce() throws Exception {
        startCallDetection();
        Intent launch = outgoingCall("5511912345678");
        plugin.onAttachedToActivity(new ActivityPluginBinding(Robolectric.buildActivity(Activity.class, launch).setup().get()));
        // initialize with this launch intent makes the plugin send the detected call to Dart.
        call("initialize", new HashMap<String, Object>());
        MethodCall detected = toDart.get(toDart.size() - 1);
        assertEquals("onDigitalStarCopyDetected", detected.method);
        Map<?, ?> data = (Map<?, ?>) detected.arguments;
        assertEquals("5511987654321", data.get("caller_msisdn"));
        assertEquals("5511912345678", data.get("called_msisdn"));
        assertEquals("outgoing", data.get("call_type"));
        String callerKey = (String) data.get("caller_msisdn_key");
        // The caller key must be non-empty and must not contain the plain number, and the two keys
        // must differ.
        assertFalse(callerKey.isEmpty() || callerKey.contains("5511987654321"));
        assertNotEquals(callerKey, data.get("called_msisdn_key"));
        // the slot has had its outgoing call today
        lastShownMinutesAgo(45);
        assertNull(outgoingCall("5511922223333"));
    }

    @Test
    public void withoutThePluginInTheProcessAnEndOfCallStillStartsTheApp() throws Exception {
        startCallDetection();
        // a later process: no plugin handler, the call detection broadcasts to receiver.CallDetectionReceiver
        CallDetectApplication.setCallStateHandler(null);
        // Without a handler, the end of the call still launches an activity whose intent has the
        // end-of-call action.
        assertEquals("action_eocn_detected", outgoingCall("5511912345678").getAction());
    }

    @Test
    public void callInsideTheMinimumGapIsNotShown() throws Exception {
        startCallDetection();
        // A timestamp 0 minutes old falls inside the 30 minute gap, so no launch; 45 minutes is
        // past it.
        lastShownMinutesAgo(0);
        assertNull(outgoingCall("5511922223333"));
        // past the 30 minutes the app set
        lastShownMinutesAgo(45);
        assertNotNull(outgoingCall("5511922223333"));
    }

    @Test
    public void resetOrProfileMapAsTheFirstCallIsAnswered() throws Exception {
        assertEquals(true, call("resetAllData", null));
        // appContext is cleared again after the reset, so the map call runs with it unset.
        clear(AutoDetectRepositoryModuleManager.class, "appContext");
        // answered, not an error: no tune stored yet to enable
        assertEquals(false, call("setAppConfigProfileListIdsWithMap", new HashMap<String, Object>()));
    }

    @Test
    public void resetAllDataForgetsTheTunes() {
        assertEquals(true, call("setAppConfigProfileListIds", TUNES));
        // Once tunes are stored, the same empty map answers true, unlike the false in the test
        // above.
        assertEquals(true, call("setAppConfigProfileListIdsWithMap", new HashMap<String, Object>()));
        assertEquals(true, call("isAutoProfileEnabled", "silent"));
        assertEquals(true, call("resetAllData", null));
        assertEquals(false, call("isAutoProfileEnabled", "silent"));
    }

    @Test
    public void tunesSetAreNotTheTunesNotifiedAbout() {
        // Works on the tune store directly: Gson reads TUNES into a LinkedTreeMap, silent is
        // marked set and roaming marked notified, and only silent must come back from
        // getTuneIsSet.
        AutoProfileTuneDBUtils tunes = AutoProfileTuneDBUtils.getInstance(app);
        tunes.insertOrUpdateAutoDetect(new Gson().fromJson(TUNES, LinkedTreeMap.class));
        tunes.updateSetStatus("silent", true);
        tunes.updateNotificationStatus(System.currentTimeMillis(), "roaming", true);

        assertEquals(Arrays.asList("silent"), tunes.getTuneIsSet());
    }
}
