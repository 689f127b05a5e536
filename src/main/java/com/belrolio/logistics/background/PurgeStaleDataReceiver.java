/*
 * Forwards the broadcast to the stale-data purge service, copying the broadcast's data URI and
 * extras into the service intent.
 */
package com.belrolio.logistics.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PurgeStaleDataReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
       Intent serviceIntent = new Intent(context, PurgeStaleDataService.class);
       serviceIntent.setData(intent.getData());
       serviceIntent.putExtras(intent);
       context.startService(serviceIntent);
    }
}
