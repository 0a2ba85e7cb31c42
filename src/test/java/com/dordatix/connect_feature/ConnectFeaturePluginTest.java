/*
 * Drives the connect feature end to end under Robolectric by sending method calls to the plugin
 * over one channel and recording every call the plugin sends back toward the host. Each test
 * starts with reset singletons and static call flags, a host handler that answers banner requests
 * with bannerBatch and everything else with null, and a plugin attached to the engine and to a
 * freshly built activity. Tests set configuration through the channel, then drive phone-state
 * broadcasts, overlay permission screens, WorkManager work or a download from a local HTTP server.
 * They check what was stored, what is shown in the window manager, or what reached the host.
 */
package com.dordatix.connect_feature;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.dordatix.PluginAnswer;
import com.dordatix.connect.activity.ConnectOverlayPermissionActivity;
import com.dordatix.connect.apis.ConnectInitializer;
import com.dordatix.connect.call.CallDetectionReceiver;
import com.dordatix.connect.config.CallDetectionToggle;
import com.dordatix.connect.config.PrefsHelper;
import com.dordatix.connect.database.BannerRepository;
import com.dordatix.connect.database.dao.ContentBanner;
import com.dordatix.connect.tasks.ConnectDownloadService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The connect feature through its plugin, called as the Flutter host (FlutterHostExample) calls it. */
@RunWith(RobolectricTestRunner.class)
public class ConnectFeaturePluginTest {
    /**
     * Both directions use this name: the test's calls to the plugin and the plugin's calls to the
     * host handler registered in attach.
     */
    private static final String CHANNEL = "plugin.baseline/connect_feature/method";
    private final BinaryMessenger messenger = new BinaryMessenger();
    /**
     * Every MethodCall the plugin sends toward the host, in send order. Tests filter it by method
     * through sent().
     */
    private final List<MethodCall> sentToHost = new ArrayList<>();
    /**
     * JSON the host handler returns for executeBannerRequest. The default empty events list means
     * a refresh stores nothing, unless a test replaces it first, as the download test does before
     * initializing.
     */
    private String bannerBatch = "{\"events\":[]}";
    private Application app;
    private ConnectFeaturePlugin plugin;
    private FlutterPlugin.FlutterPluginBinding binding;

