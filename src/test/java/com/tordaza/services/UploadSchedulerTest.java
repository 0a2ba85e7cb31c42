/*
 * Tests the upload path end to end. Each test starts a local collector, points TordaZa at it, and
 * installs a fresh WorkManager. It then either schedules session data or lets an SDK thread crash,
 * waits for the one tagged upload job to run, and checks the job's state and what the collector
 * received. UploadExample reuses the static helpers startWorkManager, awaitUploadRun and
 * sessionData.
 */
package com.tordaza.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.tordaza.TordaZa;
import com.tordaza.networkmodels.upload.UploadData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import collector.UploadCollector;

@RunWith(RobolectricTestRunner.class)
public class UploadSchedulerTest {

  private Context context;
  private UploadCollector collector;

  @Before
  public void setUp() throws Exception {
    context = RuntimeEnvironment.getApplication();
    collector = new UploadCollector();
    collector.start();
    // reportCrash returns without reporting while TordaZa has no context, so init has to run
    // before any crash test throws.
    TordaZa.init(context, "app-key-1", collector.getUrl());
    startWorkManager(context);
  }

  @After
  public void tearDown() {
    collector.stop();
  }

  /**
   * A WorkManager of its own for each test's application (Robolectric starts no InitializationProvider),
   * on a validated network as WorkManager wants for NetworkType.CONNECTED on API 26+.
   */
  static void startWorkManager(Context context) {
    ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
    NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    // The active network is marked validated so that jobs constrained to a connected network are
    // allowed to run.
    shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    Configuration configuration = new Configuration.Builder().build();
    // Setting the delegate makes WorkManager.getInstance return this instance, both here and in
    // the code under test.
    WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration,
        new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
  }

  /** Waits until the one upload job has run: finished, or enqueued again for a retry. */
  static WorkInfo awaitUploadRun(Context context) throws Exception {
    long end = System.currentTimeMillis() + 20000;
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosByTag(UEUploadWorker.class.getName()).get();
      // Exactly one job is expected. With zero or several tagged jobs the loop keeps waiting and
      // finally fails.
      WorkInfo info = infos.size() == 1 ? infos.get(0) : null;
      // An ENQUEUED job with at least one run attempt has run and asked for a retry. For example,
      // collectorDownGivesRetry sees ENQUEUED with a count of 1.
      if (info != null && (info.getState().isFinished()
          || info.getState() == WorkInfo.State.ENQUEUED && info.getRunAttemptCount() > 0)) {
        return info;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("The upload job did not run: " + WorkManager.getInstance(context).getWorkInfosByTag(UEUploadWorker.class.getName()).get());
  }

  static UploadData sessionData(String screen) {
    UploadData data = new UploadData();
    data.entries = new ArrayList<Map<String, Object>>();
    // The single entry satisfies the non-empty part of isValid. appVersionKey is left null here.
    data.entries.add(Collections.<String, Object>singletonMap("screen", screen));
    return data;
  }

  @Test
  public void scheduledDataReachesTheCollector() throws Exception {
    UploadScheduler.uploadData(context, sessionData("Home"), false);

    assertEquals(WorkInfo.State.SUCCEEDED, awaitUploadRun(context).getState());
    List<UploadCollector.Upload> received = collector.getReceived();
    assertEquals(1, received.size());
    assertEquals("session", received.get(0).kind);
    assertEquals("app-key-1", received.get(0).body.get("appVersionKey").getAsString());
    assertEquals("Home", received.get(0).body.getAsJsonArray("entries").get(0).getAsJsonObject().get("screen").getAsString());
  }

  @Test
  public void sessionDataPastTheWorkInputLimitArrivesWhole() throws Exception {
    UploadData data = new UploadData();
    data.entries = new ArrayList<Map<String, Object>>();
    // 300 entries of roughly 47 characters of JSON each come to about 14,000 characters. That is
    // more than the 10 KB WorkManager input limit noted in RecordingManager.
    for (int i = 0; i < 300; i++) {
      data.entries.add(Collections.<String, Object>singletonMap("screen", "Catalog page " + i + " of the long list"));
    }
    UploadScheduler.uploadData(context, data, false);

    int received = 0;
    // The total is recounted from zero on each pass over every upload received, so the entries may
    // arrive in one upload or in several.
    for (long end = System.currentTimeMillis() + 20000; received < 300 && System.currentTimeMillis() < end; Thread.sleep(50)) {
      shadowOf(Looper.getMainLooper()).idle();
      received = 0;
      for (UploadCollector.Upload upload : collector.getReceived()) {
        received += upload.body.getAsJsonArray("entries").size();
      }
    }
    assertEquals(300, received);
  }

  @Test
  public void crashOfAnSdkThreadIsReported() throws Exception {
    Thread thread = new ServiceThreadFactory().newThread(new Runnable() {
      @Override
      public void run() {
        throw new IllegalStateException("render queue broken");
      }
    });
    thread.start();
    // join returns only after the dying thread has run its uncaught-exception handler, so any
    // crash job it enqueues already exists before the wait starts.
    thread.join();

    assertEquals(WorkInfo.State.SUCCEEDED, awaitUploadRun(context).getState());
    List<UploadCollector.Upload> received = collector.getReceived();
    assertEquals(1, received.size());
    assertEquals("crash", received.get(0).kind);
    assertEquals("java.lang.IllegalStateException", received.get(0).body.get("exception").getAsString());
    // The expected thread name comes from ServiceThreadFactory's naming; the first thread of a new
    // factory ends in -1.
    assertEquals("ue_b_svr-1", received.get(0).body.get("threadName").getAsString());
  }

  @Test
  public void crashWithALongMessageQuotingItsInputIsReported() throws Exception {
    final StringBuilder page = new StringBuilder("Value ");
    while (page.length() < 8000) page.append("<div class=\"item\" data-id='12'><a href=\"/p?id=12&amp;x=1\">Item</a></div>\n");
    Thread thread = new ServiceThreadFactory().newThread(new Runnable() {
      @Override
      public void run() {
        throw new IllegalStateException(page + " of type java.lang.String cannot be converted to JSONObject");
      }
    });
    thread.start();
    thread.join();

    assertEquals(WorkInfo.State.SUCCEEDED, awaitUploadRun(context).getState());
    List<UploadCollector.Upload> received = collector.getReceived();
    assertEquals(1, received.size());
    // substring keeps the start of the message, so the beginning survives however many times the
    // cut is halved.
    assertTrue(received.get(0).body.get("message").getAsString().startsWith("Value <div class=\"item\""));
  }

  @Test
  public void invalidDataFailsWithoutRetry() throws Exception {
    UploadData empty = new UploadData();
    empty.entries = new ArrayList<Map<String, Object>>();
    // An empty entries list with a null key fails isValid. The job is expected to end FAILED
    // rather than retry, and nothing should reach the collector.
    UploadScheduler.uploadData(context, empty, false);

    assertEquals(WorkInfo.State.FAILED, awaitUploadRun(context).getState());
    assertTrue(collector.getReceived().isEmpty());
  }

  @Test
  public void collectorDownGivesRetry() throws Exception {
    // Stopping the collector before scheduling means the upload cannot connect. tearDown then
    // stops it a second time.
    collector.stop();
    UploadScheduler.uploadData(context, sessionData("Catalog"), false);

    WorkInfo info = awaitUploadRun(context);
    assertEquals(WorkInfo.State.ENQUEUED, info.getState());
    // A count of 1 shows that awaitUploadRun returned right after the first attempt.
    assertEquals(1, info.getRunAttemptCount());
  }
}
