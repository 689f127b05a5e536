package com.belrolio.logistics.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reschedules all services when the time is changed.
 */
public class TimeChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Schedules are rebuilt because a change of clock could shift when they fire.
        ServiceSchedule.scheduleAll(context);
    }
}
