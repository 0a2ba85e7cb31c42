/*
 * Background job that runs ConnectInitializer when the stored server configuration is enabled,
 * then schedules its own next run from the configured interval. Every path that completes returns
 * success, so a run that skipped initialization is not retried.
 */
package com.dordatix.connect.tasks;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dordatix.connect.apis.ConnectInitializer;
import com.dordatix.connect.call.CallConfig;
import com.dordatix.connect.config.ServerConfigStore;
import com.dordatix.connect.config.WorkManagerHelper;
import com.dordatix.connect.util.Logger;

import java.util.concurrent.TimeUnit;

public class BannerRefreshWorker extends Worker {
    public static final String LOG_TAG = "BannerRefreshWorker";

    public BannerRefreshWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        Logger.info(LOG_TAG, "doWork called");
        // Enablement and presence are read separately. A stored but disabled configuration still
        // reschedules the job, while having no stored configuration ends the cycle.
        if (ServerConfigStore.getInstance().isConfigEnabled(getApplicationContext())) {
            ConnectInitializer.initialize(getApplicationContext());
        }
        // Reschedules whether or not initialization ran, while a configuration is stored. The
        // configured banner refresh interval is counted in days.
        CallConfig config = ServerConfigStore.getInstance().loadConfiguration(getApplicationContext());
        if (config != null) {
            WorkManagerHelper.scheduleWork(BannerRefreshWorker.class, "banner_refresh", TimeUnit.DAYS, config.getBannerRefreshIntervalDays());
        }
        return ListenableWorker.Result.success();
    }

}
