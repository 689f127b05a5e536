/*
 * Forwards the broadcast to the upload service, copying its data URI and extras into the service
 * intent so the upload runs with the broadcast's inputs.
 */
package com.belrolio.logistics.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SendDataReceiver extends BroadcastReceiver {

    private static final String TAG = SendDataReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, UploadDataService.class);
        serviceIntent.setData(intent.getData());
        serviceIntent.putExtras(intent);
        context.startService(serviceIntent);
    }
}
