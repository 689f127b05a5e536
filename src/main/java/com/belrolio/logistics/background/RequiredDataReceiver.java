/*
 * Forwards the broadcast to the required-data service, copying the broadcast's data URI and extras
 * into the service intent.
 */
package com.belrolio.logistics.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RequiredDataReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
       Intent serviceIntent = new Intent(context, RequiredDataService.class);
       serviceIntent.setData(intent.getData());
       serviceIntent.putExtras(intent);
       context.startService(serviceIntent);
    }
}
