package com.dordatix.autoprofile.autoprofiledetection;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dordatix.autoprofile.autoprofiledetection.provider.SharedPrefProvider;
import com.dordatix.autoprofile.autoprofiledetection.utils.Logger;

/**
 * Starts and stops the profile detection, as CallDetectionModuleManager does for calls: keeps the
 * handler on the EventBus route, the target component for the broadcast route, and the chain of
 * AutoDetectJobService runs that polls ringer mode, battery and roaming.
 */
public class AutoProfileDetectionModuleManager extends AutoProfileDetectApplication {

    private static final Logger sLogger = Logger.getLogger(AutoProfileDetectionModuleManager.class);
    /** Job id of AutoDetectJobService; CallDetectJobScheduler has 9999. */
    private static final int JOB_ID = 9998;

    private static Context appContext;
    private static boolean isRunning;
    private static AutoProfileDetectApplication application;

    /**
     * Keeps the context and turns the three detections on or off as the stored running flag says,
     * so a job run in a new process checks again.
     */
    public AutoProfileDetectionModuleManager(Context context) {
        appContext = context.getApplicationContext();
        boolean enabled = SharedPrefProvider.getInstance(appContext)
                .getSharedBoolean(AutoDetectConstants.IS_AUTO_DETECT_ENABLED, false);
        AutoDetectJobService.setSilentEnabled(enabled);
        AutoDetectJobService.setLowBatteryEnabled(enabled);
        AutoDetectJobService.setRoamingEnabled(enabled);
    }

    public static boolean isIsRunning() {
        return isRunning;
    }

    /**
     * The next AutoDetectJobService run, between 5 and 10 seconds from now; each run schedules the
     * next one while the detection is enabled.
     */
    public static void scheduleCallDetectJob() {
        try {
            if (appContext != null) {
                JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, new ComponentName(appContext, AutoDetectJobService.class));
                builder.setMinimumLatency(5 * 1000);
                builder.setOverrideDeadline(10 * 1000);
                appContext.getSystemService(JobScheduler.class).schedule(builder.build());
                isRunning = true;
            }
        } catch (Exception e) {
            sLogger.e("schedule failed", e);
            isRunning = false;
        }
    }

    public static void startAutoConnectService(Context context, IAutoDetectStateHandler stateHandler,
                                               String packageName, String className) {
        SharedPrefProvider prefs = SharedPrefProvider.getInstance(context);
        prefs.writeSharedStringValue(AutoDetectConstants.PACKAGE_NAME, packageName);
        prefs.writeSharedStringValue(AutoDetectConstants.CLASS_NAME, className);
        prefs.writeSharedBooleanValue(AutoDetectConstants.IS_AUTO_DETECT_ENABLED, true);
        new AutoProfileDetectionModuleManager(context);
        // One subscriber on the EventBus for the whole process
        if (application == null) {
            application = new AutoProfileDetectApplication();
            application.onCreate();
        }
        setiAutoDetectStateHandler(stateHandler);
        appContext.startService(new Intent(appContext, AutoDetectService.class)
                .putExtra(AutoDetectConstants.ENABLED_ALL_AUTO, true));
        scheduleCallDetectJob();
    }

    public static void stopAutoConnectService(Context context) {
        SharedPrefProvider.getInstance(context).writeSharedBooleanValue(AutoDetectConstants.IS_AUTO_DETECT_ENABLED, false);
        new AutoProfileDetectionModuleManager(context);
        appContext.getSystemService(JobScheduler.class).cancel(JOB_ID);
        appContext.stopService(new Intent(appContext, AutoDetectService.class));
        AutoDetectJobService.unregisterLowBattery(appContext);
        setiAutoDetectStateHandler(null);
        isRunning = false;
    }
}
