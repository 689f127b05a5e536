package com.belrolio.logistics.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.belrolio.logistics.location.PersistedList;
import com.belrolio.logistics.operations.CurrentUser;
import com.belrolio.logistics.operations.ShiftActions;
import com.belrolio.logistics.log.DrivingTruckLog;
import com.belrolio.logistics.model.ShiftBuilder;
import com.belrolio.logistics.ui.util.Clock;

public class BootReceiver extends BroadcastReceiver {
    private static final String TAG = BootReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        if(intent != null && context != null && CurrentUser.isUserLoggedIn())
        {
            Clock.init(context);

            // A running shift restarts location tracking after boot and then either ends or
            // re-arms its alarms.
            if(ShiftActions.isOnShift())
            {
                context.startService(new Intent(context, LocationService.class));

                // Assumes a shift in progress always has a persisted builder at index 0.
                final ShiftBuilder currentBuilder = (ShiftBuilder) PersistedList.CurrentShiftBuilder.getList().get(0);
                final long now = Clock.now();
                // For example, a shift started 17 hours before boot gives a diff of 61,200,000 ms,
                // which is above the limit of 57,600,000.
                long diff = now - currentBuilder.getStartTimestamp();
                //if a shift has been in progress for more than 16 hours, then end the shift
                if (diff > 16 * DateUtils.HOUR_IN_MILLIS)
                {
                    //if the current shift is older than 16 hours; end it
                    //end the shift at the last known location.
                    ShiftActions.endShiftAtLastLocation();
                }
                else
                {
                    //else schedule the shift time out alarm at the appropriate time
                    ShiftActions.scheduleShiftAlarms(currentBuilder.getStartTimestamp());
                }
            }

            // Runs for every logged-in user, whether or not a shift is in progress.
            ServiceSchedule.scheduleAll(context);

            DrivingTruckLog.createLog(DrivingTruckLog.LogType.POWER_ON);
        }
    }
}
