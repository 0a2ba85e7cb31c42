/*
 * Schedules one-shot WorkManager jobs tagged with a caller-chosen string, and checks by that tag
 * whether any are still pending or running. scheduleWork and isWorkRunning are linked only through
 * the tag, so callers must pass the same string to both. Both use the default WorkManager
 * instance.
 */
package com.dordatix.connect.config;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public abstract class WorkManagerHelper {
    public static void scheduleWork(final Class scheduledClass, final String workIdentityTag, final TimeUnit unit, final long timeStamp) {
        final Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        // The delay counts from enqueue, and the network constraint can hold the work back further
        // until a connection is present.
        final OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(scheduledClass).setInitialDelay(timeStamp, unit).setConstraints(constraints).addTag(workIdentityTag).build();
        WorkManager.getInstance().enqueue(workRequest);
    }

    public static boolean isWorkRunning(final String workIdentityTag) {
        final Future<List<WorkInfo>> workInfosFuture = WorkManager.getInstance().getWorkInfosByTag(workIdentityTag);
        try {
            boolean running = false;
            // get() blocks the calling thread until WorkManager answers; on failure or
            // interruption the method reports false.
            for (final WorkInfo workInfo : workInfosFuture.get()) {
                final WorkInfo.State state = workInfo.getState();
                // Any running or enqueued work counts, whatever the other (finished) entries of the tag.
                running |= state == WorkInfo.State.RUNNING || state == WorkInfo.State.ENQUEUED;
            }
            return running;
        }
        catch (ExecutionException ex) {
            ex.printStackTrace();
            return false;
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
