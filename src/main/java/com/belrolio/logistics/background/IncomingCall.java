/*
 * Turns call state changes into START_CALL and END_CALL entries in the driving truck log, through
 * a PhoneStateListener registered from this receiver. The PHONE_STATE boolean preference records
 * whether a call is in progress, so ringing and then going off hook logs one start. Only a return
 * to idle after a start logs an end.
 */
package com.belrolio.logistics.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.belrolio.logistics.log.DrivingTruckLog;
import com.belrolio.logistics.operations.PrefsStore;

public class IncomingCall extends BroadcastReceiver
{
    private static PhoneCallListener customPhoneListener;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Any exception while getting the telephony service or registering is sent to Crashlytics
        // and swallowed, so the receiver returns normally.
        try
        {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // One listener serves the process: each broadcast registers it again in place of its
            // earlier registration; the PHONE_STATE flag keeps the logs to one per transition.
            if (customPhoneListener == null)
                customPhoneListener = new PhoneCallListener();
            telephony.listen(customPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        catch (Exception e)
        {
            com.crashlytics.android.Crashlytics.logException(e);
        }
    }

    private static class PhoneCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            // Example: RINGING with the flag false logs START_CALL and sets the flag; OFFHOOK then
            // sees true and logs nothing; IDLE logs END_CALL and clears it. An IDLE report with
            // the flag already false logs nothing.
            if(state == TelephonyManager.CALL_STATE_IDLE)
            {
                final boolean phoneState = PrefsStore.getBooleanPref("PHONE_STATE",false);
                if(phoneState)
                {
                    DrivingTruckLog.createLog(DrivingTruckLog.LogType.END_CALL);
                    PrefsStore.putBooleanPref("PHONE_STATE",false);
                }
            }
            else if (state == TelephonyManager.CALL_STATE_OFFHOOK || state == TelephonyManager.CALL_STATE_RINGING)
            {
                final boolean phoneState = PrefsStore.getBooleanPref("PHONE_STATE", false);
                if(!phoneState)
                {
                    DrivingTruckLog.createLog(DrivingTruckLog.LogType.START_CALL);
                    PrefsStore.putBooleanPref("PHONE_STATE", true);
                }
            }
        }
    }
}
