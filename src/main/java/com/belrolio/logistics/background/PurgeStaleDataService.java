/*
 * Deletes finished jobs and then any job whose end is earlier than the current Clock time, each
 * run on the intent service's worker thread.
 */
package com.belrolio.logistics.background;

import android.app.IntentService;
import android.content.Intent;

import com.belrolio.logistics.dao.JobDao;
import com.belrolio.logistics.ui.util.Clock;

public class PurgeStaleDataService extends IntentService {
    private static final String TAG = PurgeStaleDataService.class.getSimpleName();

    public PurgeStaleDataService() {
        super("PurgeStaleDataService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        JobDao.getInstance().deleteFinishedJobs();

        // delete jobs ending before the current time
        JobDao.getInstance().deleteJobsEndingBefore(Clock.now());
    }
}
