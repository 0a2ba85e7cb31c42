package com.tordaza.services;

import android.content.Context;

import androidx.work.WorkInfo;

import com.tordaza.TordaZa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import collector.UploadCollector;

/**
 * The tordaza SDK as a host uses it: schedules one session upload and prints what the collector
 * stand-in received. Not part of the suite: mvn -q test -Dtest=UploadExample
 */
@RunWith(RobolectricTestRunner.class)
public class UploadExample {

  @Test
  public void scheduleUpload() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    UploadCollector collector = new UploadCollector();
    collector.start();
    try {
      TordaZa.init(context, "example-app-key", collector.getUrl());
      UploadSchedulerTest.startWorkManager(context);

      UploadScheduler.uploadData(context, UploadSchedulerTest.sessionData("Home"), false);
      WorkInfo info = UploadSchedulerTest.awaitUploadRun(context);

      System.out.println("Upload job: " + info.getState());
      for (UploadCollector.Upload upload : collector.getReceived()) {
        System.out.println("Collector " + collector.getUrl() + " received " + upload.kind + ": " + upload.body);
      }
    } finally {
      collector.stop();
    }
  }
}
