/*
 * Downloads a delta update of job data through the injected ApiManager on the IntentService worker
 * thread, only while a user is logged in; any exception is logged, reported to both crash
 * services, then swallowed.
 */
package com.belrolio.logistics.background;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;
import com.belrolio.logistics.api.ApiManager;
import com.belrolio.logistics.api.injector.Injector;
import com.belrolio.logistics.operations.CurrentUser;

import javax.inject.Inject;

public class JobFetchService extends IntentService {
    private static final String TAG = JobFetchService.class.getSimpleName();

    @Inject
    ApiManager apiManager;

    public JobFetchService() {
        super(JobFetchService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Injection runs on every intent, before the login check, so apiManager is set before the
        // first download.
        Injector.getApiComponent().inject(this);

        if(CurrentUser.isUserLoggedIn())
        {
            try {
                apiManager.downloadJobData(ApiManager.DownloadType.DELTA_UPDATE);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                com.crashlytics.android.Crashlytics.logException(e);
                FirebaseCrash.report(e);
            }
        }
    }
}
