/*
 * Forwards a broadcast to the device-posting service, copying its data URI and extras into the
 * service intent so the service sees the same inputs.
 */
package com.belrolio.logistics.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PostDeviceInformationReceiver extends BroadcastReceiver {
    public PostDeviceInformationReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, PostDeviceInformationService.class);
        serviceIntent.setData(intent.getData());
        serviceIntent.putExtras(intent);
        context.startService(serviceIntent);
    }
}
