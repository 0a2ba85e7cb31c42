package br.com.fenrofen.rbt.service.download;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import br.com.fenrofen.rbt.data.model.tone.Tone;

public class RbtDownloadJobService extends JobService {
    /**
     * Every scheduled download uses this one job id.
     */
    public static final int JOB_ID = 2548521;

    public static void scheduleDownloadJobService (Context context, Tone tone) {

        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, new ComponentName(context, RbtDownloadJobService.class));
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        // Transient extras are only allowed on non-persisted jobs. A pending download is therefore
        // lost on reboot.
        builder.setPersisted(false);

        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_TONE", tone);
        builder.setTransientExtras(bundle);

        JobInfo jobInfo = builder.build();

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        jobScheduler.enqueue(jobInfo, createJobWorkItem(context, tone));
    }

    /**
     * False means the job is not rescheduled. The download service is stopped with it.
     */
    @Override
    public boolean onStopJob(JobParameters params) {

        RbtDownloadManagerService.stopService(getApplicationContext());

        return false;
    }

    @Override
    public boolean onStartJob(JobParameters params) {

        if (!RbtDownloadManagerService.isRunning()) {
            RbtDownloadManagerService.startService(getApplicationContext());
        }

        // Each enqueued work item carries its tone (the job's transient extras hold only the
        // latest one); it is handed to the download service and completed, or the job is run again.
        JobWorkItem work;
        while ((work = params.dequeueWork()) != null) {
            Tone tone = work.getIntent().getParcelableExtra("EXTRA_TONE");
            RbtDownloadManagerService.enqueueDownload(getBaseContext(), tone);
            params.completeWork(work);
        }

        return false;
    }

    /**
     * Carries the same tone as the transient extras. onStartJob reads the tone from each work item.
     */
    private static JobWorkItem createJobWorkItem(Context context, Tone tone){
        Intent intent = new Intent(context, RbtDownloadManagerService.class);
        intent.setAction("ENQUEUE_DOWNLOAD");
        intent.putExtra("EXTRA_TONE", tone);
        return new JobWorkItem(intent);
    }
}
