package com.dordatix.connect.tasks;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.v;

import com.dordatix.connect.apis.ConnectInitializer;
import com.dordatix.connect.config.ServerConfigStore;
import com.dordatix.connect.config.WorkManagerHelper;
import com.dordatix.connect.util.Logger2;

import java.util.concurrent.TimeUnit;

/**
 * Reschedules itself on every run, and initializes only when the config is enabled.
 */
public class BannerRefreshWorker extends Worker {
    public static final String LOG_TAG = "BannerRefreshWorker";

    public BannerRefreshWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public v.a doWork() {
        Logger2.info(LOG_TAG, "doWork called");
        if (ServerConfigStore.getInstance().isConfigEnabled(getApplicationContext())) {
            ConnectInitializer.initialize(getApplicationContext());
        }
        // Reschedules whether or not initialization ran. The configured banner refresh interval is
        // counted in days.
        WorkManagerHelper.scheduleWork(BannerRefreshWorker.class, "banner_refresh", TimeUnit.DAYS, ServerConfigStore.getInstance().loadConfiguration(getApplicationContext()).getBannerRefreshInterval());
        return v.a.c();
    }

}
