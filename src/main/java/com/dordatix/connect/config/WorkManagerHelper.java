package com.dordatix.connect.config;

import androidx.work.n0;
import androidx.work.o0;
import androidx.work.x;
import androidx.work.z;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public abstract class WorkManagerHelper {
    /**
     * Pass the same workIdentityTag to isWorkRunning to query this request later.
     */
    public static void scheduleWork(final Class scheduledClass, final String workIdentityTag, final TimeUnit unit, final long timeStamp) {
        final androidx.work.e constraints = new androidx.work.e.a().b(x.CONNECTED).a();
        final z workRequest = new z.a(scheduledClass).k(timeStamp, unit).i(constraints).a(workIdentityTag).b();
        o0.c().a(workRequest);
    }

    /**
     * An empty result gives false. A failed or interrupted wait also gives false, the same as not
     * running.
     */
    public static boolean isWorkRunning(final String workIdentityTag) {
        final Future<List<n0>> workInfosFuture = o0.c().e(workIdentityTag);
        try {
            boolean running = false;
            // Only the state of the last listed work decides the result.
            for (final n0 workInfo : workInfosFuture.get()) {
                final n0.c state = workInfo.a();
                // The non-short-circuit | evaluates both comparisons, and the result is the same
                // as with ||.
                running = state == n0.c.RUNNING | state == n0.c.ENQUEUED;
            }
            return running;
        }
        catch (ExecutionException ex) {
            ex.printStackTrace();
            return false;
        }
        catch (InterruptedException ex2) {
            ex2.printStackTrace();
            return false;
        }
    }
}
