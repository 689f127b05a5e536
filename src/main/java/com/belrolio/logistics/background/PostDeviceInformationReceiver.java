package com.belrolio.logistics.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PostDeviceInformationReceiver extends BroadcastReceiver {
    public PostDeviceInformationReceiver() {

    }

    /**
     * Forwards the broadcast's data and extras unchanged to the service.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, PostDeviceInformationService.class);
        i.setData(intent.getData());
        i.putExtras(intent);
        context.startService(i);
    }
}
