/*
 * schedule rescans the placed weather widgets on each call, and either cancels the job or
 * registers it once as a periodic job that survives reboots and waits for any network. When the
 * job runs, onStartJob refreshes each stored city on WeatherStore's IO executor, then redraws
 * every widget and reports the job done.
 */
package com.miretro.iconpack.weather;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import org.json.JSONObject;

/** Hourly refresh of every weather widget's city, scheduled while any widget has one. */
public final class WeatherWorker extends JobService {
    static final int JOB = 48108;

    public static void schedule(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        WeatherStore store = new WeatherStore(context);
        boolean configured = false;
        for (int id : WeatherWidget.ids(context)) if (store.city(id) != null) configured = true;
        // Registering only when no job is pending keeps an existing job's timing, instead of
        // replacing the job on every call.
        if (!configured) scheduler.cancel(JOB);
        else if (scheduler.getPendingJob(JOB) == null) {
            scheduler.schedule(new JobInfo.Builder(JOB, new ComponentName(context, WeatherWorker.class))
                    .setPeriodic(3600_000L).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setPersisted(true).build());
        }
    }

    @Override public boolean onStartJob(JobParameters params) {
        WeatherStore.IO.execute(() -> {
            WeatherStore store = new WeatherStore(this);
            for (int id : WeatherWidget.ids(this)) {
                JSONObject city = store.city(id);
                if (city != null) store.refresh(city);
            }
            WeatherWidget.updateAll(this);
            jobFinished(params, false);
        });
        // Returning true tells the system the work goes on after this method returns, until
        // jobFinished is called from the background task.
        return true;
    }

    /**
     * Returning true asks the system to reschedule the job if it is stopped before it finishes.
     */
    @Override public boolean onStopJob(JobParameters params) { return true; }
}
