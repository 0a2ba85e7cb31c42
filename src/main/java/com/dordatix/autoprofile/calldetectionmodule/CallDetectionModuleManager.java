/*
 * Starts and stops call detection. Starting registers an EventBus subscriber, saves the target
 * package and class names and the enabled flag in shared preferences, and schedules the job with
 * id 9999. Stopping undoes these steps and also removes the phone-state listener and disables the
 * broadcast receiver component. The application context, job scheduler, running flag and
 * subscriber are all static. The constructor or stopCallDetectionService must set the context
 * before scheduling or writing preferences can work.
 */
package com.dordatix.autoprofile.calldetectionmodule;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.dordatix.autoprofile.calldetectionmodule.callback_manager.ICallStateHandler;
import com.dordatix.autoprofile.calldetectionmodule.events.LocalCallStateDataEvent;
import com.dordatix.autoprofile.calldetectionmodule.services.CallDetectJobScheduler;
import com.dordatix.autoprofile.calldetectionmodule.services.DigitalStarCopyCallStateReceiver;
import com.dordatix.autoprofile.calldetectionmodule.utils.Logger;
import com.dordatix.autoprofile.digitalstarrepository.provider.SharedPrefProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CallDetectionModuleManager extends CallDetectApplication {


    /**
     * Set by the constructor or by stopCallDetectionService. scheduleCallDetectJob does nothing
     * while it is null.
     */
    private static Context appContext;
    private static Intent callService;
    private static boolean isRunning;
    private Logger sLogger = Logger.getLogger(CallDetectionModuleManager.class);
    /**
     * Only scheduleCallDetectJob assigns this. If that was never called in this process, stopping
     * cannot cancel a job scheduled earlier.
     */
    private static JobScheduler jobScheduler;
    private static CallDetectApplication callSubscriber;

    public CallDetectionModuleManager(Context applicationContext) {
        appContext = applicationContext;
    }

    /**
     * Finds the job by its fixed id 9999 among the pending jobs and reports true on the first
     * match.
     */
    public static boolean isCallDetectJobServiceOn(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        boolean hasBeenScheduled = false;

        for (JobInfo jobInfo : scheduler.getAllPendingJobs()) {
            if (jobInfo.getId() == 9999) {
                hasBeenScheduled = true;
                break;
            }
        }

        return hasBeenScheduled;

    }

    public static boolean isIsRunning() {
        return isRunning;
    }

    /**
     * The job may run 5 seconds after scheduling at the earliest and must run by 10 seconds.
     * isRunning becomes true once schedule() returns without throwing, and false if an exception
     * is caught.
     */
    public static void scheduleCallDetectJob() {
        try {

            if (appContext != null) {
                ComponentName serviceName = new ComponentName(appContext, CallDetectJobScheduler.class);
                JobInfo.Builder builder = new JobInfo.Builder(9999, serviceName);
                jobScheduler = appContext.getSystemService(JobScheduler.class);
                builder.setMinimumLatency(5 * 1000);
                builder.setOverrideDeadline(10 * 1000);
                jobScheduler.schedule(builder.build());
                isRunning = true;
            }


        } catch (Exception e) {

            e.printStackTrace();
            isRunning = false;

        }

    }

    /**
     * The steps run in order and share one try block, so an exception skips all later steps. The
     * finally block still clears isRunning.
     */
    public static void stopCallDetectionService(Context context) {

        appContext = context;

        try {


            if (jobScheduler != null)
                jobScheduler.cancel(9999);

            SharedPrefProvider.getInstance(appContext)
                    .writeSharedBooleanValue("is_digital_star_enabled", false);
            appContext.stopService(new Intent(appContext, CallDetectJobScheduler.class));
            TelephonyManager manager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            // The listener is detached with LISTEN_NONE before the static reference is cleared.
            // After that, the receiver component is disabled so that broadcasts no longer reach
            // it, and DONT_KILL_APP keeps the process alive.
            if (DigitalStarCopyCallStateReceiver.listener != null)
                manager.listen(DigitalStarCopyCallStateReceiver.listener, PhoneStateListener.LISTEN_NONE);
            DigitalStarCopyCallStateReceiver.listener = null;
            ComponentName hook = new ComponentName(appContext, DigitalStarCopyCallStateReceiver.class);
            appContext.getPackageManager().setComponentEnabledSetting(hook, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            // Clearing the field lets the next startApplication create and register a new
            // subscriber.
            if (callSubscriber != null) {
                EventBus.getDefault().unregister(callSubscriber);
                callSubscriber = null;
            }
        } catch (Exception e) {

            e.printStackTrace();

        }finally {
            isRunning = false;
        }


    }

    /**
     * Null until a CallDetectApplication onCreate has run, for example through startApplication,
     * or until setEventBus is called.
     */
    public static EventBus getEventBus() {
        return mEventBus;
    }

    /**
     * The subscriber is registered first so that events raised once the job runs find it. The
     * preference writes use appContext, which the constructor supplies.
     */
    public void startCallDetectionService(ICallStateHandler iCallStateHandler,String packageName,String className) {
        startApplication();
        setCallStateHandler(iCallStateHandler);
        SharedPrefProvider.getInstance(appContext)
                .writeSharedStringValue("PACKAGE_NAME", packageName);
        SharedPrefProvider.getInstance(appContext)
                .writeSharedStringValue("CLASS_NAME",className);
        SharedPrefProvider.getInstance(appContext)
                .writeSharedBooleanValue("is_digital_star_enabled", true);
        scheduleCallDetectJob();
    }

    public static void setEventBus(EventBus bus) {
        mEventBus = bus;
    }

    /**
     * This creates a plain CallDetectApplication and calls onCreate on it directly, which
     * registers it with the default bus. The null check keeps it to one subscriber until stop
     * clears the field.
     */
    public static void startApplication() {
        if (callSubscriber == null) {
            CallDetectApplication callDetectApplication = new CallDetectApplication();
            callDetectApplication.onCreate();
            callSubscriber = callDetectApplication;
        }
    }

    // subscribe to event bus here
    @Override
    @Subscribe
    public void onEvent(LocalCallStateDataEvent localCallStateDataEvent) {

        // This override only logs. Handler dispatch happens in the subscriber that
        // startApplication creates.
        sLogger.e("event " + localCallStateDataEvent.getCall_state());

    }
}
