package com.belrolio.logistics.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrolio.logistics.ShaleApplication;
import com.belrolio.logistics.api.ApiManager;
import com.belrolio.logistics.api.injector.Injector;
import com.belrolio.logistics.api.serviceinterface.JobApiService;
import com.belrolio.logistics.model.Job;
import com.belrolio.logistics.operations.JobUtils;
import com.belrolio.logistics.operations.PrefsStore;
import com.belrolio.logistics.ui.util.Clock;

import java.util.List;

import javax.inject.Inject;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Inject
    ApiManager apiManager;

    @Inject
    JobApiService jobApiService;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Injector.getApiComponent().inject(this);

        // The download is retried only when an earlier one failed and a network connection is now
        // present.
        if (PrefsStore.getBooleanPref(ApiManager.DATA_DOWNLOAD_FAILED, false) && ShaleApplication.getInstance().isNetworkConnected()) {  //if there is an internet connection and we couldn't comeplte the download of the required data
            apiManager.startRequiredDataService(context);

        }

        List<Job> jobsOffline = JobUtils.getOfflineJobs();
        if (jobsOffline != null && jobsOffline.size() > 0 && ShaleApplication.getInstance().isNetworkConnected()) {  //if there is an internet connection and there is an offline job
            // Only the last offline job in the list is sent on each network change.
            apiManager.startUpdatingJob(jobsOffline.get(JobUtils.getOfflineJobs().size() - 1), jobApiService, true);
        }

        // A stored NTP_TIME of 0 means the time has never been synced.
        if (PrefsStore.getLongPref("NTP_TIME", 0L) == 0L && ShaleApplication.getInstance().isNetworkConnected()) { //sync the time if it was never synced and we now have a connection
           Clock.syncNtpTime(context);
        }
    }
}