    @Before
    public void attach() {
        // process-wide singletons would keep the previous test's application
        PrefsHelper.instance = null;
        // Reset next to PrefsHelper so the banner database is reopened against this test's
        // application.
        BannerRepository.instance = null;
        // The receiver keeps call progress in static flags, and each phoneState() uses a new
        // receiver instance. A flag left set by a test that ended mid-call would make the next
        // broadcast look like a continuation of that call.
        CallDetectionReceiver.isRinging = false;
        CallDetectionReceiver.isOffHook = false;
        CallDetectionReceiver.outgoingPlayed = false;
        app = RuntimeEnvironment.getApplication();
        // Records the call before answering. Anything other than a banner request gets a success
        // with null, so analytics and click calls count as delivered.
        messenger.setHostHandler(CHANNEL, new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                sentToHost.add(call);
                result.success("executeBannerRequest".equals(call.method) ? bannerBatch : null);
            }
        });
        // Attached after the handler exists, so anything the plugin sends from here on lands in
        // sentToHost.
        plugin = attachPlugin();
    }

    @After
    public void detach() {
        // Uses the binding field, which attachPlugin overwrites, so the binding detached is the
        // one currently attached.
        plugin.onDetachedFromEngine(binding);
        // Drops the WorkManager instance registered by the overlay test so later tests do not
        // reach it.
        WorkManagerImpl.setDelegate(null);
    }

    /**
     * Builds a plugin, keeps its binding for detach(), and binds it to a set-up plain Activity
     * acting as the host's activity. Called in attach and again by tests that simulate a restart
     * after detaching.
     */
    private ConnectFeaturePlugin attachPlugin() {
        ConnectFeaturePlugin p = new ConnectFeaturePlugin();
        binding = new FlutterPlugin.FlutterPluginBinding(app, messenger);
        p.onAttachedToEngine(binding);
        p.onAttachedToActivity(new ActivityPluginBinding(Robolectric.buildActivity(Activity.class).setup().get()));
        return p;
    }

    /**
     * Returns whatever the PluginAnswer holds once send returns. A result given later, on another
     * thread or looper task, would not be seen here.
     */
    private Object call(String method, Object arguments) {
        PluginAnswer answer = new PluginAnswer();
        messenger.send(CHANNEL, new MethodCall(method, arguments), answer);
        return answer.value;
    }

    /**
     * The argument shape the writeShared*Value methods take: one map with "key" and "value".
     */
    private static Map<String, Object> keyValue(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put("key", key);
        map.put("value", value);
        return map;
    }

    /**
     * Arguments of the recorded host calls with this method name, in send order. For example,
     * sent("sendAnalyticsEvents").get(1) is the second analytics event.
     */
    private List<Object> sent(String method) {
        List<Object> arguments = new ArrayList<>();
        for (MethodCall c : sentToHost) {
            if (c.method.equals(method)) {
                arguments.add(c.arguments);
            }
        }
        return arguments;
    }

    /**
     * Calls onReceive directly, so the receiver runs synchronously on the test thread instead of
     * through a system broadcast.
     */
    private void phoneState(String state) {
        new CallDetectionReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
    }

    // the call widgets over the other windows (the host's activity)
    private static List<View> views(WindowManager windowManager) {
        // Keeps only views containing caller_info, so other windows the window manager holds are
        // not counted as widgets.
        List<View> widgets = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view.findViewById(IdResources.caller_info) != null) {
                widgets.add(view);
            }
        }
        return widgets;
    }

    /**
     * Advances the paused main looper by millis and runs the tasks that fall due. idle(0) runs
     * only what is already due, such as work just posted.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void configurationSetFromDartIsReadBack() {
        // Each setter and writer answers true. The values are then read back through the getters
        // and the config classes.
        assertEquals(true, call("setAppConfigConnectConfiguration", "{\"enabled\":false}"));
        assertEquals(true, call("setUserSelectedConnectConfiguration", "{\"enabled\":true}"));
        assertEquals(true, call("setUserSubscriptionDTO", "{\"status\":\"active\"}"));
        assertEquals(true, call("writeSharedStringValue", keyValue("application_host_name", "tones.example")));
        assertEquals(true, call("writeSharedBooleanValue", keyValue("connect_enabled", true)));
        assertEquals(true, call("writeSharedIntValue", keyValue("call_play_duration", 8)));
        assertEquals("tones.example", call("getSharedString", "application_host_name"));
        assertEquals(true, call("getSharedBoolean", "connect_enabled"));
        // 8 written over the channel reads back as 8000, so the duration is stored in seconds and
        // returned in milliseconds.
        assertEquals(8000, CallDetectionReceiver.getPlayDuration(app));
        // the user's choice takes precedence over the app's configuration
        assertTrue(com.dordatix.connect.config.ServerConfigStore.getInstance().isConfigEnabled(app));
    }

    @Test
    public void startAndStopToggleTheCallReceiver() {
        // The receiver is toggled through its component enabled state in the package manager, not
        // through its flags.
        ComponentName receiver = new ComponentName(app, CallDetectionReceiver.class);
        assertEquals(true, call("startConnectFeature", null));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
        assertEquals(true, call("stopConnectFeature", null));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
    }

    @Test
    public void overlayScreenGrantsPermissionAndSchedulesRefresh() throws Exception {
        // what the androidx.startup provider of the app's manifest does at start
        Configuration configuration = new Configuration.Builder().build();
        // Makes WorkManager.getInstance() return this instance, with its executor taken from the
        // same configuration.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        // Overlay permission is denied, so the home page has reason to show the permission screen.
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals(true, call("callOverLayActivityFromHomePage", null));
        // The call still answers true, but without any configuration stored it starts no screen.
        assertNull("no configuration yet", shadowOf(app).getNextStartedActivity());
        // intervalDays 7 is the re-ask window checked below; bannerRefreshIntervalDays 1 feeds the
        // refresh work asserted at the end.
        call("setUserSelectedConnectConfiguration", "{\"enabled\":true,\"intervalDays\":7,\"bannerRefreshIntervalDays\":1}");

        assertEquals(true, call("callOverLayActivityFromHomePage", null));
        // The home-page entry is marked by action_home; the end-of-call prompt in later tests uses
        // action_eoc.
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals("action_home", screen.getAction());
        assertEquals(true, call("getSharedBoolean", "connect_enabled"));
        // Asked again at the same instant, which is inside the 7-day window, so nothing starts.
        call("callOverLayActivityFromHomePage", null);
        assertNull("asked again within 7 days", shadowOf(app).getNextStartedActivity());

        // Builds the permission screen from the captured intent, as if the system had launched it.
        ConnectOverlayPermissionActivity activity = Robolectric.buildActivity(ConnectOverlayPermissionActivity.class, screen).setup().get();
        activity.findViewById(IdResources.txt_connect_enable_permission_button).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // Granted before the result is delivered, so the activity's check on return sees the
        // permission.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        idle(0);

        // Outcome of the grant: the screen closes, the host-side query reports PERMISSION_GRANTED,
        // and the user flag is stored. A banner_refresh job is enqueued, one banner request goes
        // to the host, and two analytics events are sent.
        assertTrue(activity.isFinishing());
        assertEquals(PackageManager.PERMISSION_GRANTED, call("askOverLayPermissionFromHomePage", null));
        assertEquals(true, call("getSharedBoolean", "is_connect_enabled_by_user"));
        // get() blocks on the future returned by the query.
        List<WorkInfo> work = WorkManager.getInstance().getWorkInfosByTag("banner_refresh").get();
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        assertEquals(1, sent("executeBannerRequest").size());
        assertEquals(2, sent("sendAnalyticsEvents").size()); // 21 permission granted, 24 feature on
    }

    @Test
    public void bannerBatchFromTheHostIsStoredAndItsVideoDownloaded() throws Exception {
        final byte[] video = "video bytes".getBytes("UTF-8");
        // Port 0 lets the system pick a free port, which is read back below to build the media
        // URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1.mp4", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, video.length);
                OutputStream body = exchange.getResponseBody();
                body.write(video);
                body.close();
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // Three events: b1 with a video served by the local server, b2 a ringback with an
            // image, and b3 with no media at all.
            bannerBatch = "{\"events\":[{\"id\":\"b1\",\"type\":\"video\",\"video\":\"" + base + "/v1.mp4\"},"
                    + "{\"id\":\"b2\",\"type\":\"ringback\",\"image\":\"" + base + "/i.png\",\"contentId\":\"42\"},{\"id\":\"b3\"}]}";
            // Initializing asks the host for banners once and receives the batch above.
            ConnectInitializer.initialize(app);
            idle(0);
            assertEquals(1, sent("executeBannerRequest").size());
            // The service start is awaited by polling up to 100 times, 50 ms apart, about 5
            // seconds in all, because it need not happen on the test thread.
            Intent download = null;
            for (int i = 0; i < 100 && download == null; i++) {
                Thread.sleep(50);
                download = shadowOf(app).getNextStartedService();
            }
            assertNotNull(download);
            // Robolectric records started services without running them, so the service is built
            // here and onHandleIntent is called with the captured intent.
            Robolectric.buildService(ConnectDownloadService.class, download).create().get().onHandleIntent(download);
        } finally {
            // Stops the server even when an assertion fails; 0 means no wait for open exchanges.
            server.stop(0);
        }
        // Two rows because b3 is not stored. The first row is b1, and its stored JSON carries a
        // media path under the private filesdir directory, named from the banner id, holding
        // exactly the served bytes.
        List<?> rows = BannerRepository.getInstance(app).getDatabase().getBannerDao().getAll();
        assertEquals(2, rows.size()); // b3 has no media
        ContentBanner first = (ContentBanner) rows.get(0);
        assertEquals("video", first.getType());
        String path = new com.google.gson.Gson().fromJson(first.getBannerMarsherJson(), com.dordatix.connect.call.CallEvent.class).getMediaPath();
        assertEquals(new File(app.getDir("filesdir", Context.MODE_PRIVATE), "b1.mp4").getPath(), path);
        assertArrayEquals(video, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void outgoingCallShowsTheNextBannerAndItsClickOpensTheDeepLink() {
        // Gives the app's package a launcher activity, as a real host app has.
        ComponentName host = new ComponentName(app, Activity.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(host);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(host, launcher);
        // Phone-state and overlay permissions are both granted, so nothing blocks the widget.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        // outgoingPlayInterval 1 lets the first outgoing call show a banner;
        // endOfCallWidgetEnabled adds the widget after hang-up.
        call("setUserSelectedConnectConfiguration", "{\"enabled\":true,\"outgoingPlayInterval\":1,\"endOfCallWidgetEnabled\":true}");
        call("writeSharedStringValue", keyValue("application_host_name", "tones.example"));
        call("writeSharedBooleanValue", keyValue("connect_enabled", true));
        // The banner is inserted straight into the DAO, without a download. Its JSON gives
        // contentId 42 for the link and contentName "Tune" for the caller_info text.
        ContentBanner banner = new ContentBanner();
        banner.setBannerId("b2");
        banner.setType("image");
        banner.setBannerMarsherJson("{\"id\":\"b2\",\"type\":\"ringback\",\"image\":\"http://127.0.0.1:9/i.png\",\"contentId\":\"42\",\"contentName\":\"Tune\"}");
        BannerRepository.getInstance(app).getDatabase().getBannerDao().insert(banner);
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);

        // Off-hook with no ringing before it is taken as an outgoing call.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        idle(0);
        List<View> shown = views(windowManager);
        assertEquals(1, shown.size());
        assertEquals("Tune", ((TextView) shown.get(0).findViewById(IdResources.caller_info)).getText().toString());
        // No play duration is configured, and the widget is gone within 5000 ms.
        idle(5000);
        assertEquals("hidden after the play duration", 0, views(windowManager).size());

        // Hang-up: after 500 ms the end-of-call widget shows the same banner.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        idle(500);
        shown = views(windowManager);
        assertEquals("shown again at the end of the call", 1, shown.size());
        // The click starts an activity with action connect_banner_action. Its link is built from
        // the host name, the banner's type "ringback" and contentId 42, with source
        // connect_widget.
        shown.get(0).findViewById(IdResources.image_view).performClick();
        idle(100);
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals("connect_banner_action", link.getAction());
        assertEquals("tones://tones.example/content?type=ringback&id=42&source=connect_widget", link.getDataString());
        // the host's activity opened with the link hands it to Dart on initialize
        plugin.onAttachedToActivity(new ActivityPluginBinding(Robolectric.buildActivity(Activity.class, link).setup().get()));
        // On initialize the plugin sends the link to Dart as onConnectBannerClick, under
        // extra_connect_deep_link.
        call("initialize", null);
        assertEquals(link.getDataString(), ((Map<?, ?>) sent("onConnectBannerClick").get(0)).get("extra_connect_deep_link"));
        // No widget remains after the click.
        assertEquals(0, views(windowManager).size());
        assertEquals(3, sent("sendAnalyticsEvents").size()); // 22 shown (outgoing, end of call), 23 clicked
    }

    @Test
    public void endOfCallAsksForTheOverlayPermission() {
        // Overlay is denied with the call-end prompt enabled and a 3-day prompt interval.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(false);
        call("setUserSelectedConnectConfiguration", "{\"enabled\":true,\"callEndPermissionPromptEnabled\":true,\"permissionPromptIntervalDays\":3}");
        call("writeSharedBooleanValue", keyValue("connect_enabled", true));

        // An outgoing call followed by hang-up, both at the same instant.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        idle(500);
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(ConnectOverlayPermissionActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals("action_eoc", prompt.getAction());
        // After the prompt, isOffHook is back to false, so a later IDLE is not treated as the end
        // of that call.
        assertFalse("call flags reset after the prompt", CallDetectionReceiver.isOffHook);
        // A second IDLE inside the 3-day window starts no prompt.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        idle(500);
        assertNull("not again within 3 days", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void overlayPromptsComeBackOnceTheirIntervalHasPassedOverTheYearsEnd() {
        // both last shown on the 26th of December: 15 days later is in the next year
        Calendar shown = Calendar.getInstance();
        // Going back two years keeps the stored time in the past whatever today is. Both prompt
        // times are stored as epoch milliseconds under their own keys.
        shown.add(Calendar.YEAR, -2);
        shown.set(Calendar.MONTH, Calendar.DECEMBER);
        shown.set(Calendar.DAY_OF_MONTH, 26);
        PrefsHelper.getInstance(app).putLong("overlay_in_app_permission_asked_time", shown.getTimeInMillis());
        PrefsHelper.getInstance(app).putLong("overlay_call_end_permission_asked_time", shown.getTimeInMillis());
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(false);
        // Both intervals are 15 days, so each prompt is due again.
        call("setUserSelectedConnectConfiguration", "{\"enabled\":true,\"intervalDays\":15,"
                + "\"callEndPermissionPromptEnabled\":true,\"permissionPromptIntervalDays\":15}");

        call("callOverLayActivityFromHomePage", null);
        assertEquals("action_home", shadowOf(app).getNextStartedActivity().getAction());
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        idle(500);
        assertEquals("action_eoc", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void analyticsReachTheHostOrWaitForTheChannel() {
        // With the channel attached, the logged event reaches the host once the looper runs, with
        // eventName 22.
        HashMap<String, Object> data = new HashMap<>();
        data.put("source", "test");
        CallDetectionToggle.logEvent(app, 22, data);
        idle(0);
        assertEquals(22, ((Map<?, ?>) sent("sendAnalyticsEvents").get(0)).get("eventName"));

        // After detaching, event 23 is not sent.
        plugin.onDetachedFromEngine(binding);
        CallDetectionToggle.logEvent(app, 23, data);
        idle(0);
        assertEquals(1, sent("sendAnalyticsEvents").size());
        // A fresh plugin, once initialized, sends the held event 23 with its data and clears
        // connectEventData.
        plugin = attachPlugin();
        assertEquals(true, call("initialize", null));
        idle(0);
        Map<?, ?> kept = (Map<?, ?>) sent("sendAnalyticsEvents").get(1);
        assertEquals(23, kept.get("eventName"));
        assertEquals("test", ((Map<?, ?>) kept.get("eventData")).get("source"));
        assertNull(PrefsHelper.getInstance(app).getString("connectEventData", null));
    }

    @Test
    public void storedEventTheHostRefusesIsKeptForTheNextStart() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("source", "test");
        // Both events are logged while detached, so both are held for the next start.
        plugin.onDetachedFromEngine(binding);
        CallDetectionToggle.logEvent(app, 23, data);
        CallDetectionToggle.logEvent(app, 24, data);
        // The new handler refuses event 24 with an error and accepts the rest.
        messenger.setHostHandler(CHANNEL, new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                sentToHost.add(call);
                if (Integer.valueOf(24).equals(((Map<?, ?>) call.arguments).get("eventName"))) {
                    result.error("busy", null, null);
                } else {
                    result.success(null);
                }
            }
        });
        plugin = attachPlugin();
        assertEquals(true, call("initialize", null));
        idle(0);
        // Both held events are attempted. Only the refused one stays stored; Gson reads its number
        // back as the Double 24.0.
        assertEquals(2, sent("sendAnalyticsEvents").size());
        String stored = PrefsHelper.getInstance(app).getString("connectEventData", null);
        assertNotNull("the refused event was dropped", stored);
        List<?> kept = new com.google.gson.Gson().fromJson(stored, List.class);
        assertEquals(1, kept.size());
        assertEquals(24.0, ((Map<?, ?>) kept.get(0)).get("eventName"));
    }
}
