/*
 * Job that the scheduler runs once its network requirement is met; it asks HydraSdk to start the
 * VPN and finishes at once.
 */
package com.anchorfree.hydrasdk.vpnservice.connectivity;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.callbacks.Callback;
import com.anchorfree.hydrasdk.utils.Logger;

@TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
public class StartVpnJobService extends JobService {

    private final Logger logger = Logger.create(StartVpnJobService.class);

    @Override
    public boolean onStartJob(JobParameters params) {
        logger.debug("Job service triggered, so start vpn");
        HydraSdk.startVPN(Callback.EMPTY);
        // Marks the job done without rescheduling, and returning false tells the system no work
        // continues in the background.
        jobFinished(params, false);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        logger.debug("Job service stoped, so start vpn");
        return false;
    }
}
