package com.dordatix.ringtone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.dordatix.ringtone.sdk.database.DatabaseManager;
import com.dordatix.ringtone.sdk.download.action.PreviewUrlBuilder;
import com.dordatix.ringtone.sdk.helper.RingtoneHelper;
import com.dordatix.ringtone.sdk.helper.RingtoneUtils;
import com.dordatix.ringtone.sdk.io.RingtoneCallback;
import com.dordatix.ringtone.sdk.model.ContentItem;
import com.dordatix.ringtone.sdk.ui.RTSettingsActivity;
import com.onmobile.generatecodes.CodeGenerator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class RingtoneSdkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Object[] result = new Object[1];
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
        DatabaseManager.instance = null;
    }

    @Test
    public void downloadedItemBecomesAndIsFoundAsDefaultRingtone() throws Exception {
        final byte[] tone = "ID3 ringtone bytes".getBytes(StandardCharsets.UTF_8);
        final int[] downloads = new int[1];
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tones/7.mp3", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                downloads[0]++;
                exchange.sendResponseHeaders(200, tone.length);
                exchange.getResponseBody().write(tone);
                exchange.close();
            }
        });
        server.start();
        ContentItem item = new ContentItem();
        item.setContentId("7");
        item.setContentName("Morning");
        item.setDownloadURL("http://127.0.0.1:" + server.getAddress().getPort() + "/tones/7.mp3");

        fetch(item);
        ContentItem current = RingtoneUtils.getDefaultRingtone(app);
        assertEquals(current.getContentId(), ((ContentItem) result[0]).getContentId());
        assertEquals("7", current.getContentId());
        assertTrue(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE)
                .startsWith("content://media/external/audio/media/"));
        assertArrayEquals(tone, Files.readAllBytes(new File(current.getFilePath()).toPath()));

        // The file is gone: the item is downloaded again and keeps one row.
        new File(current.getFilePath()).delete();
        fetch(item);
        assertEquals(2, downloads[0]);
        assertEquals(1, DatabaseManager.getInstance(app).getDatabase().getRingtoneDao().getAllContent().size());
        assertEquals("7", RingtoneUtils.getDefaultRingtone(app).getContentId());
    }

    @Test
    public void writeSettingsRefusalIsReportedAsDenied() {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        new RingtoneHelper(app).requestAndFetch(new ContentItem(), null, callback());

        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityController<RTSettingsActivity> controller = Robolectric.buildActivity(RTSettingsActivity.class, started).setup();
        RTSettingsActivity activity = controller.get();
        activity.findViewById(android.R.id.button1).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);

        assertEquals("error: PERMISSION_DENIED", result[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void previewUrlCarriesTheEncodedParameters() throws Exception {
        ContentItem item = new ContentItem();
        item.setContentName("Morning");
        item.setClipId("99");
        item.setPreviewPath("clips");
        item.setCategory("Pop");
        item.setSubCategory("New");
        long driftSeconds = 3600;
        long now;
        String url;
        do { // the time stamp counts seconds: build within one second
            now = System.currentTimeMillis() - driftSeconds * 1000;
            url = new PreviewUrlBuilder().build(app, item, "http://127.0.0.1/preview/", driftSeconds, ".mp3");
        } while ((System.currentTimeMillis() - driftSeconds * 1000) / 1000 != now / 1000);

        Calendar yearStart = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        yearStart.setTimeInMillis(now);
        yearStart.set(yearStart.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
        yearStart.set(Calendar.MILLISECOND, 0);
        String expected = CodeGenerator.encode(app.getAssets().open("codetable.txt"), Arrays.asList(
                Long.toString((now - yearStart.getTimeInMillis()) / 1000), "clipid=99", "starttime=0",
                "MSISDN=000000000000", "org=Examplecorp", "device model=" + Build.MODEL, "app verison=5.0.2",
                "duration=0", "info=baseline2.0Android#ringtone#Pop#New#Morning", "songname=Morning", "streaming=1"));
        assertEquals("http://127.0.0.1/preview/clips/" + expected + ".mp3", url);
    }

    private void fetch(ContentItem item) throws InterruptedException {
        result[0] = null;
        new RingtoneHelper(app).requestAndFetch(item, null, callback());
        for (int i = 0; i < 500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no answer from requestAndFetch", result[0]);
    }

    private RingtoneCallback callback() {
        return new RingtoneCallback() {
            @Override
            public void onSuccess(Object response) {
                result[0] = response;
            }

            @Override
            public void onError(String msg) {
                result[0] = "error: " + msg;
            }
        };
    }
}
