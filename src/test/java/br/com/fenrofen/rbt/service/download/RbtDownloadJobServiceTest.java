/*
 * Tests the download job on its own. scheduleDownloadJobService must leave a pending job that runs
 * on any network. The test then plays the scheduler: a proxy callback hands out two work items
 * built by the job's own createJobWorkItem and counts completions. Those parameters reach
 * onStartJob, and the test checks that each tone was sent on to the download service as an
 * ENQUEUE_DOWNLOAD start, in queue order, and that every item was completed.
 */
package br.com.fenrofen.rbt.service.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.IJobCallback;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Network;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import br.com.fenrofen.rbt.data.model.tone.Tone;

/**
 * From Android O a download goes through the job: scheduleDownloadJobService queues the job with a
 * work item per tone, and the job hands each tone to the download service and completes its item.
 */
@RunWith(RobolectricTestRunner.class)
public class RbtDownloadJobServiceTest {

    private static Tone tone(String id) {
        Tone tone = new Tone();
        tone.setId(id);
        return tone;
    }

    /**
     * Calls the job's private factory by reflection, so the items carry the tone in the same form
     * the job writes it.
     */
    private static JobWorkItem workItem(Context context, String id) {
        return ReflectionHelpers.callStaticMethod(RbtDownloadJobService.class, "createJobWorkItem",
                ClassParameter.from(Context.class, context), ClassParameter.from(Tone.class, tone(id)));
    }

    @Test
    public void jobHandsEachQueuedToneToTheServiceAndCompletesIt() {
        Application app = RuntimeEnvironment.getApplication();
        RbtDownloadJobService.scheduleDownloadJobService(app, tone("1001"));
        // The pending job is looked up by the job's fixed id, so scheduling has to use that id.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(RbtDownloadJobService.JOB_ID);
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());

        // the scheduler's part: two tones queued as work of the one job
        final LinkedList<JobWorkItem> work = new LinkedList<>(Arrays.asList(workItem(app, "1001"), workItem(app, "1002")));
        final List<JobWorkItem> completed = new ArrayList<>();
        // The proxy acts as the scheduler's callback. dequeueWork polls the list, returning null
        // once both items are taken, which tells the job no work is left. completeWork records the
        // call and returns true; any other method gets null.
        IJobCallback callback = (IJobCallback) Proxy.newProxyInstance(IJobCallback.class.getClassLoader(),
                new Class<?>[]{IJobCallback.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("dequeueWork")) {
                            return work.poll();
                        }
                        if (method.getName().equals("completeWork")) {
                            completed.add(null);
                            return true;
                        }
                        return null;
                    }
                });
        Binder binder = new Binder();
        // attachInterface lets the interface lookup on this binder return the proxy itself, so the
        // job's callback calls reach it without any IPC.
        binder.attachInterface(callback, IJobCallback.class.getName());
        // JobParameters has no public constructor; it is built by reflection from the scheduled
        // job's extras, with the remaining arguments left null, zero or false.
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, binder), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, RbtDownloadJobService.JOB_ID),
                ClassParameter.from(PersistableBundle.class, job.getExtras()),
                ClassParameter.from(Bundle.class, job.getTransientExtras()), ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null));

        // false means the job has no work still running once onStartJob returns, so every item was
        // handled inside the call.
        assertFalse(Robolectric.buildService(RbtDownloadJobService.class).create().get().onStartJob(params));

        List<String> queued = new ArrayList<>();
        Intent intent;
        // Robolectric only records started services; draining them keeps the ENQUEUE_DOWNLOAD
        // starts in the order the job sent them.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if ("ENQUEUE_DOWNLOAD".equals(intent.getAction())) {
                queued.add(((Tone) intent.getParcelableExtra("EXTRA_TONE")).getId());
            }
        }
        assertEquals(Arrays.asList("1001", "1002"), queued);
        // One completeWork per item, two in all.
        assertEquals(2, completed.size());
    }
}
