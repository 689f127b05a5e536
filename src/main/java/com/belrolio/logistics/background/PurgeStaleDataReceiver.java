package com.belrolio.logistics.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PurgeStaleDataReceiver extends BroadcastReceiver {

    /**
     * Forwards data and extras to the purge service.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
       Intent i = new Intent(context, PurgeStaleDataService.class);
       i.setData(intent.getData());
       i.putExtras(intent);
       context.startService(i);
    }
}
