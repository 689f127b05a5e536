/*
 * Records a RECEIVE_MESSAGE entry in the driving truck log for every broadcast it receives,
 * without reading the intent.
 */
package com.belrolio.logistics.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrolio.logistics.log.DrivingTruckLog;

public class IncomingSms extends BroadcastReceiver
{
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        DrivingTruckLog.createLog(DrivingTruckLog.LogType.RECEIVE_MESSAGE);
    }

}
