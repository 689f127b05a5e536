/*
 * Tests that, on shift, charger changes, a call and text messages in and out are written as truck
 * logs in order after START_SHIFT, and that after the shift ends the same events add nothing.
 * phoneEvents() drives everything through Android's own paths: sticky battery broadcasts, the
 * telephony shadow's call state, the SMS_RECEIVED broadcast and a content change on the outgoing
 * SMS URI.
 */
package com.belrolio.logistics.background;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.belrolio.logistics.AppTest;
import com.belrolio.logistics.operations.ShiftActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Charging, calls and messages in and out are written as truck logs while on shift. */
@RunWith(RobolectricTestRunner.class)
public class PhoneEventsTest {

    @Test
    public void onShiftChargingCallsAndMessagesAreLogged() {
        OnShift.start(1);
        phoneEvents();
        // An exact, ordered list: each event gives one log, and a call gives START_CALL and
        // END_CALL.
        assertEquals(List.of("START_SHIFT", "START_CHARGE", "END_CHARGE", "START_CALL", "END_CALL", "RECEIVE_MESSAGE",
                "SEND_MESSAGE"), OnShift.logs());
    }

    @Test
    public void afterTheShiftNothingIsLogged() {
        OnShift.start(1);
        ShiftActions.endShiftAtLastLocation();
        // Snapshot taken after the shift ends, so equality shows the events added no log.
        List<String> logs = OnShift.logs();
        phoneEvents();
        assertEquals(logs, OnShift.logs());
    }

    /** The charger plugged in and out, a call rung, taken and ended, a message received and one sent. */
    private static void phoneEvents() {
        Application app = RuntimeEnvironment.getApplication();
        // Lets the app read the call state.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        battery(BatteryManager.BATTERY_STATUS_CHARGING, Intent.ACTION_POWER_CONNECTED);
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, Intent.ACTION_POWER_DISCONNECTED);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        AppTest.idle();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        for (int state : new int[] {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK,
                TelephonyManager.CALL_STATE_IDLE}) {
            // Ringing, off-hook, then idle, as the telephony shadow reports for a call that is
            // taken and ended.
            shadowOf(telephony).setCallState(state);
        }
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        app.getContentResolver().notifyChange(Uri.parse("content://sms/out/1"), null);
        AppTest.idle();
    }

    private static void battery(int status, String action) {
        Application app = RuntimeEnvironment.getApplication();
        // Sticky and sent before the power action, so a receiver that reads the battery intent on
        // the power broadcast finds this status.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status));
        app.sendBroadcast(new Intent(action));
        AppTest.idle();
    }
}
