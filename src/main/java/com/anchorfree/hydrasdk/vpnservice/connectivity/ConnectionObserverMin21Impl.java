/*
 * Hands the VPN restart to JobScheduler. start schedules job id 1 to run StartVpnJobService once
 * any network is available, and stop cancels that id.
 */
package com.anchorfree.hydrasdk.vpnservice.connectivity;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

public class ConnectionObserverMin21Impl implements ConnectionObserver {

    private JobScheduler jobScheduler;

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void start(Context context) {
        if (jobScheduler == null) {
            jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        }

        // Because the id is always 1, scheduling again replaces a pending job and does not add a
        // second one.
        JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(context.getPackageName(), StartVpnJobService.class.getName()));
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setRequiresDeviceIdle(false);
        jobScheduler.schedule(builder.build());
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void stop(Context context) {
        if (jobScheduler != null) {
            jobScheduler.cancel(1);
        }
    }
}
