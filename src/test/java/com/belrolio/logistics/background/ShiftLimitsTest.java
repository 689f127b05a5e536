/*
 * Tests the shift time limits: starting a shift should schedule a warning alarm 15 hours after the
 * shift start and an ending alarm 16 hours after it, and firing them should post notifications and
 * then end the shift. A boot or clock-change broadcast should rebuild the alarms from the stored
 * start time. The helpers act out a reboot by cancelling every alarm in Robolectric's shadow
 * AlarmManager and clearing recorded service starts before sending BOOT_COMPLETED. They also
 * rewrite the saved shift with an earlier start. Every test calls OnShift.start(1) first, because
 * startedHoursAgo reads the current shift from ShiftBuilder.getInstance().
 */
package com.belrolio.logistics.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.belrolio.logistics.AppTest;
import com.belrolio.logistics.model.ShiftBuilder;
import com.belrolio.logistics.operations.ShiftActions;
import com.belrolio.logistics.ui.util.Clock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Map;

/** The 15- and 16-hour alarms of a shift, the reboot and the clock change. */
@RunWith(RobolectricTestRunner.class)
public class ShiftLimitsTest {

    @Test
    public void theShiftIsWarnedAfter15HoursAndEndedAfter16() throws Exception {
        OnShift.start(1);
        long start = ShiftBuilder.getInstance().getStartTimestamp();
        Map<String, ShadowAlarmManager.ScheduledAlarm> alarms = AppTest.alarms();
        // The 1000 ms tolerance lets the scheduled time differ by up to a second from start plus
        // 54,000,000 ms, since the alarm and the stored start may come from separate clock reads.
        assertEquals(start + 15 * DateUtils.HOUR_IN_MILLIS, alarms.get("WARN_END_SHIFT").triggerAtTime, 1000);
        assertEquals(start + 16 * DateUtils.HOUR_IN_MILLIS, alarms.get("END_SHIFT").triggerAtTime, 1000);

        // Sending the alarm's PendingIntent acts as the alarm going off, and AppTest.idle() runs
        // the queued work so the notification and shift state can be checked.
        alarms.get("WARN_END_SHIFT").operation.send();
        AppTest.idle();
        assertNotNull(AppTest.notification(303));
        // The warning alone must leave the driver on shift; only END_SHIFT ends it.
        assertTrue(ShiftActions.isOnShift());

        alarms.get("END_SHIFT").operation.send();
        AppTest.idle();
        assertFalse(ShiftActions.isOnShift());
        assertNotNull(AppTest.notification(304));
        assertNull(AppTest.notification(303));
        assertFalse(AppTest.alarms().containsKey("END_SHIFT"));
    }

    @Test
    public void afterARebootTrackingResumesAndTheAlarmsCountFromTheShiftStart() {
        OnShift.start(1);
        // With the start moved 10 hours back (now − 36,000,000 ms), the rebuilt alarms should land
        // 5 and 6 hours from now, so they are compared exactly with no tolerance.
        long start = startedHoursAgo(10);
        reboot();
        assertNotNull(AppTest.started(LocationService.class));
        Map<String, ShadowAlarmManager.ScheduledAlarm> alarms = AppTest.alarms();
        assertEquals(start + 15 * DateUtils.HOUR_IN_MILLIS, alarms.get("WARN_END_SHIFT").triggerAtTime);
        assertEquals(start + 16 * DateUtils.HOUR_IN_MILLIS, alarms.get("END_SHIFT").triggerAtTime);
        // Besides the two shift alarms, one alarm per ServiceSchedule constant is expected after
        // the boot.
        assertEquals(ServiceSchedule.values().length, alarms.size() - 2);
        assertTrue(OnShift.logs().contains("POWER_ON"));

        // After every alarm is cancelled, a time change is expected to restore exactly the
        // ServiceSchedule alarms, which leaves no room in the count for the two shift alarms.
        cancelAlarms();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        AppTest.idle();
        assertEquals(ServiceSchedule.values().length, AppTest.alarms().size());
    }

    @Test
    public void atRebootAShiftOlderThan16HoursIsEnded() {
        OnShift.start(1);
        // Seventeen hours is past the 16-hour limit, so the boot path is expected to end the shift
        // instead of scheduling END_SHIFT.
        startedHoursAgo(17);
        reboot();
        assertFalse(ShiftActions.isOnShift());
        assertFalse(AppTest.alarms().containsKey("END_SHIFT"));
    }

    /** The current shift as if it had been started this many hours ago. */
    private static long startedHoursAgo(int hours) {
        ShiftBuilder shift = ShiftBuilder.getInstance();
        // hours is an int but HOUR_IN_MILLIS is a long, so the product is computed in long
        // arithmetic; for 10 hours it is 36,000,000 ms.
        long start = Clock.now() - hours * DateUtils.HOUR_IN_MILLIS;
        // Copies every field of the current shift except the start timestamp, carries over the
        // last location, and saves the result as the current shift.
        new ShiftBuilder(shift.getTruck(), shift.getStartSite(), shift.getDriverName(), start, shift.getHaulerId(), shift.getOperatorId())
                .updateLocation(shift.getLastLocation()).save();
        return start;
    }

    /** A reboot drops the alarms and the recorded service starts, then sends BOOT_COMPLETED. */
    private static void reboot() {
        // Starts are cleared after the alarms are cancelled, so the LocationService check
        // afterwards sees only a start caused by the boot broadcast.
        cancelAlarms();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppTest.idle();
    }

    /**
     * Looked up on each call from the Robolectric application instead of being cached.
     */
    private static AlarmManager alarmManager() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    private static void cancelAlarms() {
        // Each alarm is cancelled through its own PendingIntent, so the alarm counts taken
        // afterwards include only alarms scheduled after this call.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) alarmManager().cancel(alarm.operation);
    }
}
