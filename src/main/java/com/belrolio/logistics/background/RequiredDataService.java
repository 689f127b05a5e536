/*
 * For a logged-in user, downloads the delta update of the required data and then announces
 * completion with a local broadcast. A failed download is logged and reported and returns before
 * the broadcast, so listeners hear only about successful downloads.
 */
package com.belrolio.logistics.background;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.belrolio.logistics.api.ApiManager;
import com.belrolio.logistics.api.injector.Injector;
import com.belrolio.logistics.operations.CurrentUser;

import javax.inject.Inject;

public final class RequiredDataService extends IntentService {
    private static final String TAG = RequiredDataService.class.getSimpleName();

    @Inject
    ApiManager apiManager;

    public RequiredDataService() {
        super(RequiredDataService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Injection runs on each intent, before apiManager is used.
        Injector.getApiComponent().inject(this);
        if(CurrentUser.isUserLoggedIn()) {
            try {
                apiManager.downloadAndStoreRequiredData(ApiManager.DownloadType.DELTA_UPDATE);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                com.crashlytics.android.Crashlytics.logException(e);
                return;
            }

            Intent broadcastIntent = new Intent("com.belrolio.logistics.action.REQUIRED_DATA_RECEIVED");
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        }
    }
}
