/*
 * Forwards each received broadcast to HealthCheckService, copying its data URI and extras, so the
 * checks run on that service's worker thread rather than in the receiver.
 */
package com.belrolio.logistics.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HealthCheckReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent newIntent = new Intent(context, HealthCheckService.class);
        newIntent.setData(intent.getData());
        newIntent.putExtras(intent);
        context.startService(newIntent);
    }
}
