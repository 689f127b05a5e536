/*
 * On a power broadcast, reads the sticky battery status and writes a start-charge log entry when
 * the battery is charging or full, and an end-charge entry otherwise.
 */
package com.belrolio.logistics.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.belrolio.logistics.log.DrivingTruckLog;

public class PowerConnectionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Registering a null receiver for the sticky battery-changed action just returns the
        // latest battery intent without subscribing.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // An unknown status of -1 counts as not charging.
        int status = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1) : 0;
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

        int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;

        if (isCharging) {
            DrivingTruckLog.createLog(DrivingTruckLog.LogType.START_CHARGE);
        } else {
            DrivingTruckLog.createLog(DrivingTruckLog.LogType.END_CHARGE);
        }
    }
}
