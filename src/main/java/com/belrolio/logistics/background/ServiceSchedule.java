/*
 * Lists each background service with its repeat interval and registers all of them as repeating
 * wake-up alarms with AlarmManager. scheduleAll first cancels every existing alarm through
 * cancelAll, then sets each alarm to fire at once and repeat at its interval. Both methods build
 * the same PendingIntent for each constant, so cancelling matches what was scheduled.
 */
package com.belrolio.logistics.background;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.google.common.base.Preconditions;
import com.belrolio.logistics.ui.util.Clock;

public enum ServiceSchedule {
    /**
     * Intervals are in milliseconds: PURGE repeats every 30 * 60000 = 1800000 ms,
     * POST_DEVICE_INFORMATION every 3600000 ms, and the one-minute entries every 60000 ms.
     */
    PURGE(PurgeStaleDataService.class, 30 * DateUtils.MINUTE_IN_MILLIS),
    REQUIRED_DATA(RequiredDataService.class, 5 * DateUtils.MINUTE_IN_MILLIS),
    JOB_DATA(JobFetchService.class, DateUtils.MINUTE_IN_MILLIS),
    SEND_DATA(UploadDataService.class, DateUtils.MINUTE_IN_MILLIS),
    POST_DEVICE_INFORMATION(PostDeviceInformationService.class, 60 * DateUtils.MINUTE_IN_MILLIS),
    HEALTH_CHECK(HealthCheckService.class, DateUtils.MINUTE_IN_MILLIS),
    ;

    private final Class<?> serviceClass;

    private final long intervalMillis;

    ServiceSchedule(Class<?> serviceClass, long intervalMillis) {
        this.serviceClass = serviceClass;
        this.intervalMillis = intervalMillis;
    }

    public static void scheduleAll(Context context) {

        Preconditions.checkNotNull(context);

        // Clearing every alarm first leaves only the alarms set by this call.
        cancelAll(context);

        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long startTimeMillis = Clock.now();

        for (final ServiceSchedule schedule : values()) {
            Intent intent = schedule.createIntent(context);
            // Request code 0 and flags 0 are shared by all constants; the PendingIntents still
            // differ because each Intent names a different service class.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
            alarmManager.setRepeating(
                    AlarmManager.RTC_WAKEUP,
                    startTimeMillis,
                    schedule.getIntervalMillis(),
                    pendingIntent);
        }
    }

    public static void cancelAll(Context context) {
        Preconditions.checkNotNull(context);

        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        for (final ServiceSchedule schedule : values()) {
            final Intent intent = schedule.createIntent(context);
            final PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
            alarmManager.cancel(pendingIntent);
        }
    }

    Intent createIntent(Context context) {
        Preconditions.checkNotNull(context);
        return new Intent(context, serviceClass);
    }

    long getIntervalMillis() {
        return intervalMillis;
    }
}
