/*
 * Tests the download service's queue against the stub server. Each test enqueues or cancels tones,
 * feeds the recorded start intents to the service by hand and then steps the AsyncTask transfers
 * one at a time, idling the main looper between them. Results are read from three places: the
 * receiver's list of finished and failed downloads, the download table, and the files and
 * notifications left behind. setUp resets the singletons that would otherwise keep a previous
 * test's context.
 */
package br.com.fenrofen.rbt.service.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.fenrofen.lib.http.MyHttp;
import com.fenrofen.lib.http.download.DownloadData;
import com.fenrofen.lib.http.download.services.DownloadStatusReceiver;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import br.com.fenrofen.rbt.RbtServerRule;
import br.com.fenrofen.rbt.data.UserController;
import br.com.fenrofen.rbt.data.database.RbtDB;
import br.com.fenrofen.rbt.data.database.daos.DaoDownload;
import br.com.fenrofen.rbt.data.model.tone.FullTrackInfo;
import br.com.fenrofen.rbt.data.model.tone.Tone;

/**
 * The tone download job: enqueueDownload / cancelDownload reach the service, which fetches
 * api/tone/download/{id} from the stub server one tone at a time, keeps the download table and
 * broadcasts each end to DownloadStatusReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class RbtDownloadManagerServiceTest {

    /**
     * The stub server listens on port 8089, the port the tone URLs name; one test stops it and
     * starts it again there.
     */
    @Rule
    public RbtServerRule rule = new RbtServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /** The download executor's work, run here one task at a time so the queue can be seen between. */
    private final List<Runnable> pending = new ArrayList<>();
    /**
     * In the order the receiver saw them: a completed download adds its id, a failed one adds
     * "fail " and its id.
     */
    private final List<String> completed = new ArrayList<>();
    private RbtDownloadManagerService service;

    @Before
    public void setUp() {
        // the controller keeps the first context (and its database) for the process: a fresh one here
        ReflectionHelpers.setStaticField(DownloadDbController.class, "instance", null);
        // and FileProvider the first test's files dir (the finished notification's file Uri)
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Transfers are queued, not run, so a test can check the queue before running them.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                pending.add(command);
            }
        });
        // Registered on the application, so it gets every broadcast the service sends; start,
        // progress and cancel are ignored.
        new DownloadStatusReceiver() {
            public void onDownloadStarted(DownloadData d, int size) { }
            public void onDownloadProgress(DownloadData d, int progress, int size) { }
            public void onDownloadCanceled(DownloadData d, int progress, int size) { }
            public void onDownloadFailed(DownloadData d, int status, int size) { completed.add("fail " + d.getDownloadId()); }
            public void onDownloadCompleted(DownloadData d, int size) { completed.add(d.getDownloadId()); }
        }.register(app);
        // The service is built directly, and deliverStarts gives it the intents that
        // enqueueDownload and cancelDownload only recorded.
        service = Robolectric.buildService(RbtDownloadManagerService.class).create().get();
        login("5215550000001");
    }

    /** The seeded subscriber signs in by SMS code, as the register screens do. */
    private void login(String msisdn) {
        // validate makes the stub server issue an SMS code, which login then sends back; the
        // userToken in the reply is kept for the download requests.
        post("api/user/validate", msisdn, null);
        String body = post("api/user/login", msisdn, rule.server.lastSmsCode(msisdn));
        UserController.getInstance().setMsisdn(msisdn);
        UserController.getInstance().setUserToken(JsonParser.parseString(body).getAsJsonObject().get("userToken").getAsString());
    }

    private String post(String path, String msisdn, String code) {
        MyHttp http = new MyHttp();
        http.setRequestMethod(MyHttp.REQUEST_METHOD.POST);
        http.setRequestUrl(rule.server.getBaseUrl() + "/" + path);
        HashMap<String, String> params = new HashMap<>();
        params.put("msisdn", msisdn);
        // The code is left out on validate, which is called before any code exists.
        if (code != null) {
            params.put("validateCode", code);
        }
        http.setRequestParams(params);
        return http.sendRequest();
    }

    private static Tone tone(String id, String name) {
        Tone tone = new Tone();
        tone.setId(id);
        tone.setName(name);
        // as the catalog sends it
        FullTrackInfo info = new FullTrackInfo();
        // The download address follows the stub server's tone download path, so an unknown id such
        // as 999 gets a 404.
        info.setToneDownloadUrl("http://127.0.0.1:8089/api/tone/download/" + id);
        tone.setFullTrackInfo(info);
        return tone;
    }

    /** Hands the intents that enqueueDownload / cancelDownload started to the service. */
    private void deliverStarts() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Each start is delivered with start id 1.
            service.onStartCommand(intent, 0, 1);
        }
    }

    private void runDownloads() {
        // The loop ends when a transfer queues no follow-up. Idling after each task lets the
        // main-thread steps run before the next task, such as moving the queue on and delivering
        // broadcasts.
        while (!pending.isEmpty()) {
            pending.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private DaoDownload.DownloadState storedState(String id) {
        // A fresh database handle reads what the service stored; null means the tone has no row.
        for (RbtDownloadData data : new RbtDB(app).selectDownloads()) {
            if (data.getDownloadId().equals(id)) {
                return data.getDownloadState();
            }
        }
        return null;
    }

    @Test
    public void downloadsQueuedTonesOneAfterTheOther() {
        Tone first = tone("1001", "Luz de Mayo");
        Tone second = tone("1002", "Camino Largo");
        RbtDownloadManagerService.enqueueDownload(app, first);
        RbtDownloadManagerService.enqueueDownload(app, second);
        deliverStarts();
        // one at a time: only the first is running
        assertEquals(1, pending.size());
        assertEquals(DaoDownload.DownloadState.ENQUEUED, storedState("1002"));

        runDownloads();

        assertEquals(Arrays.asList("1001", "1002"), completed);
        assertTrue(RbtDownloadManagerService.getFile(first, app).length() > 0);
        assertTrue(RbtDownloadManagerService.getFile(second, app).length() > 0);
        assertEquals(DaoDownload.DownloadState.COMPLETED, storedState("1001"));
        assertEquals(DaoDownload.DownloadState.COMPLETED, storedState("1002"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification under id 1002 is left after both finish.
        assertNotNull(shadowOf(notifications).getNotification(1002));
    }

    @Test
    public void cancelledToneIsNotDownloadedAndTheQueueGoesOn() {
        Tone first = tone("1001", "Luz de Mayo");
        Tone cancelled = tone("1003", "Noche de Fuego");
        Tone last = tone("1002", "Camino Largo");
        RbtDownloadManagerService.enqueueDownload(app, first);
        // asked twice, then cancelled: both entries go
        RbtDownloadManagerService.enqueueDownload(app, cancelled);
        RbtDownloadManagerService.enqueueDownload(app, cancelled);
        RbtDownloadManagerService.enqueueDownload(app, last);
        // The cancel comes after all the enqueues and before any start is delivered.
        RbtDownloadManagerService.cancelDownload(app, cancelled);
        deliverStarts();

        runDownloads();

        assertEquals(Arrays.asList("1001", "1002"), completed);
        assertFalse(RbtDownloadManagerService.getFile(cancelled, app).exists());
        // No row is kept for the cancelled tone.
        assertEquals(null, storedState("1003"));
    }

    @Test
    public void failedDownloadsAreStoredAndTheNextRuns() throws Exception {
        // unknown to the server (404), then no reply at all, then a good one
        RbtDownloadManagerService.enqueueDownload(app, tone("999", "Ninguno"));
        RbtDownloadManagerService.enqueueDownload(app, tone("1001", "Luz de Mayo"));
        RbtDownloadManagerService.enqueueDownload(app, tone("1002", "Camino Largo"));
        deliverStarts();

        // The first task fetches 999 and gets a 404.
        pending.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // With the server down, the task for 1001 gets no reply at all.
        rule.server.stop();
        pending.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        rule.server.start(8089);
        runDownloads();

        // The no-reply failure of 1001 shows only in the table, not in the receiver's list.
        assertEquals(Arrays.asList("fail 999", "1002"), completed);
        assertEquals(DaoDownload.DownloadState.FAILED, storedState("999"));
        assertEquals(DaoDownload.DownloadState.FAILED, storedState("1001"));
    }

    @Test
    public void theQueueChangesOnlyOnTheMainThread() throws Exception {
        RbtDownloadManagerService.enqueueDownload(app, tone("999", "Ninguno"));
        RbtDownloadManagerService.enqueueDownload(app, tone("1001", "Luz de Mayo"));
        deliverStarts();

        // the failing transfer runs on an executor thread, as on a device
        Thread executor = new Thread(pending.remove(0));
        executor.start();
        executor.join();
        // The next transfer is not queued from the executor thread; it only follows once the main
        // looper runs.
        assertTrue(pending.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        runDownloads();
        assertEquals(Arrays.asList("fail 999", "1001"), completed);
    }

    @Test
    public void cancellingTheOnlyDownloadStopsItAndTheService() {
        Tone only = tone("1001", "Luz de Mayo");
        RbtDownloadManagerService.enqueueDownload(app, only);
        RbtDownloadManagerService.cancelDownload(app, only);
        deliverStarts();
        runDownloads();

        // A stopped service was recorded, so the service stopped itself once its queue was empty.
        assertNotNull(shadowOf(app).getNextStoppedService());
        // cancelled before its transfer started, it is not fetched afterwards
        assertFalse(RbtDownloadManagerService.getFile(only, app).exists());
    }
}
