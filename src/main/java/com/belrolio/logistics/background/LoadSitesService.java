/*
 * Downloads sites in the background and reports progress by local broadcasts: a start broadcast,
 * then a completion broadcast carrying the success flag, which is also stored as the sites_loaded
 * preference. The static fetching flag lets startFetch skip starting the service while a fetch is
 * pending.
 */
package com.belrolio.logistics.background;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.belrolio.logistics.api.ApiManager;
import com.belrolio.logistics.operations.PrefsStore;

public class LoadSitesService extends IntentService {

    private static boolean fetching = false;

    public LoadSitesService() {
        super("LoadSitesService");
    }

    public static void startFetch(Context context)
    {
        // The flag is set before startService, so further calls do nothing until onHandleIntent or
        // onDestroy clears it.
        if (!fetching) {
            fetching = true;
            context.startService(new Intent(context, LoadSitesService.class));
        }
    }

    @Override
    protected void onHandleIntent(final Intent intent)
    {
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("sites_fetching_start_action"));
        boolean result = ApiManager.downloadSites(ApiManager.DownloadType.DELTA_UPDATE);
        PrefsStore.putBooleanPref("sites_loaded", result);
        // Cleared before the completion broadcast, so receivers that call isFetching or startFetch
        // see no fetch pending.
        fetching = false;
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("sites_fetching_completed_action").putExtra("sites_loaded_successfully",result));
    }

    public static boolean isSitesLoaded()
    {
        return PrefsStore.getBooleanPref("sites_loaded",false); //only true after a succesful run.
    }

    public static void setSitesLoaded(final boolean result)
    {
        PrefsStore.putBooleanPref("sites_loaded", result);
    }

    /**
     * Reflects a request queued or running in this process; the flag is a plain static field and
     * is not persisted.
     */
    public static boolean isFetching() {
        return fetching;
    }

    @Override
    public void onDestroy() {
        // Sends a failure completion only when the service is destroyed before its fetch
        // reported a result; a handled intent has already cleared the flag.
        if (fetching)
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("sites_fetching_completed_action").putExtra("sites_loaded_successfully",false));
        fetching = false;
        super.onDestroy();
    }
}
